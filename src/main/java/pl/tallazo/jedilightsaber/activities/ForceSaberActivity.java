/*
 * Base activity for the saber screens; it repaints a shared background on every resume. Subclasses
 * inflate their layout and assign saberRootLayout in onCreate. onResume then reads the stored
 * "Background" number through a new DBManager and sets the matching drawable on that view. Because
 * this runs on every resume, a choice saved on another screen shows as soon as the user returns.
 */
package pl.tallazo.jedilightsaber.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class ForceSaberActivity extends Activity {
    /**
     * The subclass must assign this before onResume; until then it is null, and
     * setCurrentBackground dereferences it.
     */
    protected View saberRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setCurrentBackground();
    }


    private void setCurrentBackground() {
        DBManager dbManager = new DBManager(getApplicationContext());
        int backgroundNumber = dbManager.getInt("Background");


        // Numbers 1 to 16 select the drawable with the same suffix, e.g. 7 gives background_7.
        switch (backgroundNumber) {
            case 1:
                saberRootLayout.setBackgroundResource(R.drawable.background_1);
                break;

            case 2:
                saberRootLayout.setBackgroundResource(R.drawable.background_2);
                break;

            case 3:
                saberRootLayout.setBackgroundResource(R.drawable.background_3);
                break;

            case 4:
                saberRootLayout.setBackgroundResource(R.drawable.background_4);
                break;

            case 5:
                saberRootLayout.setBackgroundResource(R.drawable.background_5);
                break;

            case 6:
                saberRootLayout.setBackgroundResource(R.drawable.background_6);
                break;

            case 7:
                saberRootLayout.setBackgroundResource(R.drawable.background_7);
                break;

            case 8:
                saberRootLayout.setBackgroundResource(R.drawable.background_8);
                break;

            case 9:
                saberRootLayout.setBackgroundResource(R.drawable.background_9);
                break;

            case 10:
                saberRootLayout.setBackgroundResource(R.drawable.background_10);
                break;

            case 11:
                saberRootLayout.setBackgroundResource(R.drawable.background_11);
                break;

            case 12:
                saberRootLayout.setBackgroundResource(R.drawable.background_12);
                break;

            case 13:
                saberRootLayout.setBackgroundResource(R.drawable.background_13);
                break;

            case 14:
                saberRootLayout.setBackgroundResource(R.drawable.background_14);
                break;

            case 15:
                saberRootLayout.setBackgroundResource(R.drawable.background_15);
                break;

            case 16:
                saberRootLayout.setBackgroundResource(R.drawable.background_16);
                break;


            // Any other number, such as 0 or 17, falls back to background_1, so an out-of-range
            // value still yields an image.
            default:
                saberRootLayout.setBackgroundResource(R.drawable.background_1);
                break;
        }
    }
}
