/*
 * Single-method callback that receives one string; the bridge handlers use it to reply.
 */
package com.rennoNix.app.ljbb.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
