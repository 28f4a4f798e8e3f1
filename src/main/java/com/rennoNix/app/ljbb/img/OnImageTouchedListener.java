/*
 * Listener contract with one method that takes no arguments and returns nothing; implementers
 * supply the reaction.
 */
package com.rennoNix.app.ljbb.img;

public interface OnImageTouchedListener {

    public void onImageTouched();

}
