package com.rennoNix.app.ljbb.utils.weipay;

/**
 * 应用程序相关的常量.
 *
 */
public class Constants {
    /** The APP_ID that weixin distribute to us  */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
}
