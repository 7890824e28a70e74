/*
 * Wraps one private SharedPreferences file, chosen by name, with string and boolean get, put and
 * remove.
 */
package com.selrovan.pay.api.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付SDK的配置存取类，保存在指定名称的 SharedPreferences 中
 */
public class PreferencesHelper {

    private SharedPreferences preferences;

    public PreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // commit writes synchronously on the calling thread; each put is its own edit, so two puts
        // are two writes.
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        // Returns defValue when the key is missing; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
