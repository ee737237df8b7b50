/*
 * Wraps the private SharedPreferences file "JediLightsaberPref" with typed save and get calls;
 * each save puts one key and commits synchronously, returning whether the write succeeded, and
 * each get returns 0, 0.0f or false for an absent key.
 */
package pl.tallazo.jedilightsaber;

import android.content.Context;
import android.content.SharedPreferences;

public class DBManager {
	private SharedPreferences mDB;
	private SharedPreferences.Editor mDBEditor;
	
	private static final String DB_NAME = "JediLightsaberPref";

	public DBManager(Context ctx) {
		mDB = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		// Created once and reused by every save call.
		mDBEditor = mDB.edit();
	}
	
	public boolean save_int(String item_name, int item_value) {
		mDBEditor.putInt(item_name, item_value);
		return mDBEditor.commit();
	}
	
	public int get_int(String item_name) {
		return mDB.getInt(item_name, 0);
	}
	
	public boolean save_float(String item_name, float item_value) {
		mDBEditor.putFloat(item_name, item_value);
		return mDBEditor.commit();
	}
	
	public float get_float(String item_name) {
		return mDB.getFloat(item_name, 0.0f);
	}
	
	/**
	 * A null item_value throws when unboxed for putBoolean.
	 */
	public boolean save_bool(String item_name, Boolean item_value) {
		mDBEditor.putBoolean(item_name, item_value);
		return mDBEditor.commit();
	}
	
	public Boolean get_bool(String item_name) {
		return mDB.getBoolean(item_name, false);
	}
}
