/*
 * Contract for native code sending a string to the page, with a callback.
 */
package com.rennoNix.app.ljbb.bridgerequester;

import com.rennoNix.app.ljbb.jsbridge.CallBackFunction;

public interface JsRequester {

    public void call(String params, CallBackFunction callBackFunction);

}
