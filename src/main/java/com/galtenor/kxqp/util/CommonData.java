/*
 * Holds shared string keys, VIP type codes and server endpoint URLs as public static fields, plus
 * methods that rebuild those URLs when hosts change. URLs are built in three layers: bare host
 * strings built on domainName, HTTPS prefixes built from those hosts, and full endpoints made from
 * a prefix plus a path. Java evaluates these initializers once, in textual order, so reassigning a
 * host later leaves every string built from it unchanged. For that reason requestUrl runs
 * changeSwitchDomain, then changeSecondaryDomain, then reassigns each endpoint. The test and
 * variant methods overwrite chosen fields directly, so whichever method runs last decides each
 * field's value.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.melsanor.dzang.TimeStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members are declared, so callers read and reassign state through the class name, and
 * every caller sees the same values.
 */
public class CommonData {

    /**
     * Log tag used by the static initializer, changeSwitchDomain and requestUrl, so their
     * class-load, switch and timing messages can be filtered together.
     */
    private static final String TAG = "CommonData";
    /**
     * Key strings compared or stored by other code: only their text matters, so changing any value
     * stops it matching anything already written under the old text.
     */
    public static final String VIP_CLOSE_TIME = "vip_close_time";
    public static final String VIP_CURRENT_TIME = "vip_current_time";
    public static final String DUE_321_TIME = "DUE_321_TIME";
    public static final String HASEXPIRATION = "HASEXPIRATION";

    public static final String MSG_CODE = "MSG_CODE_";
    public static final String MSG_TIME = "MSG_TIME_";
    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";
    public static final String LOCK_PASS = "lockPass_";
    public static final String SWITCH_ACCOUNT = "SWITCH_ACCOUNT";
    public static final String MSG_INDENTIFY_CODE = "MSG_INDENTIFY_CODE";
    /**
     * USER_NICKNAME through USER_JOB, USER_PHONENUMBER and USER_EMAIL are not final, unlike the
     * neighbouring keys, so any caller can reassign them at run time.
     */
    public static String USER_NICKNAME = "USER_NICKNAME";
    public static String USER_SEX = "USER_SEX";
    /**
     * The value's text does not follow the field name, so search by the value, not the name, when
     * matching stored data.
     */
    public static String USER_STATUS = "USER_S003";
    public static String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static String USER_PROVINCE = "USER_PROVINCE";
    public static String USER_CITY = "USER_CITY";
    public static String USER_JOB = "USER_JOB";

    /**
     * Scheme prefixes joined onto host strings. Each host string below ends in a slash, so HTTPS +
     * host + "login.php" already forms a complete path without an extra separator.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static String AESKey = "YOUR_AES_KEY_16B";
    public static final String USER_ID = "USER_ID";
    /**
     * Like USER_STATUS, these keys hold coded text unrelated to their field names, so renaming a
     * field is safe but editing its value is not.
     */
    public static final String USER_VIP = "USER_V001";
    public static final String USER_SUPER_VIP = "USER_V002";
    public static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";
    public static final String USER_PWD = "USER_P002";
    public static final String USER_NAME = "USER_NAME";

    public static final String USER_INFO = "USERINFO";
    public static final String USER_TEMP_INFO = "USER_TEMP_INFO";
    public static String USER_PHONENUMBER = "USER_PH004";
    public static String USER_EMAIL = "USER_EMAIL";

    /**
     * VIP type codes 0 to 4, each distinct, so a single int field can hold exactly one state.
     */
    public static final int VIP_TYPE_NO = 0;
    public static final int VIP_TYPE_LIFE = 1;
    public static final int VIP_TYPE_YEAR = 2;
    public static final int VIP_TYPE_MONTH = 3;
    public static final int VIP_TYPE_OVERDUE = 4;
    /**
     * SUPER_VIP_TYPE has the same value, 1, as VIP_TYPE_LIFE, so a bare 1 can't be read correctly
     * without knowing which of the two fields it is being compared against.
     */
    public static final int SUPER_VIP_TYPE = 1;
    /**
     * Built on a literal host rather than domainName. requestUrl never reassigns it, so only
     * changeSwitchTestUrl changes it after class load.
     */
    public static String CHECKVERSIONURL = HTTPS + "upd.appupdate.example/chkversion.php";

    /**
     * Backup-domain constants are final and are not built on domainName, so none of the switch
     * methods can change them.
     */
    public static final String APK_UPDATE_DOMAIN = "appupdate.example";
    public static final String BACKUP_DOMAIN_FOR_PKG = "appbackup.example";
    public static final String BACKUP_DOMAIN_JSON_FOR_PKG = "backupbucket";
    public static final String DOMAIN_BACKUP = HTTPS + "domain." + BACKUP_DOMAIN_FOR_PKG + "/backup/domain/v1";
    public static final String DOMAIN_BACKUP_JSON = HTTPS + BACKUP_DOMAIN_JSON_FOR_PKG + ".oss-rg-china-mainland.aliyuncs.com/dm.json";

    /**
     * The root of every switchable host below. Switch methods change only the subdomain prefix put
     * in front of it, never this value.
     */
    public static final String domainName = "appservice.example";
    /**
     * Non-final host strings. changeSwitchDomain reassigns the folder, mto, user-icon, rd and ad
     * hosts, and request25Url reassigns the folder and mto hosts. The pay, cdn, h5, www and log
     * hosts are set only here.
     */
    public static String folderServerHost = "folder." + domainName + "/";
    public static String mtoServerHost = "mto." + domainName + "/";
    public static String USERICON_DUALAID_CN_HOST = "bus." + domainName + "/";
    public static String RD_MULTIOPEN_CN_HOST = "3rd." + domainName + "/";
    public static String AD_MULTIOPEN_CN_HOST = "ad." + domainName + "/";

