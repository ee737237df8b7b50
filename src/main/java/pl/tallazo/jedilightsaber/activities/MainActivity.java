/*
 * Main saber screen: it builds a Lightsaber from the hilt and blade views, seeds stored defaults,
 * and turns accelerometer readings into hit and swing events. The sensor listener filters the
 * change in acceleration magnitude and scales its thresholds by the stored sensitivity. On a hit
 * it may vibrate and start a Flashlight task that blinks the camera torch. onResume registers the
 * listener and opens the camera. onPause turns the saber off, unregisters the listener and
 * releases the camera. The activity's monitor guards the camera field and is shared with the flash
 * task.
 */
package pl.tallazo.jedilightsaber.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;
import pl.tallazo.jedilightsaber.models.Lightsaber;

public class MainActivity extends ForceSaberActivity {
    private RelativeLayout layout;
    private DBManager dbManager;

    private ImageButton hilt;
    private ImageView blade1;
    private ImageView blade2;

    private Button customizeButton;
    private Button moreButton;

    protected Lightsaber lightsaber;
    private Vibrator vibrator;

    private Parameters p;
    private Camera cam;

    private SensorManager mSensorManager;
    private SensorEventListener mSensorListener;

    private InterstitialAd interstitial;

    /**
     * Count readings above the hit and swing thresholds. Each is reset only after it fires, not by
     * quieter readings, so the counted readings need not be consecutive.
     */
    private int counter_hit = 0;
    private int counter_swing = 0;

