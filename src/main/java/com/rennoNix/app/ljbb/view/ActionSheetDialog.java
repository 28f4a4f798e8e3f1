/*
 * Builds a dialog in code that is anchored to the bottom of the screen. builder() makes the
 * window, a column for the items and a cancel row; addSheetItem queues items; show() turns the
 * queued items into rows and then shows the dialog. builder() must run before setCancelable,
 * setCanceledOnTouchOutside, setSheetItems or show, because they use the dialog and itemsLayout it
 * creates. completeType links the item click handlers to the single dismiss listener: show resets
 * it to 0, an item click sets it to 1, and each dismissal reports its current value.
 */
package com.rennoNix.app.ljbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of items at the bottom of the screen with a "取消" button under them.
 * OnDialogCancelListener.onComplete gets 1 when the sheet closed after an item was picked and 0
 * when it was cancelled ("取消", back or a touch outside).
 */
public class ActionSheetDialog {

    /**
     * which is 1-based, so the first added item passes 1.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public interface OnDialogCancelListener {
        void onComplete(int type);
    }

    /**
     * Each constant holds a hex color string that setSheetItems parses with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    private final List<SheetItem> sheetItems = new ArrayList<>();
    private OnDialogCancelListener cancelListener;
    // what onComplete will be told when the dialog is dismissed
    private int completeType = 0;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // dp(8) is both the padding around the sheet and the gap above the cancel row.
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = newItemView("取消", Color.BLACK);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = pad;
        root.addView(cancel, cancelParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() still ends in the dismiss listener, and completeType stays 0, so the
                // listener is told the sheet was cancelled.
                dialog.cancel();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a transparent window background and full width, the sheet sits on the bottom edge,
        // and the 8dp root padding is its only inset.
        window.setGravity(Gravity.BOTTOM | Gravity.START);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs on every close, whatever caused it, so the listener gets one onComplete for each
        // dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onComplete(completeType);
                }
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setOnDialogCancelListener(OnDialogCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /**
     * (Re)builds one view per item, so items added after show() appear.
     */
    public void setSheetItems() {
        // Clearing first means that calling this again replaces the rows instead of adding
        // duplicates.
        itemsLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            // Counts from 1: with items A and B, B's listener gets 2.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            // A 1 px divider goes between rows but not above the first one, so n items get n - 1
            // dividers.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                itemsLayout.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = newItemView(item.name, Color.parseColor(item.color.color));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's listener runs first. completeType is set before dismiss, so the
                    // dismiss listener reports 1.
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                    completeType = 1;
                    dialog.dismiss();
                }
            });
            itemsLayout.addView(tv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void show() {
        // Reset so that a sheet shown again after an earlier pick reports 0 unless another item is
        // picked.
        completeType = 0;
        setSheetItems();
        dialog.show();
    }

    private TextView newItemView(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(17);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 48dp at density 1.33 is 63.84, plus 0.5 is 64.34, cast to
        // 64.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
