package com.selrifen.v5.commons;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Logs an object as its Gson JSON.
 */
public class LogUtil {

    public static void log(String tag, Object object) {
        Log.d(tag, new Gson().toJson(object));
    }
}
