package com.rennoNix.app.ljbb.activitys;

/**
 * Shows a pushed page over the running main screen; MainActivity leaves hasMainActivity alone for it.
 */
public class PushInfoActivity extends MainActivity {
}
