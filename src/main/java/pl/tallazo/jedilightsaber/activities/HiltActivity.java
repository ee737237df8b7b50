/*
 * Lets the user pick a hilt: the tapped button's numeric tag is saved under "ActiveHilt", and the
 * screen finishes and returns to the previous activity.
 */
package pl.tallazo.jedilightsaber.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class HiltActivity extends ForceSaberActivity
{
    private DBManager dbManager;

    private TextView chooseHiltTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilt);

        // Must be assigned before the inherited onResume runs, because that method paints the
        // stored background on this view.
        saberRootLayout = findViewById(R.id.hiltRelativeLayout);

        chooseHiltTextView = (TextView) findViewById(R.id.chooseHiltTextView);

        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        chooseHiltTextView.setTypeface(starjediTypeface);

        dbManager = new DBManager(getApplicationContext());
    }


    public void onHiltButtonTapped(View view)
    {
        String tagString = view.getTag().toString();
        // The tag must be an integer string such as "4"; anything else makes parseInt throw
        // NumberFormatException.
        int tag = Integer.parseInt(tagString);

        dbManager.saveInt("ActiveHilt", tag);
        finish();
    }
}
