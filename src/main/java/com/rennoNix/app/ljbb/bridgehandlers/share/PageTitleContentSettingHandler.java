/*
 * Bridge handler that hands the call's title and text values to MainActivity.setTitleContent and
 * then reports RESULT_SUCCESS with no data; the context must be a MainActivity, or the cast throws
 * before any result is sent.
 */
package com.rennoNix.app.ljbb.bridgehandlers.share;

import android.content.Context;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;

import java.util.Map;

public class PageTitleContentSettingHandler extends BaseBridgeHander {

    private static PageTitleContentSettingHandler instance = null;

    private PageTitleContentSettingHandler(Context context)
    {
        super(context);
    }

    /**
     * Passing mustRecreate as true always replaces the shared instance with one bound to the new
     * context.
     */
    public static PageTitleContentSettingHandler getInstance(Context context, boolean mustRecreate) {

        if(instance == null || mustRecreate) {
            synchronized (PageTitleContentSettingHandler.class){
                if(instance == null || mustRecreate) {
                    instance = new PageTitleContentSettingHandler(context);
                }
            }
        }

        return instance;
    }

    /**
     * A missing key reaches setTitleContent as null, since nothing is checked here.
     */
    @Override
    public void handler(Map<String, String> params) {


            ((MainActivity)context).setTitleContent(params.get("title"), params.get("text"));

            returnResultMsg(RESULT_SUCCESS, null);
    }
}
