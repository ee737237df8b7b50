/*
 * Shows the stored sensitivity level and lets the user replace it. onCreate styles the labels and
 * five buttons with the bundled font, reads "Sensitivity" through DBManager and shows the matching
 * string resource. A tap saves the button's numeric tag as the new level and finishes the screen,
 * so the value is read again only when this screen is next created.
 */
package pl.tallazo.jedilightsaber.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

public class SensitivityActivity extends ForceSaberActivity
{
    private DBManager dbManager;

    private TextView sensitivitySetingsTextView;
    private TextView currentSensitivityTextView;
    private TextView currentSensitivityValueTextView;

    private Button sensitivity1Button;
    private Button sensitivity2Button;
    private Button sensitivity3Button;
    private Button sensitivity4Button;
    private Button sensitivity5Button;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity);

        // Assigned before the inherited onResume runs, because that method paints the stored
        // background on this view.
        saberRootLayout = findViewById(R.id.sensitivityRelativeLayout);

        //initialize TextView fields
        sensitivitySetingsTextView = (TextView) findViewById(R.id.sensitivitySettingsTextView);
        currentSensitivityTextView = (TextView) findViewById(R.id.currentSensitivityTextView);
        currentSensitivityValueTextView = (TextView) findViewById(R.id.currentSensitivityValueTextView);

        //initialize Button fields
        sensitivity1Button = (Button) findViewById(R.id.sensitivity1Button);
        sensitivity2Button = (Button) findViewById(R.id.sensitivity2Button);
        sensitivity3Button = (Button) findViewById(R.id.sensitivity3Button);
        sensitivity4Button = (Button) findViewById(R.id.sensitivity4Button);
        sensitivity5Button = (Button) findViewById(R.id.sensitivity5Button);

        //set starjedi font to fields
        Typeface starjediTypeface = Typeface.createFromAsset(getAssets(), "Starjedi.ttf");
        sensitivitySetingsTextView.setTypeface(starjediTypeface);
        currentSensitivityTextView.setTypeface(starjediTypeface);
        currentSensitivityValueTextView.setTypeface(starjediTypeface);
        sensitivity1Button.setTypeface(starjediTypeface);
        sensitivity2Button.setTypeface(starjediTypeface);
        sensitivity3Button.setTypeface(starjediTypeface);
        sensitivity4Button.setTypeface(starjediTypeface);
        sensitivity5Button.setTypeface(starjediTypeface);

        //get current sensitivity value
        dbManager = new DBManager(getApplicationContext());

        // Read once in onCreate; because a tap finishes the screen, the label never has to change
        // while the screen is open.
        int currentSensitivity  = dbManager.getInt("Sensitivity");

        // Levels 1 to 5 each have a label resource. Any other stored number matches no case, so
        // the value label keeps the text from the layout.
        switch (currentSensitivity)
        {
            case 1:
                currentSensitivityValueTextView.setText(R.string.sensitivity_1);
                break;

            case 2:
                currentSensitivityValueTextView.setText(R.string.sensitivity_2);
                break;

            case 3:
                currentSensitivityValueTextView.setText(R.string.sensitivity_3);
                break;

            case 4:
                currentSensitivityValueTextView.setText(R.string.sensitivity_4);
                break;

            case 5:
                currentSensitivityValueTextView.setText(R.string.sensitivity_5);
                break;
        }
    }


    public void onSensitivityButtonTapped(View view)
    {
        String tagString = view.getTag().toString();
        // The tag becomes the stored level and should be 1 to 5 to match the labels above; a tag
        // that is not an integer string makes parseInt throw NumberFormatException.
        int tag = Integer.parseInt(tagString);

        dbManager.saveInt("Sensitivity", tag);
        finish();
    }
}
