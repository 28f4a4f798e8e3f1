/*
 * Application subclass that runs once per process: it publishes itself through static fields, then
 * starts the JPush, Baidu statistics and Baidu map SDKs. Other code reaches the app context
 * through getInstance or applicationContext.
 */
package com.rennoNix.app.ljbb;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;

public class SysInfo extends Application {
    public static SysInfo  instance           = null;
    public static Context  applicationContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set before any SDK starts, so code reached during startup can already
        // read them.
        instance = this;
        applicationContext = this;
        //设置日志开关,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //初始化百度移动统计
        StatService.start(this);
        StatService.setDebugOn(true);
        //初始化百度地图sdk
        SDKInitializer.initialize(getApplicationContext());

    }

    /**
     * 单例模式中获取唯一的SysInfo实例
     */
    public static SysInfo getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

}
