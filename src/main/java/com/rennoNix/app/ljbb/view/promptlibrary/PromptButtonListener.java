/*
 * Listener whose single method receives the PromptButton that was clicked.
 */
package com.rennoNix.app.ljbb.view.promptlibrary;

public interface PromptButtonListener {

    public void onClick(PromptButton button);

}