    public static String PAY_CN_HOST = "pay." + domainName + "/";
    public static String cdnServerHost = "cdn." + domainName + "/";
    public static String h5ServerHost = "h5." + domainName + "/";
    public static String wwwServerHost = "www." + domainName + "/";
    /**
     * logServerHost is never reassigned, so every log URL rebuilt in requestUrl gets the same text
     * it held at class load.
     */
    public static String logServerHost = "log." + domainName + "/";
    //统计服务域名
    public static String staticServerHost = "statis." + domainName;

    /**
     * Computed once from the host strings above it. changeSecondaryDomain rebuilds the folder,
     * mto, user-icon, rd and ad prefixes. The cdn, h5 and multiOpen prefixes keep their class-load
     * text because their hosts never change.
     */
    public static String folderHostUrlSsl = HTTPS + folderServerHost;
    public static String mtoHostUrlSsl = HTTPS + mtoServerHost;
    public static String cdnServerHostUrlSsl = HTTPS + cdnServerHost;
    public static String h5ServerHostUrlSsl = HTTPS + h5ServerHost;
    public static String userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
    public static String rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
    public static String adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;
    public static String multiOpenServerHostUrlSsl = HTTPS + wwwServerHost;

    /**
     * Key strings for new-version details; the text of KEY_NEW_VER_CODE must stay as written to
     * match existing data.
     */
    public static final String KEY_HAS_NEW_VERSION = "isNewVersion";
    public static final String KEY_NEW_VER_NAME = "mVerName";
    public static final String KEY_NEW_VER_CODE = "mVerCose";

    /**
     * Privacy and agreement pages differ only in prefix and query. requestUrl reassigns
     * PRIVACY_URL and PRIVACY_PRO_URL, but h5ServerHostUrlSsl never changes, so the rebuilt text
     * is identical to the class-load value.
     */
    public static String PRIVACY_URL = h5ServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=10022-pro";
    /**
     * Several numbered variants hold identical text. Only the ones with their own query, such as
     * PRIVACY_17_15_URL, differ. No method reassigns these, so they keep the class-load multiOpen
     * prefix.
     */
    public static String PRIVACY_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_17_15_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=17022-15";
    public static String PRIVACY_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_22_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_SUMMARY_URL = h5ServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String PRIVACY_SUMMARY_MAJIA_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String PRIVACY_SUMMARY_MAJIA_15_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=summary-15";
    public static String APP_SERVICE_PROTOCOL_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement-pro";
    public static String APP_SERVICE_PROTOCOL_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_22_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    /**
     * Built from HTTPS + mtoServerHost instead of mtoHostUrlSsl, which is the same text at class
     * load. requestUrl rebuilds it from mtoHostUrlSsl so that it follows the switched host.
     */
    public static String WX_PAY_URL = HTTPS + mtoServerHost + "wepay1/unifiedorder.php";

    /**
     * These use PAY_CN_HOST, which no method reassigns, so the four variant pay URLs stay the same
     * for the life of the process.
     */
    public static String MAJIA_16_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_17_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_18_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_20_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    /**
     * The initial user-icon host equals the value changeSwitchDomain later assigns to it, so URLs
     * on userIconServerHostUrlSsl read the same before and after a switch, even when they are not
     * rebuilt.
     */
    public static String YIN_LIAN_PAY_URL = userIconServerHostUrlSsl + "unionpay/unipaycreate.php";
    /**
     * Rebuilt only by request25Url, not by requestUrl. After requestUrl alone it still carries the
     * class-load mto host.
     */
    public static String YIN_LIAN_PAY_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unipaycreate.php";
    public static String ALI_PAY_YIN_LIAN_URL = userIconServerHostUrlSsl + "unionpay/unialicreate.php";

    public static String YIN_LIAN_PAY_20_URL = mtoHostUrlSsl + "/unionpayvest/unipaycreate.php";
    /**
     * Account endpoints on the folder prefix. requestUrl and request25Url rebuild registerUrl,
     * loginUrl, switchDeviceUrl and diffloginUidUrl. ChangeDebugPayUrl and changeSwitchTestUrlMjb
     * overwrite some of them with test hosts, so the method called last wins.
     */
    public static String registerUrl = folderHostUrlSsl + "register.php";

    public static String loginUrl = folderHostUrlSsl + "login.php";

    public static String userInfoUrl = folderHostUrlSsl + "userinfo.php";

    /**
     * Not rebuilt by requestUrl. Only changeSwitchTestUrl replaces it, so a test value set there
     * survives a later requestUrl.
     */
    public static String resetUserInfoUrl = userIconServerHostUrlSsl + "userdel.php";
    public static String switchDeviceUrl = folderHostUrlSsl + "difflogin.php";

    public static String urluserInfoDown = userIconServerHostUrlSsl + "userduplicate.php";

    public static String diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";


    /**
     * Verification, password and binding endpoints. requestUrl rebuilds all of them, and
     * request25Url rebuilds only INDENTIFY_URL.
     */
    public static String INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
    public static String GETBACKPWD_URL = folderHostUrlSsl + "modifypwd.php";
    public static String BOUND_PHONE_URL = folderHostUrlSsl + "bindmobile.php";
    public static String EMAIL_IDENTIFY_URL = folderHostUrlSsl + "emailCode.php";
    public static String BIND_EMAIL_PHONE_URL = folderHostUrlSsl + "bindEmailPhone.php";
    public static String MY_TICKET_URL = folderHostUrlSsl + "commodity_activity_ticket.php";
    public static String ACTIVITY_ICON_URL = folderHostUrlSsl + "icon_activitynew.php";

