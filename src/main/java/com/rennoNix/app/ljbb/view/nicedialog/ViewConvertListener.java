package com.rennoNix.app.ljbb.view.nicedialog;

/** Binds the dialog's inflated layout. */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
