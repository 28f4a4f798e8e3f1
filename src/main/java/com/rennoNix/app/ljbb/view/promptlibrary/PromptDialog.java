package com.rennoNix.app.ljbb.view.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading prompt laid over the activity's content (not a window of its own), so the activity's
 * back key reaches onBackPressed while it shows.
 */
public class PromptDialog {

    private final Activity activity;
    private final Builder builder = new Builder();
    private FrameLayout overlay;
    private TextView textTv;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    public void showLoading(String text) {
        if (overlay == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(builder.round * density);
            box.setBackground(bg);
            box.addView(new ProgressBar(activity));
            textTv = new TextView(activity);
            textTv.setTextColor(Color.WHITE);
            box.addView(textTv);
            overlay = new FrameLayout(activity);
            overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Not touchable: the overlay takes the touches, so the screen under it can't be used.
        overlay.setClickable(!builder.touchAble);
        textTv.setText(text);
        if (overlay.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /** Closes a showing prompt and returns false; returns true when nothing is showing. */
    public boolean onBackPressed() {
        if (overlay != null && overlay.getParent() != null) {
            dismiss();
            return false;
        }
        return true;
    }

    public static class Builder {
        private boolean touchAble;
        private float round;

        /** Whether the screen under a showing prompt still takes touches. */
        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        /** Corner radius of the prompt box, in dp. */
        public Builder round(float round) {
            this.round = round;
            return this;
        }
    }
}
