/*
 * Runs per-process startup in two steps: a(Context, String) at attach time, which must come first
 * because it stores processName, and a(Context) at creation, which reads it. Both split on
 * b(context, processName), true only when the process name equals the package name. The main
 * process does the heavy work: SDK init on a joined thread, loading jars listed in
 * InitFactory.DYNAMIC_JARS, Retrofit setup, BI setup and reporting, and tasks posted to ThreadUtil
 * queues and the main looper's idle handler. Other processes run only initBackgroundServices and
 * the ParallelAdLoader calls. ChannelFlags and ConfigChecker.isEnabled gate most steps.
 */
package com.melsanor.dzang.process;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.stat.names.AdCodeNames;
import com.android.storage.StorageUtil;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppSetup;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigChecker;
import com.galtenor.kxqp.util.JarLoader;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.log.Logger;
import com.galtenor.kxqp.util.network.NetworkHelper;
import com.github.nativehandler.NativeCrashHandler;
import com.melsanor.dzang.AppVersion;
import com.melsanor.dzang.GUB;
import com.melsanor.dzang.ProcessManager;
import com.melsanor.dzang.about.ActivityTracker;
import com.melsanor.dzang.about.AdInit;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.ChannelFlags;
import com.melsanor.dzang.about.DeviceUtil;
import com.melsanor.dzang.about.ImageCache;
import com.melsanor.dzang.about.LegacyInitializer;
import com.melsanor.dzang.about.MainInitializer;
import com.melsanor.dzang.about.PluginLoader;
import com.melsanor.dzang.about.SdkInitializer;
import com.melsanor.dzang.about.ServiceStarter;
import com.melsanor.dzang.ads.banner.BannerAdManager;
import com.melsanor.dzang.about.banner.BannerInfo;
import com.melsanor.dzang.about.startup.AppStarter;
import com.melsanor.dzang.channel.ChannelChecker;
import com.melsanor.dzang.network.retrofit.DomainInterceptor;
import com.melsanor.dzang.network.retrofit.RetrofitConfig;
import com.melsanor.dzang.parallelad.MainPkgInfo;
import com.melsanor.dzang.parallelad.ReceiverRegistrar;
import com.melsanor.dzang.common.StorageInfo;
import com.melsanor.dzang.parallelad.banner.ParallelAdLoader;
import com.melsanor.dzang.stats.StatsReporter;
import com.melsanor.dzang.util.LogUtil;

import java.util.ArrayList;

public class por09kz66ftke2 extends por09kz66ftke1 {

    private static final String TAG = por09kz66ftke2.class.getSimpleName();
    /**
     * Application passed at construction; the hooks use it for the ad loader, BiManager,
     * ProcessManager and ActivityTracker, and for runIdleTasks, even when they are handed a
     * different Context.
     */
    private final Application application;
    /**
     * Set in a(Context, String) and read by every later main-process test; while it is null,
     * b(context, processName) returns false, so creation before attach takes the non-main path.
     */
    private String processName;


    public por09kz66ftke2(Application application) {
        this.application = application;
    }

    @Override
    public void a(Context appContext, String processName) {
        Log.d(TAG, "attachBase: " + processName);
        AppContextHolder.setContext(application);
        Logger.enabled = false;
        this.processName = processName;
        // Only on Android P or later, and only for apps targeting P or higher, does a non-main
        // process record its name in AppContextHolder; the main process never does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int version = appContext.getApplicationInfo().targetSdkVersion;
            if (version >= Build.VERSION_CODES.P && !b(appContext, this.processName)) {
                AppContextHolder.setProcessName(this.processName);
            }
        }
        // The same name test as b(context, processName), kept in a global flag.
        if (TextUtils.equals(this.processName, appContext.getPackageName())) {
            AppContextHolder.isMainProcess = true;
        }

