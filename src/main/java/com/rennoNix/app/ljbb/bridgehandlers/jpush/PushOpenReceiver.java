package com.rennoNix.app.ljbb.bridgehandlers.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.activitys.PushInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the page of a tapped push notification: the "url" of the push's extras JSON goes to
 * PushInfoActivity over a running main screen, else to MainActivity.
 */
public class PushOpenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = null;
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(extras)) {
            try {
                url = new JSONObject(extras).optString("url", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent open = new Intent(context, MainActivity.hasMainActivity ? PushInfoActivity.class : MainActivity.class);
        open.putExtra("url", url);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
