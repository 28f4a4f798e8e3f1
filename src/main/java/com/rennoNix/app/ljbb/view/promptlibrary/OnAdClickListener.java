/*
 * Listener with one method that takes no arguments and returns nothing.
 */
package com.rennoNix.app.ljbb.view.promptlibrary;

public interface OnAdClickListener {

    public void onAdClick();

}
