/*
 * Adds nothing to FragmentActivity but a private tag holding the runtime simple class name.
 */
package com.rennoNix.app.ljbb.activitys.base;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	private String tag = getClass().getSimpleName();
}
