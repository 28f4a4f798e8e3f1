/*
 * Finds views inside one inflated dialog layout by id; each call searches again, with no caching.
 */
package com.rennoNix.app.ljbb.view.nicedialog;

import android.view.View;
import android.widget.TextView;

/** The views of a dialog's layout, found by id. */
public class ViewHolder {

    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        return convertView.findViewById(viewId);
    }

    /**
     * The id must belong to a TextView or a subclass of it; any other view makes the cast throw
     * ClassCastException.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
