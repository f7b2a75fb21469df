/*
 * Stores Serializable objects in SharedPreferences as Base64 text of their Java serialization and
 * reads them back the same way, so a key must be written and read through putObject and getObject
 * as a pair. Writes use commit, so they are on disk when the call returns.
 */
package com.jalnodex.cdzmerchant.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values are kept serialized in named SharedPreferences files; null removes the key.
 */
public class PreferencesUtils {

    public static Object getObject(Context context, String fileName, String key) {
        String value = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT))).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Stored text that cannot be decoded or deserialized reads as null, like a missing
            // key.
            return null;
        }
    }

    public static void putObject(Context context, String fileName, String key, Serializable value) {
        String text = null;
        if (value != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                text = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                // A value that cannot be serialized leaves text null, so the key is removed rather
                // than left holding the old value.
                e.printStackTrace();
            }
        }
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, text).commit();
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
