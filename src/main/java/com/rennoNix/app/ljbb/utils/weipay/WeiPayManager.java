package com.rennoNix.app.ljbb.utils.weipay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 属性：<br>
 * 1、IWXAPI：部分公开的微信API接口<br>
 * 
 * <p>
 * 公开方法：<br>
 * 1、getInstance：获取微信支付单例。<br>
 * 2、checkCanUse：检查微信客户端是否可用。<br>
 * </p>
 */
public class WeiPayManager {
    private Context context; /*上下文*/
    private PayReq req;
    Map<String,String> resultunifiedorder;
    StringBuffer sb;
    private final String TAG = "MicroMsg.SDKSample.PayActivity";
    
    /** 微信支付单例 */
    private static WeiPayManager instance = null;
    /** 微信支付API接口 */
    private IWXAPI msgApi = null;
    
    /**
     * 私有函数。避免对象被外部实例化造成无法管理问题。
     * 调用WXAPIFactory.createWXAPI()实例化微信支付API接口。
     * @param context {@link #context}
     */
    private WeiPayManager(Context context) {
        // The application's context: the singleton outlives the screen that first asks for it.
        this.context = context.getApplicationContext();
        // The API object is created once per instance with a null app id.
        msgApi = WXAPIFactory.createWXAPI(this.context, null);
    }   
    
    /**
     * 公有函数。外部根据此函数获取该类对象，若实例对象{@link #instance}不存在，则实例化该对象。
     * @param context {@link #context}
     * @return 微信支付单例。
     */
    public static WeiPayManager getInstance(Context context){
        // Only the first call's Context is used; later calls ignore their argument.
        if(instance==null) {
            instance = new WeiPayManager(context);
        }
        return instance;
    }    

    // 已安装的微信客户端支持的API版本是否足够
    public boolean checkCanUse(){
        int wxSdkVersion = msgApi.getWXAppSupportAPI();
        // True only when the installed client reports an API level that supports pay.
        return wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
