/*
 * Hub for saber settings: four buttons open the color, hilt, background and sensitivity pickers,
 * two toggle the stored flashlight and vibration flags, and one shows an interstitial ad.
 * setupFields must run in onCreate before onResume, because refreshUI uses the DBManager and
 * buttons that it assigns. Each return to this screen passes through onResume, which repaints the
 * inherited background and relabels the two toggles from the stored flags.
 */
package pl.tallazo.jedilightsaber.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class CustomizeActivity extends ForceSaberActivity {
    private DBManager dbManager;

    private TextView customizeLightsaberTextView;

    private Button colorButon;
    private Button hiltButon;
    private Button backgroundButon;
    private Button sensitivityButon;
    private Button flashlightButon;
    private Button vibrationButon;
    private Button moreButon;

    /**
     * Loaded once per creation of this screen; the more button shows it only after loading has
     * completed.
     */
    private InterstitialAd interstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);

        saberRootLayout = findViewById(R.id.customizeRelativeLayout);

        setupFields();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshUI();
    }


    /**
     * Reads both flags fresh from storage, so the labels match whatever a toggle or another screen
     * saved last.
     */
    private void refreshUI() {
        Boolean isFlashlightOn = dbManager.getBool("FlashlightOn");
        Boolean isVibrationOn = dbManager.getBool("VibrationOn");

        if (isFlashlightOn)
            flashlightButon.setText("flashlight: on");
        else
            flashlightButon.setText("flashlight: off");

        if (isVibrationOn)
            vibrationButon.setText("vibration: on");
        else
            vibrationButon.setText("vibration: off");
    }

    public void onCustomizeColorButtonTapped(View view) {
        Intent intent = new Intent(getApplicationContext(), ColorActivity.class);
        startActivity(intent);
    }

    public void onCustomizeHiltButtonTapped(View view) {
        Intent intent = new Intent(getApplicationContext(), HiltActivity.class);
        startActivity(intent);
    }

    public void onCustomizeBackgroundButtonTapped(View view) {
        Intent intent = new Intent(getApplicationContext(), BackgroundActivity.class);
        startActivity(intent);
    }

    public void onCustomizeSensitivityButtonTapped(View view) {
        Intent intent = new Intent(getApplicationContext(), SensitivityActivity.class);
        startActivity(intent);
    }

    public void onCustomizeFlashlightButtonTapped(View view) {
        // Inverts the stored flag, e.g. true becomes false, then redraws the labels so the change
        // shows at once instead of on the next onResume.
        dbManager.saveBool("FlashlightOn", !dbManager.getBool("FlashlightOn"));

        refreshUI();
    }

    public void onCustomizeVibrationButtonTapped(View view) {
        dbManager.saveBool("VibrationOn", !dbManager.getBool("VibrationOn"));

        refreshUI();
    }

    public void onCustomizeMoreButtonTapped(View view) {
        // A tap before the ad has finished loading does nothing; no retry is started and no
        // message is shown.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    /**
     * Called once from onCreate after setContentView, because findViewById needs the inflated
     * layout; it also creates the DBManager that refreshUI and the toggles depend on.
     */
    private void setupFields() {
        dbManager = new DBManager(getApplicationContext());

        customizeLightsaberTextView = (TextView) findViewById(R.id.customizeLightsaberTextView);
        colorButon = (Button) findViewById(R.id.customizeColorButton);
        hiltButon = (Button) findViewById(R.id.customizeHiltButton);
        backgroundButon = (Button) findViewById(R.id.customizeBackgroundButton);
        sensitivityButon = (Button) findViewById(R.id.customizeSensitivityButton);
        flashlightButon = (Button) findViewById(R.id.customizeFlashlightButton);
        vibrationButon = (Button) findViewById(R.id.customizeVibrationButton);
        moreButon = (Button) findViewById(R.id.customizeMoreButton);

        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        customizeLightsaberTextView.setTypeface(starjediTypeface);
        colorButon.setTypeface(starjediTypeface);
        hiltButon.setTypeface(starjediTypeface);
        backgroundButon.setTypeface(starjediTypeface);
        sensitivityButon.setTypeface(starjediTypeface);
        flashlightButon.setTypeface(starjediTypeface);
        vibrationButon.setTypeface(starjediTypeface);
        moreButon.setTypeface(starjediTypeface);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.customize_interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_MALE)
                .addTestDevice("7BBA8D35E9B4B6D5821C0D49598882FF")
                .addTestDevice("5E732F8793597FDA556D0015960CBBF7")
                .build();

        // Loading starts here and completes asynchronously; isLoaded in the more handler reports
        // when the ad is ready.
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
                                       @Override
                                       public void onAdClosed() {
                                           super.onAdClosed();

                                           // The button is hidden rather than removed, so its
                                           // layout space stays. This class does not load the ad
                                           // again, so the ad cannot be shown again from this
                                           // instance.
                                           moreButon.setVisibility(View.INVISIBLE);
                                       }
                                   }
        );
    }
}
