/*
 * Wraps one SharedPreferences file, named after the app's package and opened in private mode, with
 * typed getters and setters. Every put goes through a single Editor made at construction and is
 * committed synchronously before the call returns. Objects are stored as strings: putObject
 * Java-serializes a value and Base64-encodes the bytes, and getObject decodes and deserializes
 * them in reverse order.
 */
package com.nd.update.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SharedPrefsStore {

	/**
	 * Both fields are built when the instance is created, so the app Context must already be
	 * available at that point.
	 */
	public SharedPreferences prefs = AppContextHolder.getContext().getSharedPreferences(AppContextHolder.getContext().getPackageName(), Context.MODE_PRIVATE);
	public SharedPreferences.Editor editor = prefs.edit();

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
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

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value).commit();
	}

	public Object getObject(String key, Object defaultValue) {
		// A missing key and an empty stored value both return defaultValue before any decoding is
		// tried.
		String objectVal = getString(key, "");
		if (TextUtils.isEmpty(objectVal)) {
			return defaultValue;
		}
		byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(buffer);
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void putObject(String key, Object value) {
		// Only Serializable values are accepted; anything else fails with a RuntimeException
		// before any stream is opened.
		if (!(value instanceof Serializable)) {
			throw new RuntimeException("请将object所在的类实现Serializable接口");
		}
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			putString(key, objectVal);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
