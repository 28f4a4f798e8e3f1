package com.rennoNix.app.ljbb.utils.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs the Alipay pay call off the UI thread and answers the given handler:
 * what 1 with the result text in obj, what -1 when the call fails.
 */
public class AliPayManager {

    private Context context;
    private Handler handler;

    private AliPayManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    // A new manager per call, so the handler passed in each time is the one answered.
    public static AliPayManager getInstance(Context context, Handler handler) {
        return new AliPayManager(context, handler);
    }

    public void pay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    // PayTask needs the activity that opens Alipay's pay screen.
                    msg.obj = new PayTask((Activity) context).pay(payInfo, true);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
