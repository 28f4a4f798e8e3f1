/*
 * Wraps an Android PopupWindow. The nested builder collects the settings and applies them only in
 * create(). The builder's fields start as false and null, so a focusable or outside-touch flag
 * that is never set stays off. Once created, the wrapper only shows the popup below an anchor and
 * dismisses it.
 */
package com.rennoNix.app.ljbb.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A PopupWindow made by a builder, sized to its content. */
public class CustomPopWindow {

    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Returns itself, so a caller can chain create().showAsDropDown(...) and keep the handle for
     * dismiss.
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private boolean focusable;
        private boolean outsideTouchable;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * Each call makes a new PopupWindow from the builder's values at that moment.
         */
        public CustomPopWindow create() {
            // PopupWindow(Context) keeps the theme's popup background, which outside touches need.
            PopupWindow popupWindow = new PopupWindow(context);
            popupWindow.setContentView(view);
            // Both sides wrap the content, so the popup takes the size its content view measures
            // to.
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(focusable);
            popupWindow.setOutsideTouchable(outsideTouchable);
            return new CustomPopWindow(popupWindow);
        }
    }
}
