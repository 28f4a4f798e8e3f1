/*
 * The concrete dialog type, with only a factory that starts a setter chain.
 */
package com.rennoNix.app.ljbb.view.nicedialog;

public class NiceDialog extends BaseNiceDialog {

    public static NiceDialog init() {
        return new NiceDialog();
    }
}
