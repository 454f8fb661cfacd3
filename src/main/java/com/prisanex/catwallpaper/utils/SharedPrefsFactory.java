/*
 * A single lazily created instance wraps one private SharedPreferences file and reads and writes
 * it through a generic get and put that branch on type. initConfig must be called with a Context
 * before get, put or clear, which otherwise throw a RuntimeException. Every caller shares this
 * instance and its preferences.
 */
package com.prisanex.catwallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class SharedPrefsFactory {

    private static final String PREFS_NAME = "catcamera";
    private SharedPreferences mSharedPreferences;

    private static SharedPrefsFactory mInstance;

    public static SharedPrefsFactory getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPrefsFactory();
        }

        return mInstance;
    }

    private SharedPrefsFactory() {

    }

    /**
     * Calling this again replaces the held preferences handle with a newly fetched one for the
     * same file name.
     */
    public void initConfig(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void clear() {
        if (mSharedPreferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        mSharedPreferences.edit().clear().apply();
    }

    public boolean contain(String key) {
        return mSharedPreferences.contains(key);
    }

    /**
     * The getter is chosen by the exact class passed. A missing key yields that type's default (an
     * empty string, false or zero), and any class other than the five listed returns null.
     */
    public <T> T get(String key, Class<T> cl) {
        if (mSharedPreferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        if (cl == String.class) {
            return (T) mSharedPreferences.getString(key, "");
        } else if (cl == Boolean.class) {
            return (T) Boolean.valueOf(mSharedPreferences.getBoolean(key, false));
        } else if (cl == Float.class) {
            return (T) Float.valueOf(mSharedPreferences.getFloat(key, 0f));
        } else if (cl == Integer.class) {
            return (T) Integer.valueOf(mSharedPreferences.getInt(key, 0));
        } else if (cl == Long.class) {
            return (T) Long.valueOf(mSharedPreferences.getLong(key, 0L));
        }

        return null;
    }

    /**
     * The setter is chosen by the runtime type of data. A null or any other type writes nothing,
     * but the empty edit is still applied. apply makes the value visible to get at once and saves
     * it to disk later.
     */
    public <T> void put(String key, T data) {
        if (mSharedPreferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }

        editor.apply();
    }
}
