/*
 * Drives one lightsaber display. Settings and the chosen hilt and blade are read through DBManager
 * into fields and image backgrounds, and touching the hilt toggles between on and off. Short
 * effects come from SoundManager, while a MediaPlayer plays the hum from turnOn until turnOff or a
 * pause. Each stop is followed by reset, a fresh data source from the kept raw descriptor and
 * prepare, so the player is ready to start again. onApplicationDestroy releases both the player
 * and the descriptor for good.
 */
package pl.tallazo.jedilightsaber.models;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;

import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;
import pl.tallazo.jedilightsaber.helpers.SoundManager;

public class Lightsaber {

  private DBManager dbManager;

  private SoundManager mSoundManager;

  private Boolean lightsaberOn;
  private Boolean doubleBladed;
  private float sensitivity;
  private Boolean flashlightOn;
  private Boolean vibrationOn;

  private MediaPlayer mediaPlayer;
  /**
   * Kept open for the object's whole life so the hum can be reloaded after each reset; it is
   * closed only in onApplicationDestroy.
   */
  private AssetFileDescriptor afd;

  private ImageButton hilt;
  private ImageView blade1;
  private ImageView blade2;

  public Lightsaber (Context context, ImageButton hilt, ImageView blade1, ImageView blade2) {
    dbManager = new DBManager (context);

    mediaPlayer = MediaPlayer.create (context, R.raw.humming);
    afd = context.getResources ().openRawResourceFd (R.raw.humming);
    mSoundManager = new SoundManager (context);
    lightsaberOn = false;
    this.hilt = hilt;
    this.blade1 = blade1;
    this.blade2 = blade2;

    update ();
  }

  /**
   * Re-reads every setting; call it after the settings change so that the fields and images match
   * them. Sensitivity is stored as an int and widened to float here.
   */
  public void update () {
    sensitivity = dbManager.getInt ("Sensitivity");
    flashlightOn = dbManager.getBool ("FlashlightOn");
    vibrationOn = dbManager.getBool ("VibrationOn");

    int currentHiltNumber = dbManager.getInt ("ActiveHilt");
    // An ActiveHilt outside 1–12, including the 0 of a missing key, leaves the ID at 0, and
    // setBackgroundResource(0) clears the hilt image.
    int currentHiltResourceID = 0;
    switch (currentHiltNumber) {
      case 1 : currentHiltResourceID = R.drawable.hilt_1; break;
      case 2 : currentHiltResourceID = R.drawable.hilt_2; break;
      case 3 : currentHiltResourceID = R.drawable.hilt_3; break;
      case 4 : currentHiltResourceID = R.drawable.hilt_4; break;
      case 5 : currentHiltResourceID = R.drawable.hilt_5; break;
      case 6 : currentHiltResourceID = R.drawable.hilt_6; break;
      case 7 : currentHiltResourceID = R.drawable.hilt_7; break;
      case 8 : currentHiltResourceID = R.drawable.hilt_8; break;
      case 9 : currentHiltResourceID = R.drawable.hilt_9; break;
      case 10 : currentHiltResourceID = R.drawable.hilt_10; break;
      case 11 : currentHiltResourceID = R.drawable.hilt_11; break;
      case 12 : currentHiltResourceID = R.drawable.hilt_12; break;
    }
    hilt.setBackgroundResource (currentHiltResourceID);
    // Only hilt 12 shows the second blade, and turnOn reads this flag.
    if (currentHiltNumber == 12) {
      doubleBladed = true;
    } else {
      doubleBladed = false;
    }

    int currentBladeNumber = dbManager.getInt ("ActiveBlade");
    // Blades run from 1 to 15. As with hilts, any other number, such as an unset key, leaves 0 and
    // clears both blade images. Both blades always get the same image.
    int currentBladeResourceID = 0;
    switch (currentBladeNumber) {
      case 1 : currentBladeResourceID = R.drawable.blade_1; break;
      case 2 : currentBladeResourceID = R.drawable.blade_2; break;
      case 3 : currentBladeResourceID = R.drawable.blade_3; break;
      case 4 : currentBladeResourceID = R.drawable.blade_4; break;
      case 5 : currentBladeResourceID = R.drawable.blade_5; break;
      case 6 : currentBladeResourceID = R.drawable.blade_6; break;
      case 7 : currentBladeResourceID = R.drawable.blade_7; break;
      case 8 : currentBladeResourceID = R.drawable.blade_8; break;
      case 9 : currentBladeResourceID = R.drawable.blade_9; break;
      case 10 : currentBladeResourceID = R.drawable.blade_10; break;
      case 11 : currentBladeResourceID = R.drawable.blade_11; break;
      case 12 : currentBladeResourceID = R.drawable.blade_12; break;
      case 13 : currentBladeResourceID = R.drawable.blade_13; break;
      case 14 : currentBladeResourceID = R.drawable.blade_14; break;
      case 15 : currentBladeResourceID = R.drawable.blade_15; break;
    }
    blade1.setBackgroundResource (currentBladeResourceID);
    blade2.setBackgroundResource (currentBladeResourceID);
  }

