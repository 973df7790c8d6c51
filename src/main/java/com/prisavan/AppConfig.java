/*
 * Holds process-wide static settings that are not final, so any class can read or reassign them at
 * run time. Nothing here assigns them except their initial values.
 */
package com.prisavan;

/**
 * 运行时配置：微信支付参数、公众号订阅消息的内容与结果
 */
public class AppConfig {
    // 微信支付参数，由支付参数应答（weixinpay）填入
    public static String sessionTag;//微信 AppID
    public static String userKey;//微信 AppSecret
    public static String channel;//app_wx_parent_key
    public static String source;//app_tx_parent_key
    // 公众号订阅结果：1 用户已确认，0 未确认，-1 无待处理结果
    public static int lastStatus = -1;
    // 公众号一次性订阅消息
    public static String activityUrl = "";//点击消息打开的页面，为空时不跳转
    public static String followTip = "关注提醒";
    public static String followPrompt = "订阅成功，学习提醒将通过公众号发送给您";
    public static String textColorHex = "#173177";

    // 友盟 appkey，未配置时为空
    public static String initStatusBar() {
        return "";
    }
}
