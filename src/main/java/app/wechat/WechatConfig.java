package app.wechat;

/**
 * 微信的配置类
 */
public class WechatConfig {
    //APP_ID替换为你的应用从官方网站申请到的合法appId
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
