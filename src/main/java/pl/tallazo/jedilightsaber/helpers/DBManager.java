/*
 * Stores and reads int, float and boolean settings in one private SharedPreferences file, through
 * a single editor made in the constructor. Each save commits at once and returns whether the write
 * succeeded.
 */
package pl.tallazo.jedilightsaber.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class DBManager {

  private static final String DB_NAME = "JediLightsaberPref";

  private SharedPreferences mDB;

  private SharedPreferences.Editor mDBEditor;

  public DBManager (Context context) {
    mDB = context.getSharedPreferences (DB_NAME, Context.MODE_PRIVATE);
    mDBEditor = mDB.edit ();
  }

  public boolean saveInt (String itemName, int itemValue) {
    mDBEditor.putInt (itemName, itemValue);
    return mDBEditor.commit ();
  }

  /**
   * A missing key reads as 0 here, 0 in getFloat and false in getBool, so callers can't tell an
   * unset value from a stored default.
   */
  public int getInt (String itemName) {
    return mDB.getInt (itemName, 0);
  }

  public boolean saveFloat (String itemName, float itemValue) {
    mDBEditor.putFloat (itemName, itemValue);
    return mDBEditor.commit ();
  }

  public float getFloat (String itemName) {
    return mDB.getFloat (itemName, 0);
  }

  public boolean saveBool (String itemName, Boolean itemValue) {
    mDBEditor.putBoolean (itemName, itemValue);
    return mDBEditor.commit ();
  }

  public Boolean getBool (String itemName) {
    return mDB.getBoolean (itemName, false);
  }
}
