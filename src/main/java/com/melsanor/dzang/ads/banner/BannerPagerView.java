/*
 * A ViewPager over an in-memory list of BannerAd, whose adapter uses each banner's own container
 * view as its page. Adding a banner refreshes the adapter, notifies changeListener and restarts
 * the carousel runnable. The carousel moves one page every five seconds while CarouselUtil's
 * enabled flag is set and at least two banners exist. pauseCarousel removes the pending tick, and
 * clear empties the list without touching the carousel.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** The banner pager: one page per BannerAd (its container); turns the pages by itself while the carousel is enabled. */
public class BannerPagerView extends ViewPager {
    private static final long CAROUSEL_INTERVAL = 5000;
    private final List<BannerAd> banners = new ArrayList<>();
    private final CarouselUtil carouselUtil = new CarouselUtil();
    public BannerChangeListener changeListener;

    public interface BannerChangeListener {
        void update();
    }

    private final Runnable carousel = new Runnable() {
        @Override
        public void run() {
            // Once this condition fails the runnable stops reposting itself, and only addBanner
            // starts it again.
            if (carouselUtil.enabled && banners.size() > 1) {
                // Wraps around: with 3 banners, page 2 moves to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % banners.size());
                postDelayed(this, CAROUSEL_INTERVAL);
            }
        }
    };

    public BannerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = banners.get(position).container;
                // A view can have only one parent, so the container is detached from any earlier
                // parent before it is added here.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all
                // pages, so clear and addBanner show up on screen.
                return POSITION_NONE;
            }
        });
    }

    /** With checked, a position outside the pages gives null. */
    public BannerAd getBanner(int position, boolean checked) {
        if (checked && (position < 0 || position >= banners.size())) {
            return null;
        }
        // An unchecked call passes an out-of-range position straight to List.get, which throws.
        return banners.get(position);
    }

    public void addBanner(BannerAd bannerAd) {
        banners.add(bannerAd);
        getAdapter().notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.update();
        }
        // Removing the pending tick first keeps a single carousel tick scheduled, however many
        // banners are added.
        removeCallbacks(carousel);
        postDelayed(carousel, CAROUSEL_INTERVAL);
    }

    public int getCount() {
        return banners.size();
    }

    public void setPagerChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    public CarouselUtil getCarouseUtil() {
        return carouselUtil;
    }

    public void pauseCarousel() {
        removeCallbacks(carousel);
    }

    public void clear() {
        banners.clear();
        getAdapter().notifyDataSetChanged();
    }
}
