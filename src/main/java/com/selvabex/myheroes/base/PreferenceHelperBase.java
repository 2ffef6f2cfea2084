/*
 * Wraps one private SharedPreferences file, opened once in the constructor through the application
 * object, with typed getters and overloaded setPreference writers. Every write commits
 * synchronously and ignores the result of commit. Doubles have no native SharedPreferences type,
 * so they are stored as their raw 64-bit pattern in a long entry and decoded back on read.
 */
package com.selvabex.myheroes.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.selvabex.myheroes.HeroesApp;

public class PreferenceHelperBase {

	private SharedPreferences mPrefs;
	private String mPrefFileName;
	
	public PreferenceHelperBase(String prefFileName) {
		mPrefFileName = prefFileName;
		mPrefs = HeroesApp.get().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
	}
	
	public String getPrefFileName() {
		return mPrefFileName;
	}
	
	public void registerOnSharedPreferenceChange(OnSharedPreferenceChangeListener listener) {
		mPrefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChange(OnSharedPreferenceChangeListener listener) {
		mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Reading a key that was stored as a different type throws ClassCastException, so each key
	 * must keep one type across all reads and writes.
	 */
	public boolean getBooleanPreference(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}
	
	public void setPreference(String pref, boolean value) {
		mPrefs.edit().putBoolean(pref, value).commit();
	}

	public int getIntPreference(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}
	
	/**
	 * The overload is chosen by the argument's static type: an int literal stores an int, and a
	 * later getLongPreference on that key throws.
	 */
	public void setPreference(String pref, int value) {
		mPrefs.edit().putInt(pref, value).commit();
	}

	public long getLongPreference(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}
	
	public void setPreference(String pref, long value) {
		mPrefs.edit().putLong(pref, value).commit();
	}
	
	/**
	 * defValue is taken as raw bits, not as a number: 0 decodes to 0.0, but passing 1 gives about
	 * 4.9E-324, not 1.0.
	 */
	public double getDoublePreference(String key, long defValue) {
		long temp = mPrefs.getLong(key, defValue);
		return Double.longBitsToDouble(temp);
	}

	public void setPreference(String pref, double value) {
		long temp = Double.doubleToRawLongBits(value);
		mPrefs.edit().putLong(pref, temp).commit();
	}	
	
	public String getStringPreference(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}
	
	public void setPreference(String pref, String value) {
		mPrefs.edit().putString(pref, value).commit();
	}

	public void clearAllPreference() {
    	// Clears only the entries of this helper's file; other preference files are untouched.
    	mPrefs.edit().clear().commit();
    }
}
