/*
 * Lets the user pick a blade: the tapped button's numeric tag is saved under "ActiveBlade", and
 * the screen finishes and returns to the previous activity.
 */
package pl.tallazo.jedilightsaber.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class ColorActivity extends ForceSaberActivity
{
    private DBManager dbManager;

    private TextView chooseColorTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        // Must be assigned before the inherited onResume runs, because that method paints the
        // stored background on this view.
        saberRootLayout = findViewById(R.id.colorRelativeLayout);

        chooseColorTextView = (TextView) findViewById(R.id.chooseColorTextView);

        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        chooseColorTextView.setTypeface(starjediTypeface);

        dbManager = new DBManager(getApplicationContext());
    }


    public void onColorButtonTapped(View view)
    {
        String tagString = view.getTag().toString();
        // The tag must be an integer string such as "2"; anything else makes parseInt throw
        // NumberFormatException.
        int tag = Integer.parseInt(tagString);

        dbManager.saveInt("ActiveBlade", tag);
        finish();
    }
}