    //检测版本新版下载
    public static String CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";
    public static String ALIPAY_CONTINUE = mtoHostUrlSsl + "thirdpay/alipay/alimonth.php";
    public static String GDT_SPLASH_SETTING = mtoHostUrlSsl + "background_img.php";
    //分享获取VIP
    public static String SHARE_ADD_VIP_URL = folderHostUrlSsl + "share_add_vip.php";
    //阅读广告领取时长
    public static String AD_AWARD_URL = folderHostUrlSsl + "readAdsGetVip.php";
    /**
     * The lazy-sign endpoints below, except LAZY_SIGN_SIGN_URL, are rebuilt in requestUrl from the
     * mto and cdn prefixes.
     */
    public static String LIB_SEAL_URL = mtoHostUrlSsl + "lib_seal.php";
    public static String LAZY_SIGN_URL = mtoHostUrlSsl + "lazysign/signed.php";
    public static String LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
    public static String LAZY_SIGN_MALL_URL = mtoHostUrlSsl + "lazysign/lazyApp.php";
    public static String LAZY_SIGN_TOKEN_URL = mtoHostUrlSsl + "lazysign/lazy.php";
    /**
     * A fixed literal that no method reassigns, so host switches never affect it.
     */
    public static String LAZY_SIGN_SIGN_URL = "https://lrqd.signpartner.example/?signDirect=1";
    public static String PUSH_ID_REPORT_URL = folderHostUrlSsl + "manufacturerPushId.php";

    //获取vip活动测试价格
    public static String VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
    public static String SEARCH_URL = mtoHostUrlSsl + "search.php";

    public static String ALI_APP_CONFIG_URL = folderHostUrlSsl + "aliDist.php";
    public static String STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";
    public static String RANDOM_COUPON_URL = mtoHostUrlSsl + "coupon.php";
    public static String GDT_GAME_CENTER_URL = "http://infotrack.gdt.qq.com/game_center";
    public static String ONE_YUAN_GET_VIP_URL = folderHostUrlSsl + "one_get_vip.php";
    public static String ONE_YUAN_GET_VIP_URL_MAJIA = userIconServerHostUrlSsl + "onevipvest.php";

    public static String SHARE_REGISTER_URL = mtoHostUrlSsl + "v2/alipayshare.php";
    //规则
    public static String SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
    public static String SHARE_URL = mtoHostUrlSsl + "invit/share.php";

    public static String GET_IMAGE_UPLOAD_INFO_URL = folderHostUrlSsl + "qitoken.php";

    //客服咨询
    public static String CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";

    //文件上传
    public static String FILE_UPLOAD = folderHostUrlSsl + "libcatch.php";

    //百度搜索
    public static String BAIDU_SEARCH_URL = "https://m.baidu.com/from=1020847b/s?word=";

    //新手引导
    public static String NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
    //app 举报
    public static String APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";
    //sdk说明
    public static String SDK_DESCRIPTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=SDK";
    public static String MJB_SDK_DESCRIPTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=SDK";
    //设备权限
    public static String DEVICE_PERMISSION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=permission";
    public static String MJB_DEVICE_PERMISSION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=permission";
    //个人信息收集
    public static String IN_COLLECTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=in-collection";
    public static String MJB_IN_COLLECTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=in-collection";

    //返回全局配置
    public static String GLOBAL_CONFIG_URL = folderHostUrlSsl + "multiOpenMain.php";
    /**
     * Download, SDK-check and package-check endpoints, split between the user-icon and mto
     * prefixes. requestUrl rebuilds each one. changeSwitchTestUrl overrides URL_VM_JAR_CONFIG and
     * ASSISTENT_PKG_URL, and requestUrl undoes that if it runs afterwards.
     */
    public static String GLOBAL_CONFIG_ABI_64_URL = userIconServerHostUrlSsl + "bitDownload.php";
    public static String URL_VM_JAR_CONFIG = userIconServerHostUrlSsl + "chksdkupnew.php";
    public static String URL_PKG_BIT_CHECK = userIconServerHostUrlSsl + "bitCheck.php";
    public static String ASSISTENT_PKG_URL = mtoHostUrlSsl + "chkVersionSup.php";
    public static String MAIN_PKG_URL = mtoHostUrlSsl + "chkVersionBack.php";
    public static String CANCELLATION_RUL = folderHostUrlSsl + "logout.php";

    //查询绑定app
    public static String MULTI_APP_URL = mtoHostUrlSsl + "boundPkg.php";
    public static String PAY_MULTI_APP_URL = mtoHostUrlSsl + "engine/boundPrice.php";

    public static String MAJIA_SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "hot.php";
    //实际渠道
    public static String SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "substance_channel.php";
    //问卷调查接口地址
    public static String QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrlSsl + "questionSurvey";
    //无广告升级页面
    public static String NO_AD_UPGRADE_URL = mtoHostUrlSsl + "adbag.php";

    //轮播图获取接口
    public static String SLIDESHOW_CONFIG_URL = folderHostUrlSsl + "userBanner.php";

    //拉取虚拟机标志接口
    public static String VM_FLAG_PULL_URL = userIconServerHostUrlSsl + "apiservice/chkAtr";

    //白条分期
    public static String BAI_TIAO_INSTALLMENT_URL = mtoHostUrlSsl + "jd/querybt.php";

    /**
     * Rebuilt by requestUrl and overridden by changeSwitchTestUrl, so its final text depends on
     * which of the two ran last.
     */
    public static String SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";

    //vip权益弹框
    public static String VIP_RIGHTS_DIALOG_URL = folderHostUrlSsl + "discountVipAlert.php";

    //免费使用接口
    public static String FREE_TRIAL_URL = mtoHostUrlSsl + "userTrial.php";

    public static String NAD_CONTROLLER_NEW_URL = mtoHostUrlSsl + "nadcontrollernew.php";

    //获取推荐信息
    public static String GET_RECOMMEND_APPS = folderHostUrlSsl + "getRecomApps.php";

