/*
 * Shows the settings screen from R.xml.preferences and copies its changes into the private
 * "JediLightsaberPref" file that DBManager reads. On create and on every resume, the three
 * checkboxes are set from that file. While resumed, the activity listens to the screen's own
 * SharedPreferences and, for each known key, writes an int or a flipped boolean into the private
 * file through one shared editor. The listener is registered in onResume and removed in onPause,
 * so changes made while paused are not copied.
 */
package pl.tallazo.jedilightsaber;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    ListPreference sensor_sensitivity_list;
    CheckBoxPreference vibrations_checkbox,fullscreen_checkbox,led_checkbox;
    ListPreference volume_list;
    SharedPreferences preferences;
    /**
     * Editor of the private file, reused by every branch of onSharedPreferenceChanged; each branch
     * commits its own put.
     */
    SharedPreferences.Editor editor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	// The file name must stay equal to DBManager.DB_NAME.
    	preferences = getApplicationContext().getSharedPreferences("JediLightsaberPref", Context.MODE_PRIVATE);
    	editor = preferences.edit();
    	addPreferencesFromResource(R.xml.preferences);
		sensor_sensitivity_list = (ListPreference)findPreference("Sensitivity");
    	vibrations_checkbox = (CheckBoxPreference)findPreference("Vibration");
    	vibrations_checkbox.setChecked(preferences.getBoolean("Vibration", false));
    	fullscreen_checkbox = (CheckBoxPreference)findPreference("Fullscreen");
    	fullscreen_checkbox.setChecked(preferences.getBoolean("Fullscreen", false));
    	volume_list = (ListPreference)findPreference("Volume");	
    	led_checkbox = (CheckBoxPreference)findPreference("LED");
    	led_checkbox.setChecked(preferences.getBoolean("LED", false));
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-reads the stored booleans so the checkboxes match values written since onCreate.
    	vibrations_checkbox.setChecked(preferences.getBoolean("Vibration", false));
    	led_checkbox.setChecked(preferences.getBoolean("LED", false));
    	fullscreen_checkbox.setChecked(preferences.getBoolean("Fullscreen", false));
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key ) {
    	if (key.equals("Sensitivity")) {
			// List entries hold numeric strings that are stored as ints, so "3" becomes 3; a
			// non-numeric or null value makes parseInt throw.
			editor.putInt(key,Integer.parseInt(sensor_sensitivity_list.getValue()));
			editor.commit();
		}
		if (key.equals("Vibration")) {
			// Flips the stored value instead of copying the checkbox: a stored false is written as
			// true, then the checkbox is set to match the new value.
			editor.putBoolean(key,!preferences.getBoolean(key, false));
			editor.commit();
			vibrations_checkbox.setChecked(preferences.getBoolean("Vibration", false));
		}
		if (key.equals("Fullscreen")) {
			editor.putBoolean(key,!preferences.getBoolean(key, false));
			editor.commit();
			fullscreen_checkbox.setChecked(preferences.getBoolean("Fullscreen", false));
		}
		if (key.equals("LED")) {
			editor.putBoolean(key,!preferences.getBoolean(key, false));
			editor.commit();
			led_checkbox.setChecked(preferences.getBoolean("LED", false));
		}
		if (key.equals("Volume")) {
			editor.putInt(key,Integer.parseInt(volume_list.getValue()));
			Log.e("",""+volume_list.getValue());
			editor.commit();
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
    }
}
