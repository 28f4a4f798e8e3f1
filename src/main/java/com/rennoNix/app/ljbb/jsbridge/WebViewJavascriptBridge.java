/*
 * Sends a string, optionally with a callback that receives a string back.
 */
package com.rennoNix.app.ljbb.jsbridge;

public interface WebViewJavascriptBridge {
	void send(String data);
	
    void send(String data, CallBackFunction responseCallback);
}
