/*
 * Wraps one SharedPreferences file. The typed getters read straight from it, and every put or
 * remove writes through one shared Editor and commits before returning. putObject stores any
 * Serializable value as Base64 text of its Java serialization under a string key. getObject
 * reverses that, and returns the given default when the key is missing, empty or can't be read
 * back.
 */
package com.nd.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.base.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PrefsHelper {
    public SharedPreferences prefs;
    /**
     * The Editor is public and reused for all writes, so changes staged on it directly are written
     * by the next put or remove, since commit saves everything pending.
     */
    public SharedPreferences.Editor editor;

    public PrefsHelper(String prefsName) {
        // A null or empty name falls back to the app's package name as the file name, opened in
        // private mode.
        prefsName = TextUtils.isEmpty(prefsName) ? AppContext.getContext().getPackageName() : prefsName;
        prefs = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes on the calling thread and blocks until the file is saved. Its success flag
        // is discarded.
        editor.putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }

    public void remove(String key) {
        editor.remove(key).commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putObject(String key, Object object) {
        // Null is not an instance of Serializable, so storing null also throws here.
        if (!(object instanceof Serializable)) {
            throw new RuntimeException("请将object所在的类实现Serializable接口");
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            String objectBase64 = new String(Base64.encode(
                    byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            // The Base64 text goes through putString, so it is committed like any other string
            // value.
            putString(key, objectBase64);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                objectOutputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Object getObject(String key, Object defaultObj) {
        // A missing key and an empty stored string both come back as "", which returns defaultObj
        // without decoding.
        String objectBase64 = getString(key, "");
        if (TextUtils.isEmpty(objectBase64))
            return defaultObj;

        byte[] base64 = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);

        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(base64);
            ois = new ObjectInputStream(bais);
            // The caller must cast the result. A stream that can't be deserialized, for example
            // after the stored class's serialVersionUID changed, throws, is logged, and falls
            // through to defaultObj.
            return ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // ois stays null when the stored data is not a serialized stream
                if (ois != null) {
                    ois.close();
                }
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return defaultObj;
    }

}