    //金币规则
    public static String COINS_RULE_URL = mtoHostUrlSsl + "coins/rule.php";
    //签到配置
    public static String COINS_SIGN_CONFIG_URL = mtoHostUrlSsl + "coins/signConfig.php";
    //添加金币
    public static String COINS_ADD_COINS_URL = mtoHostUrlSsl + "coins/addCoins.php";
    //金币余额
    public static String COINS_BALANCE_URL = mtoHostUrlSsl + "coins/balance.php";
    //金币记录
    public static String COINS_LOG_URL = mtoHostUrlSsl + "coins/log.php";
    //消耗金币
    public static String COINS_CONSUME_COINS_URL = mtoHostUrlSsl + "coins/consumeCoins.php";
    //任务配置
    public static String COINS_TASK_CONFIG_URL = mtoHostUrlSsl + "coins/taskConfig.php";
    //兑换配置
    public static String COINS_EXCHANGE_CONFIG_URL = mtoHostUrlSsl + "coins/exchangeConfig.php";

    //好评送会费
    public static String HIGH_PRAISE_CONFIG_URL = folderHostUrlSsl + "praise_to_members.php";
    public static String PUSH_MESS_URL = mtoHostUrlSsl + "pushmess.php";

    /**
     * Uses the ad prefix, which changeSwitchDomain moves to the same host as the rd prefix rather
     * than the host shared by folder, mto and user-icon.
     */
    public static String ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php";
    //vip升级
    public static String UPGRADE_SVIP_URL = mtoHostUrlSsl + "svip/svipmoney.php";
    /**
     * Starts on the user-icon prefix, while requestUrl rebuilds it on the mto prefix. After the
     * switch both prefixes are identical, so the text is the same either way.
     */
    public static String UPGRADE_SVIP_RULE_URL = userIconServerHostUrlSsl + "rule.php";
    /**
     * Built from a literal plain-HTTP scheme and staticServerHost, which lacks a trailing slash.
     * That is why a slash leads the path here and in the two URLs below. No method rebuilds them.
     */
    public static String BASE_STATIC_URL = "http://" + staticServerHost + "/newuserdata.php";

    //广告控制埋点
    public static String ADV_CTRLINFO_URL = "http://" + staticServerHost + "/multiadctrol.php";
    public static String CTRLINFO_URL = "http://" + staticServerHost + "/getctrl.php";

    //银联支付状态
    public static String UNION_PAY_STATUS_URL = mtoHostUrlSsl + "unionpay/unistatus.php";
    public static String UNION_PAY_STATUS_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unistatus.php";

    public static String NON_STANDARD_AD_URL = userIconServerHostUrlSsl + "adIconList.php";

    //更换账号
    public static String URL_MIGRATE_ACCOUNT = userIconServerHostUrlSsl + "trfMember.php";
    public static String START_APP_CONFIG_URL = mtoHostUrlSsl + "spcapp.php";
    //备份包列表
    public static String BACK_UP_APP_CONFIG_URL = folderHostUrlSsl + "back_up_pkg_list.php";
    public static String CONFIG_VIP_TRIAL_URL = folderHostUrlSsl + "popUpTrial.php";

    public static String DA_GEN_USER_URL = folderHostUrlSsl + "dagenuser.php";

    public static String URL_CFG = mtoHostUrlSsl + "v5/aliaid.php";
    public static String URL_FOR_SIGN = mtoHostUrlSsl + "v5/alipay_rsasign.php";
    public static String URL_FOR_SERVER = mtoHostUrlSsl + "v5/orderinfo.php";
    public static String URL_FOR_CYCLE_PAY = userIconServerHostUrlSsl + "/alimon/trade.php";
    public static String URL_FOR_MARKETING_PAY = mtoHostUrlSsl + "v5/marketing.php";
    public static String URl_GET_IP = adServerHostUrlSsl + "get_ip.php";


    /**
     * Report endpoints on the rd prefix. requestUrl rebuilds the first four after
     * changeSecondaryDomain has moved that prefix, but SEARCH_ACTIVITY_URL is not rebuilt and
     * keeps the class-load rd host.
     */
    public static String ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
    public static String ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
    public static String PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
    public static String REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";
    public static String SEARCH_ACTIVITY_URL = rdServerHostUrlSsl + "tou/search/act.php";

    /**
     * Plain-HTTP log endpoints on logServerHost. DEBUG_LOG_URL is the only one here that
     * requestUrl does not reassign, and since the host never changes, all of them keep their
     * class-load text.
     */
    public static String ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";
    public static String SERVER_URL = HTTP + logServerHost + "log.php";
    public static String CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
    public static String DEBUG_LOG_URL = HTTP + logServerHost + "debug.php";
    public static String CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";
    public static String VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
    public static String VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";
    /**
     * Rebuilt in requestUrl from mtoHostUrlSsl along with the payment-check and SDK endpoints that
     * follow.
     */
    public static String CHECKVERSIONURL_MULTI_PAY = mtoHostUrlSsl + "engine/chkver.php";

    // 京东支付相关
    public static String JD_URL_CFG = mtoHostUrlSsl + "jd/uniorder.php";

    public static String STATISTICS_URL = folderHostUrlSsl + "statistics.php";
    /**
     * 是否返回多开应用标识位的接口地址
     */
    public static String MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";

    // 支付结果验证地址
    public static String CHECK_PAY_URL = mtoHostUrlSsl + "alipayregrequest.php";

    // 用户反馈信息传送地址
    public static String USERFEEDBACK_URL = folderHostUrlSsl + "/userfeedback.php";

    // 离线广告地址
    public static String NEW_OFFLINEAD_URL = folderHostUrlSsl + "/newofflinead.php";

    /**
     * SDK, state and blacklist endpoints from here down to DYZIP_URL are all rebuilt in requestUrl
     * on their same prefix after the switch.
     */
    public static String DYNAMICK_SDK_URL = mtoHostUrlSsl + "dynamicsdk.php";

    public static String DYNAMICK_SDK_RES_URL = mtoHostUrlSsl + "dynamicphoneres.php";

    public static String OPENSTATE_URL = mtoHostUrlSsl + "openstate.php";

