/*
 * Lets the user pick a background: each button's numeric tag is stored under the "Background" key
 * and the screen finishes. The inherited onResume reads that key, so the chosen image appears on
 * whichever screen resumes next.
 */
package pl.tallazo.jedilightsaber.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class BackgroundActivity extends ForceSaberActivity
{
    private DBManager dbManager;

    private TextView chooseBackgroundTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        // Must be assigned before the inherited onResume runs, because that method sets the stored
        // background on this view.
        saberRootLayout = findViewById(R.id.backgroundRelativeLayout);

        chooseBackgroundTextView = (TextView) findViewById(R.id.chooseBackgroundTextView);

        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        chooseBackgroundTextView.setTypeface(starjediTypeface);

        dbManager = new DBManager(getApplicationContext());
    }

    public void onBackgroundButtonTapped(View view)
    {
        String tagString = view.getTag().toString();
        // Each button needs a tag holding an integer string such as "3"; any other tag makes
        // parseInt throw NumberFormatException.
        int tag = Integer.parseInt(tagString);

        dbManager.saveInt("Background", tag);
        finish();
    }
}