        // Runs in every process with the attach Context; the main process then also initializes a
        // second loader with the Application.
        new ParallelAdLoader().init(appContext);
        if (b(appContext, this.processName)) {
            new ParallelAdLoader().init(application);
            // Blocks attach until SDK init, run on its own thread, has returned.
            runAttachInit(appContext);
            if (ChannelFlags.isAdEnabled()) {
                postDelayedInit(appContext);
                if (ConfigChecker.isEnabled(appContext)) {
                    // The 200 ms delayed task is posted only when ads and config are both enabled.
                    ThreadUtil.postDelayed(() -> attachDelayedTask(this, appContext), 200);
                }
            }

            AppStarter.start(appContext);

            PluginLoader.getInstance().init(appContext);
            if (ConfigChecker.isEnabled(appContext)) {
                LogUtil.info(TAG, "attachBaseContext: loadJar start");
                // Reset before the loop so the count reflects only this attach.
                InitialData.skippedJarCount = 0;
                for (String[] dynamicJarInfo : InitFactory.DYNAMIC_JARS) {
                    //dynamicJarInfo[1]为sdkEnable,用于判断渠道是否需要加载插件
                    //0:jarname             1:sdkEnable
                    boolean sdkEnabled = Boolean.parseBoolean(dynamicJarInfo[1]);
                    // Element 0 is the jar name and element 1 the enable flag;
                    // Boolean.parseBoolean is true only for "true" in any letter case, so any
                    // other value skips the jar without counting it.
                    LogUtil.info(TAG, "attachBaseContext: sdkEnable = " + sdkEnabled + ", " + dynamicJarInfo[0]);
                    if (!sdkEnabled) continue;
                    boolean checkNeedLoadJar = InitialData.checkNeedLoadJar(appContext, dynamicJarInfo[0]);
                    LogUtil.info(TAG, "attachBaseContext: loadDynamicJar start = " + dynamicJarInfo[0] + ", checkNeedLoadJar = " + checkNeedLoadJar);
                    // Enabled jars that need no loading are counted; for example, three enabled
                    // entries with one loaded leave skippedJarCount at 2.
                    if (checkNeedLoadJar) {
                        JarLoader.load(appContext, dynamicJarInfo[0],
                                InitialData.getJarPath(appContext, dynamicJarInfo[0], null));
                    } else {
                        InitialData.skippedJarCount++;
                    }
                    LogUtil.info(TAG, "attachBaseContext: loadDynamicJar end = " + dynamicJarInfo[0]);
                }
            }

            int mainChId = GUB.getMainChId(appContext);
            int subChId = GUB.getSubChId(appContext);
            LogUtil.info(TAG, "attachBaseContext: loadJar end, " + InitialData.skippedJarCount);
            // Stats are reported only when ads are enabled and either the sub-channel passes
            // ChannelChecker or the main channel id is 10019.
            if ((ChannelChecker.isChannel(subChId) || (mainChId == 10019))) {
                if(ChannelFlags.isAdEnabled()) StatsReporter.report(appContext);
            }
            AdConfigUtil.initSupportAdPlat(appContext);
        }
        // Runs for every process, after the main-process block; failures inside are logged and
        // swallowed.
        initProcessManager();

    }

    /**
     * Starts SDK init on a new thread and joins it, so the caller waits as if it ran inline; an
     * interrupt ends the wait early, is dropped, and attach continues with the por09kz66ftke3
     * call.
     */
    private void runAttachInit(Context appContext) {
        Log.d(TAG, "attachInit: start");
        Thread t = new Thread(() -> initSdkComponentTask(appContext));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // ignore
        }
        Log.d(TAG, "attachInit: ...");
        por09kz66ftke3.getInstance(application).a(appContext);

        Log.d(TAG, "attachInit: end");
    }

    @Override
    public void a(Context appContext) {
        Log.d(TAG, "onCreate: " + this.processName);
        // Replaces the context stored at attach with the application context.
        AppContextHolder.setContext(appContext.getApplicationContext());
        AppSetup.setup(appContext);
        AppSetup.prepare(appContext);
        // URL requests and CommonData overrides happen before the Retrofit setup below.
        requestCommonUrls(appContext);
        GUB.checkDebugSever();
        // The domain interceptor is set before init, so the init call already has it.
        RetrofitUtil.INSTANCE.setDomainInterceptor(new DomainInterceptor());
        RetrofitUtil.INSTANCE.init(new RetrofitConfig(appContext));
        if (b(appContext, this.processName)) {
            //adSdk
            AdInit.init(appContext);
            // The main process starts the loader here with the Application and again at the end
            // with appContext.
            new ParallelAdLoader().start(application);
            ThreadUtil.post(() -> onCreateMainTask(appContext));

            initNewReport(appContext);

            BiReport.Companion.setAdCodeNames(AdCodeNames.getAdCodes(appContext));

            // Splash-enabled channels whitelist only the splash type; otherwise ad-enabled
            // channels whitelist three types; with neither flag the list stays empty.
            ArrayList<String> adTypeWhiteList = new ArrayList<>();
            if(ChannelFlags.isSplashEnabled()){
                adTypeWhiteList.add("开屏广告");
            } else if (ChannelFlags.isAdEnabled()) {
                adTypeWhiteList.add("开屏广告");
                adTypeWhiteList.add("插屏广告");
                adTypeWhiteList.add("Banner广告");
            }
            BiReport.Companion.setAdTypeWhitelist(adTypeWhiteList);

            MainInitializer.init(appContext);

            if (ConfigChecker.isEnabled(appContext)) {
                GUB.initPkgList(appContext);
                GUB.checkNeddPreLoadImg(appContext);
                ReceiverRegistrar.registerReceiver(appContext.getApplicationContext());
            }

            // With ads enabled, background services start on a background thread; otherwise they
            // run inline on this thread.
            if (ChannelFlags.isAdEnabled()) {
                ThreadUtil.postBackground(()->initBackgroundServicesTask(this,appContext));

            } else {
                initBackgroundServices(appContext);
            }
            if (ConfigChecker.isEnabled(appContext)) {
                DualaidApkInfoUser.setOAID(appContext);
                DualaidApkInfoUser.pullUUIdFromServer(appContext);

                // BiManager is initialized with the short config before reportBiInfo, posted next,
                // sets the fuller common fields.
                BiManager.init(application, createBiInfo(appContext));

                ThreadUtil.post(() -> reportBiInfoTask(appContext));
                ThreadUtil.postIdle(() -> reportPackageStorageTask(appContext));
                // The idle handler returns false, so the queue removes it after its first run.
                Looper.myQueue().addIdleHandler(() -> scheduleDelayedInitOnIdle(appContext));
            }
            // Queues the launch-image decode for when the queue is idle.
            b();
        } else {//初始化background
            // Non-main processes get only the background services here, then the ad loader start
            // below.
            initBackgroundServices(appContext);
        }

        // Runs in every process, after the branch above.
        new ParallelAdLoader().start(appContext);
    }

    /**
     * Initializes NetworkHelper and then measures the main package; a size of zero or less leaves
     * both the BI field and StorageInfo.sizeMb unchanged.
     */
    private static void reportPackageStorage(Context appContext) {
        NetworkHelper.getInstance().init(appContext);

        long pkgSize = StorageUtil.getMainPkgSize(appContext);
        if (pkgSize > 0) {
            // integer division to whole megabytes, as reported to BI
            int mb = Math.round(pkgSize / 1000L / 1000L);
            BiManager.setUserCommonField("da_main_pkg_storage", mb);
            StorageInfo.sizeMb = mb;
        }
    }

    /**
     * Used as an idle handler: it runs d, posts WebView creation to the main thread, and returns
     * false so it runs only once.
     */
    private static boolean scheduleDelayedInit(Context appContext) {
        d(appContext);

        ThreadUtil.postMain(() -> {
            createSharedWebView(appContext);
        });

        return false;
    }

    /**
     * Minimal config with only user and channel ids, used to initialize BiManager.
     */
    public static BiConfig createBiInfo(Context appContext) {
        return new BiConfig.Builder()
                .setUserId(AppContextHolder.getUserId(appContext))
                .setMainChId(DualaidApkInfoUser.getMainChId(appContext))
                .setSubChId(DualaidApkInfoUser.getSubChId(appContext))
                .build();
    }

    /**
     * Builds the full set of common BI fields and applies it; Integer.parseInt throws
     * NumberFormatException if AppVersion.getVersion returns a non-numeric string.
     */
    public static void reportBiInfo(Context appContext) {
        Log.d(TAG, "getINfo2BI: start");
        BiConfig userInfo = new BiConfig.Builder()
                .setUserId(AppContextHolder.getUserId(appContext))
                .setFirstApkVersion(DualaidApkInfoUser.getFirstApkVersion(appContext))
                .setCurrentApkVersion(DualaidApkInfoUser.getCurrentApkVersion(appContext))
                .setVmVersionCode(Integer.parseInt(AppVersion.getVersion(appContext)))
                .setMainChId(DualaidApkInfoUser.getMainChId(appContext))
                .setSubChId(DualaidApkInfoUser.getSubChId(appContext))
                .setOaid(DualaidApkInfoUser.getOAID(appContext))
                .setAbi(MainPkgInfo.getMainPkgABI())
                .setAbTestGroup(BannerInfo.getBannerUrl(appContext))
                .setNewUser(!DeviceUtil.isInternational(appContext) &&
                        (
                                DeviceUtil.checkFlag(appContext, false) ||
                                        BannerInfo.isBannerEnabled(appContext)
                                        || DeviceUtil.isTablet(appContext)
                        )
                )
                .setVipFlag(DeviceUtil.isInternational(appContext))
                .setFreeVip(!BannerAdManager.getInstance().isEnabled(appContext))
                .build();
        Log.d(TAG, "getINfo2BI: end");
        BiManager.setCommonFields(userInfo);
        Log.d(TAG, "getINfo2BI: end2");
    }

    /**
     * Posts a delayed-init task to ThreadUtil's idle queue.
     */
    private void postDelayedInit(Context appContext) {
        ThreadUtil.postIdle(() -> delayedInitTask(appContext));
    }

    /**
     * Decode failures are logged and swallowed so startup continues.
     */
    private static void initLaunchImage(Context appContext) {
        try {

            ImageCache.getInstance(appContext).decodeBitmap("share");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "initLaunchImage run:" + ex.getMessage());
        }
    }

    private void runIdleTasks(Context appContext) {
        ThreadUtil.postIdle(() -> initLaunchImageTask(appContext));
    }

    private static void initSdkComponent(Context appContext) {
        SdkInitializer.init(appContext);
    }

    /**
     * Any exception from ProcessManager is logged and swallowed, so attach always returns.
     */
    private void initProcessManager() {
        try {
            LogUtil.info(TAG, "it's ok1 initProcess");
            ProcessManager.getInstance().initProcess(application);
            LogUtil.info(TAG, "it's ok2 initProcess");
        } catch (Exception e) {
            Log.e(TAG, "error2...: initProcess" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Skips when the "nav" flag in prefs "hello" is true; otherwise it reports if the first
     * version is unknown or newer than the current one, e.g. first 0 reports, first 5 and current
     * 7 return.
     */
    private void initNewReport(Context appContext) {
        boolean isNav = appContext.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("nav", false);
        LogUtil.info(TAG, "initNewReport: isNav=" + isNav + ", mProcessName=" + this.processName);
        if (!isNav) {
            int fistVer = DualaidApkInfoUser.getFirstApkVersion(appContext);
            int currentVer = DualaidApkInfoUser.getCurrentApkVersion(appContext);
            Log.d(TAG, "initNewReport firstApkVersion: " + fistVer + ", " + currentVer);
            if (fistVer <= 0 || fistVer > currentVer) {
                AppContextHolder.initReport(appContext);
            } else {
                Log.d(TAG, "initNewReport initNewReport: return");
            }
        }
    }

    /**
     * Chooses which CommonData URL requests run from the channel and region flags; the special
     * channel with sub-channel 15 also swaps three static URLs for their _15 variants.
     */
    private void requestCommonUrls(Context appContext) {
        if(ChannelFlags.isAdEnabled()) CommonData.requestUrl();
        if (ChannelFlags.isRegionA() || ChannelFlags.isRegionB() || ChannelFlags.isRegionC()) {
            CommonData.request25Url();
        }
        int subChId = GUB.getSubChId(appContext);
        if (ChannelFlags.isSpecialChannel() && subChId == 15) {
            CommonData.PRIVACY_17_URL = CommonData.PRIVACY_17_15_URL;
            CommonData.PRIVACY_SUMMARY_MAJIA_URL = CommonData.PRIVACY_SUMMARY_MAJIA_15_URL;
            CommonData.URL_MEMBERSHIP_MAJIA = CommonData.URL_MEMBERSHIP_MAJIA_15;
        }
        if (ChannelFlags.isRegionD()) {
            CommonData.request22Url();
        }
    }

    /**
     * Reached inline, from a background thread, or from a non-main process; the flag limits
     * deferredInitTask to one post per instance.
     */
    private void initBackgroundServices(Context appContext) {
        if (!this.deferredInitStarted) {
            this.deferredInitStarted = true;
            ThreadUtil.postBackground(() -> deferredInitTask(this,appContext));
        }

        boolean configEnabled = ConfigChecker.isEnabled(appContext);
        if (configEnabled){
            // Native crash handling is registered only when config is enabled.
            NativeCrashHandler.getInstance().registerForNativeCrash(appContext);
        }

        // Runs only below Lollipop; any exception is printed and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                LegacyInitializer.init();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Plugin loading and service start are for the main process only, while activity tracking
        // below applies in every process.
        if (b(appContext, this.processName)) {
            if (configEnabled) {
                PluginLoader.getInstance().load(appContext);
            }
            ServiceStarter.start(appContext);
        }
        ActivityTracker.track(application, this.processName);
    }

    /**
     * Stays null until the idle handler's posted task runs on the main thread.
     */
    public static WebView sharedWebView;

    private void b() {
        runIdleTasks(application);
    }

    /** The main-process test: the process name equals the package name. */
    private boolean b(Context context, String processName) {
        return TextUtils.equals(processName, context.getPackageName());
    }

    public static void d(Context appContext) {
    }

    /**
     * k, l, p, r, s, t, u and v are JNI methods that nothing calls. Calling one before its native
     * library is loaded throws UnsatisfiedLinkError.
     */
    private native void k(Context appContext);

    private native void l(Context appContext);

    private static void deferredInitTask(por09kz66ftke2 thiz, Context appContext) {
    }

    private static void createSharedWebView(Context appContext) {
        sharedWebView = new WebView(appContext);
    }

    private static void initLaunchImageTask(Context appContext) {
        initLaunchImage(appContext);
    }

    private static void initSdkComponentTask(Context appContext) {
        initSdkComponent(appContext);
    }

    private static void attachDelayedTask(por09kz66ftke2 thiz, Context appContext) {
    }

    private static void reportBiInfoTask(Context appContext) {
        reportBiInfo(appContext);
    }

    private static void reportPackageStorageTask(Context appContext) {
        reportPackageStorage(appContext);
    }

    /**
     * Static bridge so a lambda posted to a background thread can call the instance method on
     * thiz.
     */
    private static void initBackgroundServicesTask(por09kz66ftke2 thiz, Context appContext) {
        thiz.initBackgroundServices(appContext);
    }

    /**
     * Passes through the false result, which the message queue treats as "remove this handler".
     */
    private static boolean scheduleDelayedInitOnIdle(Context appContext) {
        return scheduleDelayedInit(appContext);
    }

    private static void delayedInitTask(Context appContext) {
    }

    private static void onCreateMainTask(Context appContext) {
    }

    private static native void p(Context appContext);

    private static native void r(Context appContext);

    private native void s(Context appContext);

    private static native void t(Context appContext);

    private static native void u(Context appContext);

    private native void v(Context appContext);

    /**
     * Set before the deferred task is posted; read and written in initBackgroundServices, which
     * may run on a background thread.
     */
    boolean deferredInitStarted = false;

}