    //黑名单推荐
    public static String RECOMMBWLIST_URL = mtoHostUrlSsl + "recommbwlist.php";
    public static String SHAREADDR_URL = mtoHostUrlSsl + "shareaddr.php";
    public static String SDKSWITCHINFO_URL = mtoHostUrlSsl + "sdkswitchinfo.php";

    //黑名单
    public static String BLACKLIST_URL = mtoHostUrlSsl + "blackList.php";

    public static String IPCFG_URL = mtoHostUrlSsl + "ipcfg.php";
    public static String ICON_PULL_TIME_URL = mtoHostUrlSsl + "icon_pull_time.php";
    public static String APPPREBLACK_URL = mtoHostUrlSsl + "apppreblack.php";
    public static String PREVENT_SEAL_URL = folderHostUrlSsl + "prevent_seal.php";

    public static String BOUNDTIME_URL = mtoHostUrlSsl + "boundTime.php";

    // ICON广告地址
    public static String ICON_APISERVER_URL = adServerHostUrlSsl + "icon_apiserver.php";
    public static String DYZIP_URL = mtoHostUrlSsl + "dyzip.php";
    /**
     * Rebuilt by requestUrl and overridden by changeSwitchTestUrl.
     */
    public static String FLS_CONFIG_URL = mtoHostUrlSsl + "lazysign/profit.php";

    /**
     * 活动触发
     */
    public static String DISCOUNT_TRIGGER_URL = mtoHostUrlSsl + "activity/trigger.php";

    /**
     * A fixed literal outside domainName that no method reassigns.
     */
    public static String PROCESS_LIMIT_CONFIG_URL = "https://cdndy.cloudapi.example/static_api/1/pkgBroadcastNum.json";

    /**
     * 接口请求统计
     */
    public static String URL_API_REQ_CHECK = userIconServerHostUrlSsl + "apiReqCheck.php";

    /**
     * 会员服务协议
     */
    public static String URL_MEMBERSHIP = h5ServerHostUrlSsl + "privacy/collection/?path=membership";
    /**
     * Membership, auto-renewal and the endpoints below are not reassigned by requestUrl, except
     * URL_25_USER_STATUS, URL_SVIP_OPTIMIZE and the two OBB URLs. Those on the user-icon prefix
     * read the same after a switch anyway.
     */
    public static String URL_MEMBERSHIP_MAJIA = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership";
    public static String URL_MEMBERSHIP_MAJIA_15 = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership-15";

    public static String URL_AUTO_RENEWAL = h5ServerHostUrlSsl + "privacy/collection/?path=autorenewal";

    public static String POST_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/sync.php";
    public static String GET_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/list.php";

    //判断用户状态
    public static String URL_25_USER_STATUS = userIconServerHostUrlSsl + "user/userstatus.php";
    public static String PAY_DISCOUNT_URL = userIconServerHostUrlSsl + "activity/payDiscount.php";
    public static String URL_SVIP_OPTIMIZE = userIconServerHostUrlSsl + "svip/pathoptimize.php";
    //获取证书信息
    public static String OAID_CERT_URL = userIconServerHostUrlSsl + "getOAIDCert.php";
    //banner新手引导
    public static String BANNER_NEW_USER_URL = multiOpenServerHostUrlSsl + "tutorial";
    //穿山甲预估上报
    public static String PANGOLIN_PREDICT_URL = "https://mix.pangolin-sdk-toutiao.com/api/hybrid/v1/event";
    public static String INTELLIGENT_ZONAL_URL = userIconServerHostUrlSsl + "activity/intelligentZonal.php";
    //营销策略
    public static String MARKETING_STRATEGY_URL = userIconServerHostUrlSsl + "apiservice/activity/intelligent_layer";
    //vip订单记录接口
    public static String VIP_ORDER_RECORD_URL = userIconServerHostUrlSsl + "viplist.php";
    //广告配置
    public static String AD_PUB_CONFIG_URL = userIconServerHostUrlSsl + "ad/adPubConfig.php";
    //帮助与反馈
    public static String HELP_FEEDBACK_URL = h5ServerHostUrlSsl + "privacy/help-feedback";
    //api服务域名地址
    public static String API_SERVICE_DOMAIN_URL = userIconServerHostUrlSsl + "apiservice/";
    /**
     * Changed only by changeSwitchTestUrlMain, so no production refresh overwrites a value set
     * there.
     */
    public static String RENEW_LAYER_URL = userIconServerHostUrlSsl + "apiservice/renew_layer";

    static {
        // Runs once at class initialization, after every field initializer above it and before
        // those declared below it, such as the debug flags and installAppList.
        Log.d(TAG, "static initializer: ");
    }

    /**
     * 变更域名
     */
    public static void changeSwitchDomain() {
        // Changes only the host strings. Prefixes and endpoints keep the old text until
        // changeSecondaryDomain and the reassignments in requestUrl run. For example,
        // folderHostUrlSsl still holds the folder host right after this method returns.
        Log.d(TAG, "changeSwitchDomain: ");
        // Folder, mto and user-icon all converge on one shared host, and rd and ad converge on a
        // second one, so after the full refresh endpoints on the first three prefixes share
        // identical prefixes.
        folderServerHost = "bus." + domainName + "/";
        mtoServerHost = "bus." + domainName + "/";
        USERICON_DUALAID_CN_HOST = "bus." + domainName + "/";
        RD_MULTIOPEN_CN_HOST = "op." + domainName + "/";
        AD_MULTIOPEN_CN_HOST = "op." + domainName + "/";
    }

    /**
     * Debug flags default to false. DEBUG_PAY_URL is set only by ChangeDebugPayUrl, and no method
     * in this class sets the other two.
     */
    public static boolean DEBUG_AD_LOG = false;
    public static boolean DEBUG_AD_INIT = false;
    public static boolean DEBUG_PAY_URL = false;