  /**
   * Chooses by the current lightsaberOn value, which the constructor starts at false.
   */
  public void onHiltTouched () {
    if (lightsaberOn) {
      turnOff ();
    } else {
      turnOn ();
    }
  }

  public void turnOn () {
    lightsaberOn = true;

    blade1.setVisibility (View.VISIBLE);

    // blade2 stays hidden for single-bladed hilts; turnOff hides it either way.
    if (doubleBladed) {
      blade2.setVisibility (View.VISIBLE);
    }

    mSoundManager.playRandomOpeningSound ();

    try {
      mediaPlayer.prepare ();
    } catch (IllegalStateException e) {
      e.printStackTrace ();
    } catch (IOException e) {
      e.printStackTrace ();
    }
    mediaPlayer.start ();
  }

  public void turnOff () {
    lightsaberOn = false;

    blade1.setVisibility (View.INVISIBLE);
    blade2.setVisibility (View.INVISIBLE);

    mSoundManager.playRandomClosingSound ();

    // Stopping, resetting, setting the source again and preparing brings the player back to the
    // prepared state, so the next turnOn can start it.
    mediaPlayer.stop ();
    mediaPlayer.reset ();
    try {
      // The start offset and declared length select only the humming clip inside the package file,
      // not the whole file.
      mediaPlayer.setDataSource (afd.getFileDescriptor (), afd.getStartOffset (), afd.getDeclaredLength ());
    } catch (IllegalArgumentException e1) {
      e1.printStackTrace ();
    } catch (IllegalStateException e1) {
      e1.printStackTrace ();
    } catch (IOException e1) {
      e1.printStackTrace ();
    }
    try {
      mediaPlayer.prepare ();
    } catch (IllegalStateException e) {
      e.printStackTrace ();
    } catch (IOException e) {
      e.printStackTrace ();
    }
  }

  public void swing () {
    mSoundManager.playRandomSwingSound ();
  }

  public void hit () {
    mSoundManager.playRandomHitSound ();
  }

  public Boolean isLightsaberOn () {
    return lightsaberOn;
  }

  public Boolean isDoubleBladed () {
    return doubleBladed;
  }

  /**
   * Returns the saved Sensitivity as a float, or 0 if it was never saved.
   */
  public float getSensitivity () {
    return sensitivity;
  }

  public Boolean isFlashlightOn () {
    return flashlightOn;
  }

  public Boolean isVibrationOn () {
    return vibrationOn;
  }

  /**
   * Runs the same reload sequence as turnOff but leaves lightsaberOn and the blade visibility as
   * they were; only the hum is silenced.
   */
  public void onApplicationPause () {
    mediaPlayer.stop ();
    mediaPlayer.reset ();
    try {
      mediaPlayer.setDataSource (afd.getFileDescriptor (), afd.getStartOffset (), afd.getDeclaredLength ());
    } catch (IllegalArgumentException e1) {
      e1.printStackTrace ();
    } catch (IllegalStateException e1) {
      e1.printStackTrace ();
    } catch (IOException e1) {
      e1.printStackTrace ();
    }
    try {
      mediaPlayer.prepare ();
    } catch (IllegalStateException e) {
      e.printStackTrace ();
    } catch (IOException e) {
      e.printStackTrace ();
    }
  }

  /**
   * Leaves the player stopped without a reset. Calling prepare in turnOn is valid from the stopped
   * state, so the hum can still start again.
   */
  public void onApplicationStop () {
    mediaPlayer.stop ();
  }

  /**
   * Releases the hum player and closes its descriptor; the saber is not used after this.
   */
  public void onApplicationDestroy () {
    mediaPlayer.release ();
    try {
      afd.close ();
    } catch (IOException e) {
      e.printStackTrace ();
    }
  }

}
