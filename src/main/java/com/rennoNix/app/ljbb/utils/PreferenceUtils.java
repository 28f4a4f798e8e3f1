/*
 * Static wrappers around the default SharedPreferences, read and written by key. Every method
 * fills the shared static mPreferences from the first Context it is given and reuses it after
 * that, so later Context arguments are ignored. Writes use commit, which saves synchronously on
 * the calling thread.
 */
package com.rennoNix.app.ljbb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 工具类
 * 
 */
public class PreferenceUtils {
    public static final String KEY_JPUSH_REGISTID = "LOGINSTATE";

    public static SharedPreferences mPreferences = null;

    /**
     * 获取保存的数值
     * 
     * @param context
     * @param Key
     * @return
     */
    public static String getStringInfo(Context context, String Key) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A missing key yields an empty string, not null.
        return mPreferences.getString(Key, "");
    }

    /**
     * 获取保存的数值
     * 
     * @param context
     * @param Key
     * @param defaultValue 当没有保存该值时,使用默认值
     * @return
     */
    public static String getStringInfo(Context context, String Key, String defaultValue) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences.getString(Key, defaultValue);
    }
    
    /**
     * defaultValue is unboxed for getBoolean, so passing a null Boolean throws
     * NullPointerException.
     */
    public static boolean getBooleanValue(Context context, String key,Boolean defaultValue){
        if(mPreferences == null){
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 保存数值，如果没有就创建一个
     *
     */
    public static void setValue(Context context, String Key, String Values) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor Editor = mPreferences.edit();
        Editor.putString(Key, Values);
        // The boolean result of commit is ignored, so a failed save goes unnoticed.
        Editor.commit();
    }
    
    public static void setBooleanValue(Context context, String Key, Boolean Values) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A null Values is stored as false; the key is not removed.
        Boolean b = Values == null ? false : Values;
        SharedPreferences.Editor Editor = mPreferences.edit();
        Editor.putBoolean(Key, b);
        Editor.commit();
    }

    /**
     * 删除数值
     *
     */
    public static void removeValue(Context context, String Key) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor Editor = mPreferences.edit();
        // Removing an absent key changes nothing, but a commit still runs.
        Editor.remove(Key);
        Editor.commit();
    }
}
