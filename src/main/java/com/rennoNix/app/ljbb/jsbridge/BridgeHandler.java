package com.rennoNix.app.ljbb.jsbridge;

/**
 * 与JS交互的回调
 */
public interface BridgeHandler {
    /**
     * @param data
     * @param function  callback，用来告诉javascript，Java这边收到数据并处理完了
     */
	void handler(String data, CallBackFunction function);
	
	/**
	 * 释放资源
	 */
	void destroyHandler();
}