    public static void ChangeDebugPayUrl() {
        // The flag stays true after requestUrl or request25Url rebuild loginUrl, registerUrl,
        // diffloginUidUrl, switchDeviceUrl and VIP_TEST_PRICE_URL. After such a call the flag no
        // longer matches the URLs.
        DEBUG_PAY_URL = true;
        loginUrl = "http://test.devhost.example/rgs/multiapi/login.php";
        registerUrl = "http://test.devhost.example/rgs/multiapi/register.php";
        diffloginUidUrl = "http://test.devhost.example/rgs/multiapi/difflogin_uid.php";
        switchDeviceUrl = "http://test.devhost.example/rgs/multiapi/difflogin.php";
        VIP_TEST_PRICE_URL = "http://test.devhost.example/rgs/multiapi/commodity_price.php";
    }

    /**
     * UI_ID starts at 0 and AUID at null until some caller assigns them. installAppList is a
     * single ArrayList shared by every caller, starting empty.
     */
    public static int UI_ID;
    public static final int RSN = 1;
    public static String AUID;
    public static List<String> installAppList = new ArrayList<>();

    public static void changeSwitchTestUrl() {
        // Sets 13 endpoints to test hosts. If requestUrl runs afterwards, it overwrites all of
        // them except resetUserInfoUrl, AD_PUB_CONFIG_URL and CHECKVERSIONURL. Call this after
        // requestUrl to keep every test value.
        GLOBAL_CONFIG_URL = "https://test.devhost.example/rgs/appfolder/multiOpenMain.php";
        ZM_AD_URL = "http://10.0.0.16/multi3rd/terrace_api.php";
        SPLASH_AD_URL = "http://10.0.0.95:8028/nadList.php";
        URL_VM_JAR_CONFIG = "http://10.0.0.95:8029/multiapi/chksdkupnew.php";
        NON_STANDARD_AD_URL = "http://10.0.0.95:8029/multiapi/adIconList.php";
        CUSTOMER_CONSULT = "https://test.devhost.example/rgs/multiapi/customer.php";
        FLS_CONFIG_URL = "http://10.0.0.95:8027/lazysign/profit.php";
        resetUserInfoUrl = "http://test.devhost.example/rgs/multiapi/userdel.php";
        URL_API_REQ_CHECK = "http://10.0.0.95:8028/apiReqCheck.php";
        AD_PUB_CONFIG_URL = "http://10.0.0.95:8028/ad/adPubConfig.php";
        CHECKVERSIONURL = "http://10.0.0.117:8130/multiapi/chkversion.php";
        PUSH_ID_REPORT_URL = " http://10.0.1.220:8889/appfolder/manufacturerPushId.php";
        ASSISTENT_PKG_URL = "http://10.0.0.95:8028/chkVersionSup.php";
    }

    public static void changeSwitchTestUrlMain() {
        // No other method assigns these two fields, so this override holds regardless of call
        // order.
        RENEW_LAYER_URL = "https://api-dev.cloudapi.example/apiservice/renew_layer";
        MARKETING_STRATEGY_URL = "https://api-dev.cloudapi.example/apiservice/activity/intelligent_layer";
    }

    public static void changeSwitchTestUrlMjb() {
        // requestUrl reassigns every field set here except ONE_YUAN_GET_VIP_URL_MAJIA, and
        // request25Url reassigns every field except MY_TICKET_URL. Either production refresh run
        // later therefore undoes almost all of this.
        VIP_TEST_PRICE_URL = "http://test.devhost.example/jw/multiapi/commodity_price.php";
        URL_CFG = "http://test.devhost.example/rgs/multiapi/v5/aliaid.php";
        MY_TICKET_URL = "https://test.devhost.example/rgs/appfolder/commodity_activity_ticket.php";
        ONE_YUAN_GET_VIP_URL_MAJIA = "https://test.devhost.example/rgs/multiapi/onevipvest.php";
        FREE_TRIAL_URL = "https://test.devhost.example/rgs/multisrv/userTrial.php";


        // The same three test account URLs that ChangeDebugPayUrl sets, so calling both leaves
        // identical values.
        loginUrl = "http://test.devhost.example/rgs/multiapi/login.php";
        registerUrl = "http://test.devhost.example/rgs/multiapi/register.php";
        switchDeviceUrl = "http://test.devhost.example/rgs/multiapi/difflogin.php";
        CANCELLATION_RUL = "http://test.devhost.example/rgs/multiapi/logout.php";
    }

