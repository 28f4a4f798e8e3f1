// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing. The real pay call goes to
// Alipay's servers, which no run here may contact, so this one contacts nothing and always
// answers unpaid (resultStatus 4000) in Alipay's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
