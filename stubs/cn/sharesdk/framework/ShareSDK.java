// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): not served here. Sharing goes through
// Android's own share sheet (see OnekeyShare), so there is nothing to initialize.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