    public static void requestUrl() {
        // The start and end log lines carry timestamps so the duration of the whole refresh can be
        // read from the log.
        Log.d(TAG, "requestUrl: start " + TimeStamp.now());
        // Must come first: changeSecondaryDomain reads the host strings when it builds the
        // prefixes, so running it before this would rebuild them from the old hosts.
        changeSwitchDomain();
        //主域名和二级域名都需要切换
        changeSecondaryDomain();

        // These reassignments must follow changeSecondaryDomain because each expression reads the
        // prefix at assignment time. Moved above it, they would keep the old hosts.
        GET_RECOMMEND_APPS = folderHostUrlSsl + "getRecomApps.php";
        registerUrl = folderHostUrlSsl + "register.php";
        loginUrl = folderHostUrlSsl + "login.php";
        userInfoUrl = folderHostUrlSsl + "userinfo.php";
        switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
        diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";

        urluserInfoDown = userIconServerHostUrlSsl + "userduplicate.php";

        INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
        GETBACKPWD_URL = folderHostUrlSsl + "modifypwd.php";
        BOUND_PHONE_URL = folderHostUrlSsl + "bindmobile.php";
        EMAIL_IDENTIFY_URL = folderHostUrlSsl + "emailCode.php";
        BIND_EMAIL_PHONE_URL = folderHostUrlSsl + "bindEmailPhone.php";
        MY_TICKET_URL = folderHostUrlSsl + "commodity_activity_ticket.php";
        ACTIVITY_ICON_URL = folderHostUrlSsl + "icon_activitynew.php";
        // cdnServerHostUrlSsl never changes, so this and the other cdn-based rebuilds produce the
        // text they already held.
        CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";
        ALIPAY_CONTINUE = mtoHostUrlSsl + "thirdpay/alipay/alimonth.php";
        GDT_SPLASH_SETTING = mtoHostUrlSsl + "background_img.php";
        SHARE_ADD_VIP_URL = folderHostUrlSsl + "share_add_vip.php";
        AD_AWARD_URL = folderHostUrlSsl + "readAdsGetVip.php";
        LIB_SEAL_URL = mtoHostUrlSsl + "lib_seal.php";

        LAZY_SIGN_URL = mtoHostUrlSsl + "lazysign/signed.php";
        LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
        LAZY_SIGN_MALL_URL = mtoHostUrlSsl + "lazysign/lazyApp.php";
        LAZY_SIGN_TOKEN_URL = mtoHostUrlSsl + "lazysign/lazy.php";

        PUSH_ID_REPORT_URL = folderHostUrlSsl + "manufacturerPushId.php";


        VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
        SEARCH_URL = mtoHostUrlSsl + "search.php";
        // h5 and multiOpen prefixes are never rebuilt, so the h5 and multiOpen assignments in this
        // method restore class-load text, which matters only if a test method replaced it.
        APP_SERVICE_PROTOCOL_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement";
        APP_SERVICE_PROTOCOL_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement-pro";
        ALI_APP_CONFIG_URL = folderHostUrlSsl + "aliDist.php";
        STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";
        RANDOM_COUPON_URL = mtoHostUrlSsl + "coupon.php";
        ONE_YUAN_GET_VIP_URL = folderHostUrlSsl + "one_get_vip.php";
        SHARE_REGISTER_URL = mtoHostUrlSsl + "v2/alipayshare.php";
        SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
        SHARE_URL = mtoHostUrlSsl + "invit/share.php";
        GET_IMAGE_UPLOAD_INFO_URL = folderHostUrlSsl + "qitoken.php";
        CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";
        FILE_UPLOAD = folderHostUrlSsl + "libcatch.php";

        NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
        PRIVACY_URL = h5ServerHostUrlSsl + "privacy/collection/";
        PRIVACY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=10022-pro";
        APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";
        GLOBAL_CONFIG_URL = folderHostUrlSsl + "multiOpenMain.php";
        CANCELLATION_RUL = folderHostUrlSsl + "logout.php";

        MULTI_APP_URL = mtoHostUrlSsl + "boundPkg.php";
        PAY_MULTI_APP_URL = mtoHostUrlSsl + "engine/boundPrice.php";

        VIP_RIGHTS_DIALOG_URL = folderHostUrlSsl + "discountVipAlert.php";
        FREE_TRIAL_URL = mtoHostUrlSsl + "userTrial.php";

        NAD_CONTROLLER_NEW_URL = mtoHostUrlSsl + "nadcontrollernew.php";
        MAJIA_SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "hot.php";
        SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "substance_channel.php";
        QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrlSsl + "questionSurvey";
        NO_AD_UPGRADE_URL = mtoHostUrlSsl + "adbag.php";
        SLIDESHOW_CONFIG_URL = folderHostUrlSsl + "userBanner.php";
        VM_FLAG_PULL_URL = userIconServerHostUrlSsl + "apiservice/chkAtr";

        BAI_TIAO_INSTALLMENT_URL = mtoHostUrlSsl + "jd/querybt.php";

        COINS_RULE_URL = mtoHostUrlSsl + "coins/rule.php";
        COINS_SIGN_CONFIG_URL = mtoHostUrlSsl + "coins/signConfig.php";
        COINS_ADD_COINS_URL = mtoHostUrlSsl + "coins/addCoins.php";
        COINS_BALANCE_URL = mtoHostUrlSsl + "coins/balance.php";
        COINS_LOG_URL = mtoHostUrlSsl + "coins/log.php";
        COINS_CONSUME_COINS_URL = mtoHostUrlSsl + "coins/consumeCoins.php";
        COINS_TASK_CONFIG_URL = mtoHostUrlSsl + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = mtoHostUrlSsl + "coins/exchangeConfig.php";
        HIGH_PRAISE_CONFIG_URL = folderHostUrlSsl + "praise_to_members.php";

        PUSH_MESS_URL = mtoHostUrlSsl + "pushmess.php";
        // ad-prefix endpoints now land on the host shared with the rd prefix, which
        // changeSwitchDomain set.
        ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php";
        START_APP_CONFIG_URL = mtoHostUrlSsl + "spcapp.php";
        BACK_UP_APP_CONFIG_URL = folderHostUrlSsl + "back_up_pkg_list.php";
        CONFIG_VIP_TRIAL_URL = folderHostUrlSsl + "popUpTrial.php";
        DA_GEN_USER_URL = folderHostUrlSsl + "dagenuser.php";
        URL_CFG = mtoHostUrlSsl + "v5/aliaid.php";
        URL_FOR_SIGN = mtoHostUrlSsl + "v5/alipay_rsasign.php";
        URL_FOR_SERVER = mtoHostUrlSsl + "v5/orderinfo.php";
        WX_PAY_URL = mtoHostUrlSsl + "wepay1/unifiedorder.php";
        URl_GET_IP = adServerHostUrlSsl + "get_ip.php";
        // logServerHost is unchanged, so these log URL assignments restore the class-load text and
        // overwrite any other assignment made since class load.
        ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";

        SERVER_URL = HTTP + logServerHost + "log.php";
        CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
        CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";
        VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
        VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";
        CHECKVERSIONURL_MULTI_PAY = mtoHostUrlSsl + "engine/chkver.php";
        JD_URL_CFG = mtoHostUrlSsl + "jd/uniorder.php";
        STATISTICS_URL = folderHostUrlSsl + "statistics.php";
        MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
        CHECK_PAY_URL = mtoHostUrlSsl + "alipayregrequest.php";
        USERFEEDBACK_URL = folderHostUrlSsl + "/userfeedback.php";
        NEW_OFFLINEAD_URL = folderHostUrlSsl + "/newofflinead.php";
        DYNAMICK_SDK_URL = mtoHostUrlSsl + "dynamicsdk.php";
        DYNAMICK_SDK_RES_URL = mtoHostUrlSsl + "dynamicphoneres.php";
        OPENSTATE_URL = mtoHostUrlSsl + "openstate.php";
        RECOMMBWLIST_URL = mtoHostUrlSsl + "recommbwlist.php";
        SHAREADDR_URL = mtoHostUrlSsl + "shareaddr.php";
        SDKSWITCHINFO_URL = mtoHostUrlSsl + "sdkswitchinfo.php";

        BLACKLIST_URL = mtoHostUrlSsl + "blackList.php";

        IPCFG_URL = mtoHostUrlSsl + "ipcfg.php";
        ICON_PULL_TIME_URL = mtoHostUrlSsl + "icon_pull_time.php";
        APPPREBLACK_URL = mtoHostUrlSsl + "apppreblack.php";
        PREVENT_SEAL_URL = folderHostUrlSsl + "prevent_seal.php";
        BOUNDTIME_URL = mtoHostUrlSsl + "boundTime.php";

        ICON_APISERVER_URL = adServerHostUrlSsl + "icon_apiserver.php";
        DYZIP_URL = mtoHostUrlSsl + "dyzip.php";

        UPGRADE_SVIP_URL = mtoHostUrlSsl + "svip/svipmoney.php";
        // Rebuilt on the mto prefix, while its initializer used the user-icon prefix. Both
        // prefixes are equal after the switch.
        UPGRADE_SVIP_RULE_URL = mtoHostUrlSsl + "rule.php";
        //银联支付状态
        UNION_PAY_STATUS_URL = mtoHostUrlSsl + "unionpay/unistatus.php";


        SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";

        // Rebuilt from the rd prefix that changeSecondaryDomain just moved to the host shared with
        // ad.
        ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
        ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
        PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
        REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";

        POST_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/sync.php";
        GET_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/list.php";

        URL_FOR_MARKETING_PAY = mtoHostUrlSsl + "v5/marketing.php";

        ASSISTENT_PKG_URL = mtoHostUrlSsl + "chkVersionSup.php";
        MAIN_PKG_URL = mtoHostUrlSsl + "chkVersionBack.php";
        URL_PKG_BIT_CHECK = userIconServerHostUrlSsl + "bitCheck.php";
        FLS_CONFIG_URL = mtoHostUrlSsl + "lazysign/profit.php";
        URL_API_REQ_CHECK = userIconServerHostUrlSsl + "apiReqCheck.php";

        GLOBAL_CONFIG_ABI_64_URL = userIconServerHostUrlSsl + "bitDownload.php";
        URL_VM_JAR_CONFIG = userIconServerHostUrlSsl + "chksdkupnew.php";
        NON_STANDARD_AD_URL = userIconServerHostUrlSsl + "adIconList.php";
        URL_MIGRATE_ACCOUNT = userIconServerHostUrlSsl + "trfMember.php";
        URL_25_USER_STATUS = userIconServerHostUrlSsl + "user/userstatus.php";
        URL_SVIP_OPTIMIZE = userIconServerHostUrlSsl + "svip/pathoptimize.php";
        Log.d(TAG, "requestUrl: end " + TimeStamp.now());
    }

