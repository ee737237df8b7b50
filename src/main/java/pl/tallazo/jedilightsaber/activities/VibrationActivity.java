/*
 * Declares an activity with no behavior beyond the base Activity class.
 */
package pl.tallazo.jedilightsaber.activities;

import android.app.Activity;

public class VibrationActivity extends Activity
{
}
