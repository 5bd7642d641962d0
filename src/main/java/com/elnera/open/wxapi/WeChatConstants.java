/*
 * Holds the third-party login settings for WeChat as static strings. The constructor reads
 * thirdlogin.properties through PropertiesUtil and overwrites all four fields, so it must run
 * before any of them is read; a missing key leaves its field null.
 */
package com.elnera.open.wxapi;

import android.content.Context;

import com.elnera.sdk.util.PropertiesUtil;

import java.util.Properties;

public class WeChatConstants {
    public static String APP_ID;
    //应用密钥AppSecret
    public static String APP_SECRET;
    //用于应用调用接口的作用域
    public static String SCOPE;
    public static String STATE;

    public WeChatConstants(Context context) {
        Properties thirdloginProperties= PropertiesUtil.getProperties(context,"thirdlogin.properties");
        APP_ID =thirdloginProperties.getProperty("WX_APP_ID");
        APP_SECRET = thirdloginProperties.getProperty("WX_APP_SECRET");
        SCOPE = thirdloginProperties.getProperty("WX_SCOPE");
        STATE = thirdloginProperties.getProperty("WX_STATE");
    }
}
