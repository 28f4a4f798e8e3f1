/*
 * A DialogFragment whose setters store layout, size, dim and animation options, which are applied
 * later in the fragment's lifecycle. onCreate drops the title. onCreateView inflates layoutId,
 * wraps it in a ViewHolder and passes it to the convert listener together with this dialog.
 * onStart then sizes and places the dialog window from the stored fields. The setters return this
 * for chaining and only take effect if they are called before the lifecycle method that reads them
 * runs.
 */
package com.rennoNix.app.ljbb.view.nicedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the given layout and hands its views to a ViewConvertListener. Width and
 * margin are in dp; with no width the dialog fills the screen less the margin on each side.
 */
public abstract class BaseNiceDialog extends DialogFragment {

    private int layoutId;
    private ViewConvertListener convertListener;
    private int width;
    private int margin;
    /**
     * 0.5 dims the screen behind the dialog by half; 0 leaves it undimmed and 1 makes it fully
     * dark.
     */
    private float dimAmount = 0.5f;
    private boolean showBottom;
    /**
     * A window animation style resource id; 0 keeps the window's default animation.
     */
    private int animStyle;

    public BaseNiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public BaseNiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public BaseNiceDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseNiceDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    /** False: neither back nor a touch outside closes the dialog. */
    public BaseNiceDialog setOutCancel(boolean outCancel) {
        setCancelable(outCancel);
        return this;
    }

    public BaseNiceDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // The tag is the current time in milliseconds, so callers don't know it and can't use it
        // to find the dialog later.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme but drops its title bar.
        setStyle(STYLE_NO_TITLE, 0);
        if (convertListener == null) {
            // Re-created by the system: layout and listener are gone, so the dialog goes too.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (convertListener == null) {
            // Returns no view in the re-created case, matching the dismiss in onCreate.
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        // The listener runs before the view is attached, so it can fill in texts and set click
        // handlers; it gets the dialog so that a handler can dismiss it.
        convertListener.convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // then skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background lets the inflated layout draw its own shape and corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        if (showBottom) {
            params.gravity = Gravity.BOTTOM;
        }
        // A set width wins over the margin. Width 300 at density 2 gives a 600 px window; width 0
        // with margin 20 on a 1080 px screen gives 1080 - 2 * 40 = 1000 px.
        params.width = width > 0 ? dp(width)
                : getResources().getDisplayMetrics().widthPixels - 2 * dp(margin);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (animStyle != 0) {
            params.windowAnimations = animStyle;
        }
        window.setAttributes(params);
    }

    /**
     * applyDimension returns a float that the cast truncates: 15dp at density 1.5 is 22.5, so 22
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
