/*
 * Collects user-center URLs for registration, login, profile updates, third-party account binding
 * and bonuses, plus task, code and storage endpoints. Each is built once at class initialization
 * from an AppConfig host field and a fixed path.
 */
package com.cyralin.eastfirst.config;

public class UrlConstants {
    public static String registerUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/register";

    public static String updateUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/update";

    public static String checkUserUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/checkuser";

    public static String resetPwdUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/resetpwd";

    public static String modifyUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/modify";

    public static String bonusReadUrl = "http://" + AppConfig.userCenterHost + "/ucenter/bonus/read";

    /**
     * These two use apiHost rather than userCenterHost, so they move with the API host setting,
     * not the user-center one.
     */
    public static String makeCodeUrl = "http://" + AppConfig.apiHost + "/make/code_s";

    public static String checkCodeUrl = "http://" + AppConfig.apiHost + "/check/code";

    /**
     * This group, down to getAccountsByUidUrl, shares the /ucenter/otheruser/ prefix on
     * userCenterHost.
     */
    public static String otherUserLoginUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/login";

    public static String getUidUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/getuid";

    public static String otherLoginUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/otherlogin";

    public static String bindingUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/binding";

    public static String bindingMobileUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/bindingmobile";

    public static String unbindingUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/unbinding";

    public static String getAccountsByUidUrl = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/getaccoutsbyuid";

    /**
     * put and get share one storage host and differ only in the last path segment.
     */
    public static String putUrl = "http://" + AppConfig.storageHost + "/put";

    public static String getUrl = "http://" + AppConfig.storageHost + "/get";

    //动态获取任务列表
    public static String taskListUrl = "http://" + AppConfig.apiHost + "/tasklist";

    //动态获取月签到列表
    public static String monthSignInfoUrl = "http://" + AppConfig.apiHost + "/sign/get_month_sign_info";
    //动态获取积分规则地址
    public static String integralRuleUrl = "http://" + AppConfig.apiHost + "/integralrule";

    /**
     * Public and non-final like every field here, so other code can reassign it; such a
     * reassignment lasts for the process and is not rebuilt from AppConfig.
     */
    public static String hongbaoSendUrl = "http://" + AppConfig.apiHost + "/hongbao/send";

    //邀请地址
    public static String invitationUrl = "http://" + AppConfig.apiHost + "/invitation/index/code/";

    /**
     * The rank and bonus detail URLs go to userCenterHost, while the task, sign, rule, hongbao and
     * invitation URLs above use apiHost.
     */
    public static String bonusAllUrl = "http://" + AppConfig.userCenterHost + "/ucenter/rank/bonusall";

    public static String bonusDetailUrl = "http://" + AppConfig.userCenterHost + "/ucenter/bonus/bonusdetail";

    //账号密码登录
    public static String LOGIN_URL = "http://" + AppConfig.userCenterHost + "/ucenter/user/login";
    //accid 登录
    public static String accidLoginUrl = "http://" + AppConfig.userCenterHost + "/ucenter/user/accidlogin";
    //按账号类型登录
    public static String USER_TYPE_LOGIN_URL = "http://" + AppConfig.userCenterHost + "/ucenter/user/usertypelogin";
    //key 登录
    public static String KEY_LOGIN_URL = "http://" + AppConfig.userCenterHost + "/ucenter/user/keylogin";
    //校验第三方账号
    public static String VERIFY_THIRD_ACCOUNT_URL = "http://" + AppConfig.userCenterHost + "/ucenter/otheruser/verify";
}