    /**
     * 二级域名变更
     */
    private static void changeSecondaryDomain() {

        // Private, and called only from requestUrl. It rebuilds exactly the five prefixes whose
        // hosts changeSwitchDomain reassigns, and leaves endpoints for the caller to rebuild.
        folderHostUrlSsl = HTTPS + folderServerHost;
        mtoHostUrlSsl = HTTPS + mtoServerHost;
        userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
        rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
        adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;
    }

    public static void request25Url() {
        // A partial switch: only the folder and mto hosts move, and only their two prefixes are
        // rebuilt. The user-icon, rd and ad hosts and prefixes keep whatever they currently hold.
        folderServerHost = "bus." + domainName + "/";
        mtoServerHost = "bus." + domainName + "/";

        // Prefixes must be rebuilt before the endpoint lines below, which read them when they are
        // assigned.
        folderHostUrlSsl = HTTPS + folderServerHost;
        mtoHostUrlSsl = HTTPS + mtoServerHost;
        CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";
        VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
        switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
        diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";
        INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
        CANCELLATION_RUL = folderHostUrlSsl + "logout.php";
        YIN_LIAN_PAY_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unipaycreate.php";
        UNION_PAY_STATUS_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unistatus.php";
        registerUrl = folderHostUrlSsl + "register.php";
        loginUrl = folderHostUrlSsl + "login.php";
        URL_CFG = mtoHostUrlSsl + "v5/aliaid.php";
        URL_FOR_SIGN = mtoHostUrlSsl + "v5/alipay_rsasign.php";
        URL_FOR_SERVER = mtoHostUrlSsl + "v5/orderinfo.php";
        // Uses userIconServerHostUrlSsl, which this method does not rebuild. Its current text is
        // used, and that text equals the shared host whether or not requestUrl ran.
        ONE_YUAN_GET_VIP_URL_MAJIA = userIconServerHostUrlSsl + "onevipvest.php";

        // Moves FREE_TRIAL_URL from the mto prefix to the user-icon prefix. Both now hold the same
        // host, so the resulting text equals what mtoHostUrlSsl + userTrial.php would give.
        FREE_TRIAL_URL = userIconServerHostUrlSsl + "userTrial.php";
    }

    public static void request22Url() {
        // A literal whose text equals folderHostUrlSsl + commodity_price.php after a switch.
        // Because it is written out, it won't follow a change to domainName or to the switched
        // host.
        VIP_TEST_PRICE_URL = "https://bus.appservice.example/commodity_price.php";
    }
}
