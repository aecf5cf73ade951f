/*
 * Optional page-event hooks; each method is an empty default, so subclasses override only the
 * events they need.
 */
package com.melsanor.dzang.ads.banner;

/**
 * Item滚动监听
 */
public abstract class PageChangeCallback {
    /**
     * 滚动状态
     */
    public void onScrollStateChanged(int state) {

    }

    /**
     * 选中的Item
     */
    public void onItemSelected(int position) {

    }

    public void onItemDismissed(int position) {

    }
}
