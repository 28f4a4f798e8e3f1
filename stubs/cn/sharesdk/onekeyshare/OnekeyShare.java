// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): not served here.
// show() opens a plain chooser dialog: "分享" hands title, text, url and image to Android's own
// share sheet (an image path goes as the stream, an image url after the page url in the text), each
// custom logo runs its listener, "取消" (or backing out) cancels.
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title;
    private String url;
    private String text;
    private String imagePath;
    private String imageUrl;
    private PlatformActionListener callback;
    private final List<Bitmap> logos = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<View.OnClickListener> logoListeners = new ArrayList<>();

    // No platform logs in here: nothing to switch off.
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The share sheet has no link for the title: the page url goes in the text.
    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logos.add(logo);
        labels.add(label);
        logoListeners.add(listener);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(item(context, "分享", null, v -> {
            dialog.dismiss();
            share(context);
        }));
        for (int i = 0; i < labels.size(); i++) {
            final View.OnClickListener listener = logoListeners.get(i);
            content.addView(item(context, labels.get(i), logos.get(i), v -> {
                listener.onClick(v);
                dialog.dismiss();
            }));
        }
        content.addView(item(context, "取消", null, v -> dialog.cancel()));
        dialog.setOnCancelListener(d -> callback.onCancel(null, 0));
        dialog.setContentView(content);
        dialog.show();
    }

    private TextView item(Context context, String label, Bitmap logo, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setPadding(48, 32, 48, 32);
        if (logo != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), logo), null, null);
        }
        view.setOnClickListener(listener);
        return view;
    }

    // Android's share sheet: subject is the title, the text is followed by the url and the image url;
    // an image file goes as the stream.
    private void share(Context context) {
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        for (String link : new String[] {url, imageUrl}) {
            if (link != null && !link.isEmpty()) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(link);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (imagePath != null && !imagePath.isEmpty()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            callback.onError(null, 0, e);
            return;
        }
        callback.onComplete(null, 0, new HashMap<String, Object>());
    }
}
