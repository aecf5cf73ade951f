/*
 * Singleton that connects a BannerPagerView carousel inside a host layout to banner ads and keeps
 * the ad title row in step with the selected page. It also offers close and VIP popups. initBanner
 * finds the pager, the title row and the title views, and adds the share banner and then every
 * entry of htcbanners as pages. The page listener stores the selected index in realPosition, which
 * recordExposure reads. Methods that touch banner, row or title depend on fields that initBanner
 * sets. pause empties the pager and the cache. destory releases the event listener and drops the
 * singleton, so the next getInstance builds a new manager.
 */
package com.melsanor.dzang.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.melsanor.dzang.R;
import com.melsanor.dzang.ads.AboutUtil;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.parallelad.banner.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BannerAdManager {
    private static BannerAdManager instance;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the manager. pause and destory clear its queue.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public BannerPagerView banner;
    /**
     * When non-null, initShareBanner gives it a container and initBanner adds it as the first
     * page.
     */
    BannerAd shareBannerAd;
    /**
     * Added to the pager in list order, after the share banner.
     */
    ArrayList<BannerAd> htcbanners = new ArrayList<>();
    private SharedPreferences prefs, switchTimePrefs;
    private SharedPreferences channelTabPrefs;
    private TextView title, bannerTitle, littleTitle, littleDec, actionTv;//littleTitle里面的标题，littleDec是详情
    private ImageView adLogo;//广告logo
    private TextView downLoadTv;
    private RelativeLayout row;
    private String packageName;
    private View littleContent;
    /**
     * Set true when a drag starts and false when scrolling goes idle, but only when the pager
     * holds more than one page.
     */
    private boolean userSwiping = false;

    private AdEventListener eventListener;


    /**
     * Opens three private preference files and records the package name.
     */
    private void initPrefs(Context context) {
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        switchTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelTabPrefs = context.getSharedPreferences("adChannelTab",Context.MODE_PRIVATE);

    }

    /**
     * Takes its context from AppContextHolder rather than from a caller.
     */
    private BannerAdManager() {
        initPrefs(AppContextHolder.getContext());
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists yet.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the banner list kept by AvdImageFilterManager.
     */
    public void onResume() {
        AvdImageFilterManager.getInstance().cleanBannerList();
        Log.v("AdManagerOfMain","fetResumeAd");

    }

    /**
     * adsCache is cleared even when root is null. The share banner's container is built before the
     * pager is looked up, so it exists by the time it is added as a page.
     */
    public void initBanner(Context context, ViewGroup root, boolean shareSelected,boolean isToHardControlBackGroup) {
        adsCache.clear();

        if (null == root)
            return;

        // Must be set before initShareBanner, which uses it as the tag key for the share view.
        viewHolderTagKey = R.id.viewholder;

        initShareBanner(context, shareSelected,isToHardControlBackGroup);

        Log.d("AdManagerOfMain", "initAdvNew");
        if (!disableTitle) {
            initTitle(root);
        }
        banner = (BannerPagerView) root.findViewById(R.id.cb);
        row = (RelativeLayout) root.findViewById(R.id.adv_title_fl);
        // The title row stays hidden until showAdContent displays it.
        row.setVisibility(View.GONE);

        if (banner != null) {
            // A width of 0 keeps the current width; the height comes from the banner_height
            // dimension.
            changeBannerLayoutParams(0, (int) context.getResources().getDimension(R.dimen.banner_height));

            adjustBannerVisible(context);

            // Lets the pager call refreshTitle through bannerChangeListener when its contents
            // change.
            banner.changeListener = bannerChangeListener;

            if (bannerTitle != null) {
                bannerTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        banner.getBanner(banner.getCurrentItem(), false).container.performClick();

                    }
                });
            }
            // old remembers the last selected ad, so whenShow fires only when the selected ad
            // changes, not when the same ad is selected again.
            banner.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                BannerAd old = null;

                @Override
                public void onPageSelected(int position) {
                    BannerAd b = banner.getBanner(position, true);
                    if (b != null) {
                        if (!disableTitle) {
                            if (bannerTitle != null) {
                                // texts index 1 goes to bannerTitle and index 0 to title, so each
                                // ad needs at least two text entries here.
                                bannerTitle.setText(b.texts.get(1));
                            }
                            title.setText(b.texts.get(0));
                        }

                        if (old != b) {
                            old = b;
                            if (b.nativeAd != null)
                                b.nativeAd.whenShow();
                        }
                        // Read later by recordExposure to find the ad currently on screen.
                        realPosition = position;
                        Log.v("AdManagerOfMain", "realPosition:"+position+"  pos:" + b.adId + "  con(ad source):" + b.getAd_source()
                                +"  bid:"+b.getAd_bid()+" flag:"+b.getAd_flag_upload());
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                            if (banner.getCount() > 1) {
                                userSwiping = true;
                            }
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中

                            break;
                        case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                            if (banner.getCount() > 1) {
                                userSwiping = false;
                            }

                            break;
                    }
                }
            });

            if (banner != null) {
                // The carousel is enabled only when the share banner was added and AdSwitchManager
                // reports the share banner as enabled.
                if (shareBannerAd != null && shareBannerAd.container != null) {
                    banner.addBanner(shareBannerAd);
                    if (AdSwitchManager.getInstance().isShareBannerEnabled(context)) {
                        banner.getCarouseUtil().enabled = true;
                    }
                }
                Log.v("AdManagerOfMain", "htcbanners.size():" + htcbanners.size());
                if (htcbanners.size() > 0) {
                    for (BannerAd b : htcbanners) {
                        banner.addBanner(b);
                    }
                }
            }

        }
    }

    /**
     * Hides the pager when ads are blocked or the user is VIP or on trial. The title row is hidden
     * in every case.
     */
    public void adjustBannerVisible(Context context) {
        boolean gone = AdVisibilityChecker.isAdBlocked(context) || AboutUtil.isVip(context)|| AboutUtil.isTrial(context);
        // 隐藏所有有可能存在的广告
        banner.setVisibility(gone ? View.GONE : View.VISIBLE);
        row.setVisibility(View.GONE);
    }

    /** Banner ads are on unless ads are blocked or the user is VIP or on trial. */
    public boolean isEnabled(Context context) {
        return !(AdVisibilityChecker.isAdBlocked(context) || AboutUtil.isVip(context) || AboutUtil.isTrial(context));
    }

    /**
     * width > 0 replaces the width, and any other width keeps it. height > 0 replaces the height,
     * 0 means WRAP_CONTENT, and a negative height is left unchanged. For example, (0, 150) keeps
     * the width and sets the height to 150.
     */
    public void changeBannerLayoutParams(int width, int height) {
        Log.d("AdManagerOfMain", "changeBannerLayoutParms: " + width + ", " + height);
        if (banner != null) {
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            if (width > 0)
                layoutParams.width = width;
            if (height > 0)
                layoutParams.height = height;
            else if (height == 0)// 高度为0时，对应的是高度为wrap_content的模式
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            banner.setLayoutParams(layoutParams);
        }

    }

    /**
     * While true, initTitle, refreshTitle and the title updates in onPageSelected are skipped.
     */
    private boolean disableTitle = false;


    private void initTitle(ViewGroup root) {
        if (root == null) {
            return;
        }

        title = (TextView) root.findViewById(R.id.adv_title);
        downLoadTv = (TextView) root.findViewById(R.id.tv_button);
        // The download button starts hidden and is shown by showAdContent only for ads that have a
        // native ad.
        downLoadTv.setVisibility(View.GONE);

        littleContent = root.findViewById(R.id.rl_little_content);
        littleTitle = (TextView) root.findViewById(R.id.adv_title_little);
        littleDec = (TextView) root.findViewById(R.id.adv_dec_little);
        adLogo = (ImageView) root.findViewById(R.id.iv_ad_logo);
    }

    /**
     * Uses the ad on the pager's current item, so the pager needs at least one page.
     */
    public void refreshTitle() {
        if (disableTitle)
            return;

        if (bannerTitle != null)
            bannerTitle.setText(banner.getBanner(banner.getCurrentItem(), false).texts.get(1));
        title.setText(banner.getBanner(banner.getCurrentItem(), false).texts.get(0));

    }


    int viewHolderTagKey;

    /**
     * The container is built only on the first call for a given share ad; later calls reuse it.
     */
    public void initShareBanner(Context context, boolean selected, boolean isToHardControlBackGround) {
        if (shareBannerAd == null) {
            return;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBannerAd.adId);
        if (shareBannerAd.container == null) {
            ShareBannerView shareView = new ShareBannerView(context);
            shareView.placeholder.setVisibility(View.GONE);

            shareBannerAd.visible = false;
            shareBannerAd.container = shareView.container;
            // Attaches the ShareBannerView to its container under viewHolderTagKey, so it can be
            // retrieved from the container view.
            shareBannerAd.container.setTag(viewHolderTagKey, shareView);
            // The empty listener still makes the container clickable, so the bannerTitle click
            // that calls performClick lands here.
            shareBannerAd.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

    }



    private HashSet<String> reportedAdKeys = new HashSet<>();

    public void recordExposure() {
        // The set is cleared and then holds at most the id of the ad at realPosition, and only if
        // that ad's source is 3.
        if (reportedAdKeys != null) {
            synchronized (reportedAdKeys) {
                reportedAdKeys.clear();
            }

            Log.d("AdManagerOfMain", "mRealPosition = " + realPosition);
            // A negative position returns right after the clear, leaving the set empty.
            if (realPosition < 0)
                return;

            BannerAd b = banner.getBanner(realPosition, true);
            if (b != null) {
                if (b.getAd_source() == 3) {
                    if (b == null)
                        return;
                    if (!reportedAdKeys.contains(String.valueOf(b.adId))) {
                        reportedAdKeys.add(String.valueOf(b.adId));
                    }
                } else {
                    b.getAd_source();
                }
            }
        }
    }

    /**
     * Cleared in initBanner and in pause.
     */
    Map<String, BannerAd> adsCache = new HashMap<>();
    private ArrayList<AvdsFactory> avdsFactories = new ArrayList<>();


    /**
     * Starts at 0, so recordExposure looks at the first page until a page is selected.
     */
    private int realPosition = 0;

    /**
     * banner.clear removes every page; in this class, only initBanner adds them back.
     */
    public void pause() {
        handler.removeCallbacksAndMessages(null);
        if (banner != null) {
            banner.pauseCarousel();
            banner.clear();
        }

        adsCache.clear();
        if (eventListener != null) {
            eventListener.release();
        }
    }

    /**
     * Only the static reference is dropped; callers that still hold this object keep using it, and
     * its pager is not cleared.
     */
    public void destory() {
        handler.removeCallbacksAndMessages(null);
        AvdImageFilterManager.getInstance().cleanBannerList();
        if (eventListener != null) {
            eventListener.release();
        }
        instance = null;

    }


    public BannerPagerView.BannerChangeListener bannerChangeListener = new BannerPagerView.BannerChangeListener() {

        @Override
        public void update() {
            refreshTitle();
        }
    };

    /**
     * Does nothing unless the ad has a native ad; whenShow is reported before the content is laid
     * out.
     */
    public void onePageBannerWhenShow(Context context, BannerAd bannerAd) {
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: " + InitFactory.b_total + ", " + bannerAd);
        if (bannerAd != null && bannerAd.nativeAd != null) {
            bannerAd.nativeAd.whenShow();
            showAdContent(bannerAd);

        }
    }

    private void showAdContent(BannerAd bannerAd) {
        Log.d("AdManagerOfMain", "showAdContent: " + bannerAd.nativeAd.getAdLogo());
        banner.setVisibility(View.VISIBLE);
        if (bannerAd.container != null) {
            Context context = bannerAd.container.getContext();
            // A new close/VIP overlay is inflated and added to the container on every call.
            View parent = LayoutInflater.from(context).inflate(R.layout.v, null);
            ((ViewGroup) bannerAd.container).addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            parent.findViewById(R.id.btn_close_ad).setOnClickListener(getCloseAdListener(context));

            parent.findViewById(R.id.go_to_pay).setOnClickListener(v -> openVip(context, v));
        }
        // 展示广告标
        if (actionTv != null)
            actionTv.setVisibility(View.VISIBLE);

        // Makes the title row visible, which initBanner and adjustBannerVisible otherwise keep
        // hidden.
        row.setVisibility(View.VISIBLE);

        // For ads whose source is 3, the action label is hidden again right after being shown.
        if (bannerAd.getAd_source() == 3) {
            if (actionTv != null)
                actionTv.setVisibility(View.GONE);
        }
        Log.d("AdManagerOfMain", "showAdContent: nativeAd = " + bannerAd.nativeAd);
        if (bannerAd.nativeAd != null) {

            if (adLogo != null && bannerAd.nativeAd.getAdLogo() != null) {
                adLogo.setImageBitmap(bannerAd.nativeAd.getAdLogo());
                adLogo.setVisibility(View.VISIBLE);
            } else {
                adLogo.setVisibility(View.GONE);
            }

            if (actionTv != null) {
                actionTv.setText(bannerAd.texts.get(1));
            }


            downLoadTv.setVisibility(View.VISIBLE);
			// App ads get the "download" label and all others the "see" label.
			if (bannerAd.nativeAd != null && bannerAd.nativeAd.isApp) {
				downLoadTv.setText(
						downLoadTv.getContext().getResources().getString(R.string.ad_click_download));
			} else {
				downLoadTv.setText(
						downLoadTv.getContext().getResources().getString(R.string.ad_click_see));
			}
        } else {
            downLoadTv.setVisibility(View.GONE);

            if (actionTv != null)
                actionTv.setText(actionTv.getContext().getResources().getString(R.string.ic_share));

        }
        // Both little texts are cleared first, so text from the previous ad does not stay in the
        // outer layout.
        if (littleTitle != null) {
            littleTitle.setText(null);
        }
        if (littleDec != null) {
            littleDec.setText(null);
        }

        Log.d("AdManagerOfMain", "showAdContent: size = " + bannerAd.texts.size());
        // The inline layout is used only when there is a third text that is neither empty nor
        // "null". String.valueOf turns a null entry into "null", so ["Game", "Play", null] falls
        // through to the outer layout with the title "Game".
        if (bannerAd.texts.size() > 2) {
            String dec = String.valueOf(bannerAd.texts.get(2));
            String littleTitleStr = String.valueOf(bannerAd.texts.get(0));

            Log.d("AdManagerOfMain", "showAdContent: desc = " + dec + ", " + littleTitleStr);

            if (!TextUtils.isEmpty(dec) && !"null".equalsIgnoreCase(dec)) {
                Log.d("AdManagerOfMain", "showAdContent: " + littleContent + ", " + title + ", " + littleTitle);
                // 展示内联样式
                title.setVisibility(View.GONE);
                if (littleTitle != null) {
                    littleTitle.setText(littleTitleStr);
                }
                if (littleDec != null) {
                    littleDec.setText(dec);
                }

            } else {// 展示外联样式
                title.setVisibility(View.VISIBLE);
                title.setText(bannerAd.texts.get(0));
            }
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(bannerAd.texts.get(0));
        }
    }

    /**
     * Opens the VIP payment screen from the given context.
     */
    private static void openVip(Context context, View v) {
        context.startActivity(new Intent(context, VipPayActivity.class));
    }

    /**
     * Expects the child's context to be an Activity whose layout contains view_polling_layout.
     * Polling stops before the popup opens.
     */
    public void showViewPolling(View child, String txt) {
        Activity a = (Activity) child.getContext();
        ViewPollingLayout viewPollingLayout = (ViewPollingLayout) a.findViewById(R.id.view_polling_layout);
        viewPollingLayout.stopPolling();
        showPopupWindow(viewPollingLayout, v -> {
            removeViewFromPolling(viewPollingLayout, child, v);
        });
    }

    /**
     * Compares list entries with the child's parent, not the child, because the list holds wrapper
     * views. The iterator's remove avoids a ConcurrentModificationException. setViewList is called
     * only when something was removed.
     */
    private static void removeViewFromPolling(ViewPollingLayout viewPollingLayout, View child, View v) {
        boolean changed = false;
        List<View> views = viewPollingLayout.getViewList();
        if (views != null) {
            Iterator<View> iterator = views.iterator();
            while (iterator.hasNext()) {
                View view = iterator.next();
                if (view == child.getParent()) {
                    iterator.remove();
                    changed = true;
                }
            }
        }
        if (changed) {
            viewPollingLayout.setViewList(views);
        }
    }

    /**
     * The returned listener opens the popup anchored on the pager, not on the clicked view.
     */
    public View.OnClickListener getCloseAdListener(Context context) {
        return v -> showRemoveAdPopup(v);
    }

    private void showRemoveAdPopup(View v) {
        if (v != null) {
            Log.d("AdManagerOfMain", "getRemoveAdListener: ");
            showPopupWindow(banner, v1 -> {
                hideBanner(v1);
            });
        }
    }


    /**
     * Only hides the views; adjustBannerVisible or showAdContent can show them again.
     */
    private void hideBanner(View v) {
        banner.setVisibility(View.GONE);
        row.setVisibility(View.GONE);
    }

    /**
     * Full-screen transparent popup anchored at v with no offset. banner_close2 runs the listener
     * and then dismisses, banner_close1 opens the VIP screen, and banner_close3 only dismisses.
     */
    public void showPopupWindow(View v, View.OnClickListener listener) {
        Context c = v.getContext();
        PopupWindow popupWindow = new PopupWindow(c);
        View parent = LayoutInflater.from(c).inflate(R.layout.w, null);

        parent.findViewById(R.id.banner_close2).setOnClickListener(v1 -> {
            if (listener != null) {
                listener.onClick(v1);
            }
            popupWindow.dismiss();
        });

        parent.findViewById(R.id.banner_close1).setOnClickListener(v1 -> {
            c.startActivity(new Intent(c, VipPayActivity.class));
            popupWindow.dismiss();
        });

        parent.findViewById(R.id.banner_close3).setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        // Returning false leaves the touch unconsumed; a touch that reaches the root layout itself
        // closes the popup.
        parent.setOnTouchListener((view, motionEvent) -> {
            popupWindow.dismiss();
            return false;
        });

        popupWindow.setContentView(parent);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * The listener is released by pause and destory.
     */
    public void setAdEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }
}