    /**
     * mAccel is the filtered change in acceleration magnitude; mAccelCurrent and mAccelLast hold
     * the latest two magnitudes in m/s².
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    /////////////////////////////////////////////////////////
    //*ACTIVITY

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        saberRootLayout = findViewById(R.id.mainRelativeLayout);

        //load fields values
        setupFields();

        //setup default preferences
        setupPreferences();

        //init interstitial ad
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.main_interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_MALE)
                .build();
        interstitial.loadAd(adRequest);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        setupSensorManager();

    }

    @Override
    protected void onPause() {
        super.onPause();

        //turn the lightsaber off when the activity is paused
        if (lightsaber.isLightsaberOn())
            lightsaber.turnOff();

        lightsaber.onApplicationPause();

        //stop listening accelerometer sensor
        mSensorManager.unregisterListener(mSensorListener);

        //release the camera
        synchronized (this) {
            if (cam != null) {
                // The camera is released here and reopened in onResume, since another app may need
                // it while this one is paused. The lock waits for a running flash to finish.
                cam.release();
                cam = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener again at SENSOR_DELAY_GAME rate, after onPause or onStop removed
        // it.
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        lightsaber.update();

        try {
            cam = Camera.open();
        } catch (RuntimeException e) {
            // Another app holds the camera; the flash is skipped until the next resume.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        lightsaber.onApplicationDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        lightsaber.onApplicationStop();

        //stop listening accelerometer sensor
        mSensorManager.unregisterListener(mSensorListener);
    }


    public void onHiltTapped(View view) {
        lightsaber.onHiltTouched();
    }

    public void onCustomizeButtonTapped(View view) {
        Intent newActivity = new Intent(getApplicationContext(), CustomizeActivity.class);
        startActivity(newActivity);
    }

    public void onMoreButtonTapped(View view) {
        interstitial.show();
    }



    private void setupFields() {
        //pass application context to dbManager
        dbManager = new DBManager(getApplicationContext());

        //initialize fields
        layout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        hilt = (ImageButton) findViewById(R.id.hilt);
        blade1 = (ImageView) findViewById(R.id.blade1);
        blade2 = (ImageView) findViewById(R.id.blade2);

        customizeButton = (Button) findViewById(R.id.customizeButton);
        moreButton = (Button) findViewById(R.id.moreButton);

        // The lightsaber receives the hilt and both blade views so it can change them itself;
        // bringToFront then draws the hilt above the blades.
        lightsaber = new Lightsaber(getApplicationContext(), hilt, blade1, blade2);

        hilt.bringToFront();

        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        customizeButton.setTypeface(starjediTypeface);
        moreButton.setTypeface(starjediTypeface);
    }

    private void setupPreferences() {
        // Each flag guards a one-time block. On a fresh install both blocks run in order, so
        // Sensitivity is first set to 4 and then overwritten with 3, while Volume keeps 8. An
        // install that has already run only the first block gets the second block's values on its
        // next create.
        if (dbManager.getBool("did_first_run") == false) {
            dbManager.saveBool("did_first_run", true);
            dbManager.saveInt("Sensitivity", 4);
            dbManager.saveInt("Volume", 8);
        }

        if (dbManager.getBool("2_0_version_update") == false) {
            dbManager.saveBool("2_0_version_update", true);

            dbManager.saveInt("Background", 1);
            dbManager.saveInt("ActiveBlade", 1);
            dbManager.saveInt("ActiveHilt", 1);
            dbManager.saveInt("Sensitivity", 3);
            dbManager.saveBool("FlashlightOn", true);
            dbManager.saveBool("VibrationOn", true);
        }
    }

    private void setupSensorManager() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorListener = new SensorEventListener() {

            public void onSensorChanged(SensorEvent se) {
                // Magnitude of the acceleration vector including gravity, about 9.81 at rest, so
                // delta stays near zero unless the phone moves. Seeding both magnitudes with
                // GRAVITY_EARTH keeps the first delta small.
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z
                        * z);
                float delta = mAccelCurrent - mAccelLast;
                // Each step keeps 90% of the old value and adds the new delta. For example, a
                // delta of 5 followed by zero deltas decays to 4.5, then 4.05, while sustained
                // motion accumulates.
                mAccel = mAccel * 0.9f + delta; // perform low-cut filter

                //get sensitivity value as integer
                double mSensitivity = (int)lightsaber.getSensitivity();

                // The stored level, with any fraction dropped by the cast, becomes a threshold
                // multiplier: level 1 gives 2.1 (least sensitive) and level 5 gives 0.3 (most
                // sensitive). Any other value is used as the multiplier unchanged.
                if (mSensitivity == 1.0) {
                    mSensitivity = 2.1;

                } else if (mSensitivity == 2.0) {
                    mSensitivity = 1.3;

                } else if (mSensitivity == 3.0) {
                    mSensitivity = 1.0;

                } else if (mSensitivity == 4.0) {
                    mSensitivity = 0.7;

                } else if (mSensitivity == 5.0) {
                    mSensitivity = 0.3;
                }

                // At level 3 the multiplier is 1.0, so mAccel must exceed 6.5; at level 5 the
                // threshold is 1.95. Readings are counted only while the saber is on.
                if (lightsaber.isLightsaberOn() && (mAccel > ((6.5) * mSensitivity))) {
                    counter_hit++;

                    // Fires on the third reading above the threshold; the count then restarts.
                    if (counter_hit > 2) {
                        lightsaber.hit();

                        if (lightsaber.isVibrationOn())
                            vibrator.vibrate(80);

                        // The flash requires both the setting and a camera flash on the device.
                        // The blink runs on a background thread, so the sensor callback does not
                        // wait for it.
                        if (lightsaber.isFlashlightOn() && MainActivity.this.getApplicationContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            new Flashlight().execute();
                        }

                        counter_hit = 0;
                    }
                }

                // The swing threshold is much lower, 0.7 times the multiplier (0.7 at level 3). A
                // swing fires on every eighth reading above it.
                if (lightsaber.isLightsaberOn() && (mAccel > ((0.7) * mSensitivity))) {
                    counter_swing++;

                    if (counter_swing > 7) {
                        lightsaber.swing();

                        counter_swing = 0;
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }


    /////////////////////////////////////////////////////////
    //*TASKS

    private class Flashlight extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Uses the camera opened in onResume; it turns the torch on, waits about 10 ms, then
            // turns it off to make one flash. Without a camera (released by onPause, or held by
            // another app) there is no flash.
            synchronized (MainActivity.this) {
                if (cam == null)
                    return null;
                // The same parameters object is written back twice; only the flash mode changes
                // between the writes.
                p = cam.getParameters();
                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
                try {

                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                p.setFlashMode(Parameters.FLASH_MODE_OFF);
                cam.setParameters(p);
                cam.stopPreview();
            }

            return null;
        }
    }
}
