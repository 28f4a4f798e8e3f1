/*
 * Turns a JSON string from the bridge into a flat string map, passes it to the subclass's
 * handler(Map), and later replies through a stored callback. handler(String, CallBackFunction)
 * saves the callback in the shared field function before parsing, so returnResultMsg only reaches
 * a caller after such a call. The reply is a JSON object whose code field holds the result code,
 * plus the non-null extra entries. If parsing fails, the callback gets a plain error string and
 * handler(Map) is not called.
 */
package com.rennoNix.app.ljbb.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBridgeHander implements BridgeHandler{

    protected Context context;
    
    /**
     * Overwritten on every handler call, so a later reply goes to the most recent caller.
     */
    protected CallBackFunction function;
    
    // '0'成功, 其它失败
    public static final int RESULT_SUCCESS = 0;
    
    
    protected BaseBridgeHander(Context context){
        this.context = context;
    }
    

    /**
     * 处理js发送过来的数据
     * @param params 包含key、value的map集合
     */
    public abstract void handler(Map<String, String> params);
    
    /**
     * 释放资源
     */
    @Override
    public void destroyHandler(){
        
    }
    
    @Override
    public void handler(String data, CallBackFunction function) {

        this.function = function;
        Map<String, String> params = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keysIt = jsonObject.keys();
            while (keysIt.hasNext()) {
                String turnKey = keysIt.next();
                // Empty keys are skipped, and each value is read with getString, so numbers or
                // nested objects arrive as text.
                if(!TextUtils.isEmpty(turnKey)){
                    params.put(turnKey, jsonObject.getString(turnKey));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This reply is plain text, not the JSON shape that returnResultMsg builds.
            function.onCallBack("json解析出错" + "  data:" + data);
            return;
        }
        handler(params);
       
    }
    
    /**
     * 传递给js数据的结构  '{code：0, ...}'
     * @param resultCode 错误码,'0'成功, 其它失败
     * @param resultInfos 返回给js的数据
     */
    public void returnResultMsg(Integer resultCode, Map<String, Object> resultInfos){

        // Without a prior handler call there is no callback, and the result is dropped.
        if(function!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", resultCode);  
                
                if(resultInfos != null && resultInfos.size() != 0){
                    Iterator<String> keyIt = resultInfos.keySet().iterator();
                    while (keyIt.hasNext()){
                        String key = keyIt.next();
                        if(TextUtils.isEmpty(key)){
                            continue;
                        }
                        Object value = resultInfos.get(key);
                        
                        // Null values and empty keys are left out; with code 0 and {"id": null},
                        // the reply is {"code":0}.
                        if(value != null){
                            jsonObject.put(key, value);
                        }
                    }
                }
                
                function.onCallBack(jsonObject.toString());
            }catch (JSONException e) {
                e.printStackTrace();
                // 如果执行到这一步,说明开发中一定出现问题了.
                function.onCallBack("{\"code\":-1}");
            }
        }
    }
}
