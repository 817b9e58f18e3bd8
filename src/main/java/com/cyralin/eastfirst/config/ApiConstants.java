package com.cyralin.eastfirst.config;

import com.cyralin.eastfirst.BaseApplication;

public class ApiConstants {

    // 积分入口地址
    public static String pointUrl = "http://" + AppConfig.apiHost + "/point?k=";

    public static String integralRuleUrl = "http://" + AppConfig.apiHost + "/integralrule";

    // 商城兑换成功统计地址
    public static String mallSuccessUrl = "http://" + AppConfig.apiHost + "/mall/success";

    // 商城兑换失败统计地址
    public static String mallFailureUrl = "http://" + AppConfig.apiHost + "/mall/failure";

    /**
     * Ends at the accid query parameter, so the account id is appended directly; an id of 42 gives
     * ".../history?accid=42".
     */
    public static String historyUrl = "http://" + AppConfig.apiHost + "/history?accid=";
    public static String historyDetailTwoUrl = "http://" + AppConfig.apiHost + "/history/detail/id/2";
    public static String historyDetailOneUrl = "http://" + AppConfig.apiHost + "/history/detail/id/1";

    /**
     * This and the next two URLs end at "?k=", so they are prefixes that take the key value
     * appended after the equals sign.
     */
    public static String firstShareUrl = "http://" + AppConfig.apiHost + "/taskfinish/firstshare?k=";
    public static String shareUrl = "http://" + AppConfig.apiHost + "/taskfinish/share?k=";
    public static String newUserUrl = "http://" + AppConfig.apiHost + "/reglog/newuser?k=";
    public static String autoLoginUrl = "http://" + AppConfig.mallHost + "/autoLogin/login";
    public static String alipayRechargeUrl = "http://" + AppConfig.mallHost + "/recharge/alipay";
    /**
     * Unlike its neighbours, this and the next field use fixed literal hosts, so changing
     * AppConfig hosts does not alter them.
     */
    public static String duiduikanLoginUrl = "http://mall.example/autoLogin/login";
    public static String testJfLoginUrl = "http://staging.example/autoLogin/login";


    public static final String duobaoUrl = "http://" + AppConfig.duobaoHost + "/duobao";

    public static String autoLoginAltUrl = "http://" + AppConfig.duobaoHost + "/autoLogin/login";
    /**
     * BaseApplication.initState is joined in when this class initializes, so a later change to it
     * is not seen here unless the field is reassigned.
     */
    public static String activityUrl = "http://" + AppConfig.mallHost + "/Activity/?actid=" + BaseApplication.initState;

    public static String timestampUrl = "http://" + AppConfig.timestampHost + "/statistics/timestamp";

    // 商城地址（已带查询串）
    public static String MALL_URL_WITH_QUERY = "http://" + AppConfig.mallHost + "/autoLogin/login?from=app";

    // 提现
    public static String WITHDRAW_URL = "http://" + AppConfig.apiHost + "/withdraw";
}
