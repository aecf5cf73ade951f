/*
 * Builds a FrameLayout holding a single ImageView stretched to fill it. The container can then
 * serve as a banner page, and callers set the placeholder's image.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** View holder of the share banner page: a container with a placeholder image inside. */
public class ShareBannerView {
    public final FrameLayout container;
    public final ImageView placeholder;

    public ShareBannerView(Context context) {
        container = new FrameLayout(context);
        placeholder = new ImageView(context);
        container.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
