/*
 * Loads sixteen sound clips into a SoundPool under fixed keys 1 to 16, then plays either a given
 * key or a random key from a group: 1–6 opening, 7–8 closing, 9–12 swing and 13–16 hit. The map
 * turns each key into the sample ID that the pool's load returned.
 */
package pl.tallazo.jedilightsaber.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Random;

import pl.tallazo.jedilightsaber.R;

public class SoundManager {

  private SoundPool mSoundPool;

  private AudioManager  mAudioManager;

  private HashMap<Integer, Integer> mSoundPoolMap;

  private Context mContext;

  public SoundManager (Context context) {
    mContext = context;
    // At most four clips sound at once, on the music stream.
    mSoundPool = new SoundPool (4, AudioManager.STREAM_MUSIC, 0);
    mSoundPoolMap = new HashMap<Integer, Integer> ();
    mAudioManager = (AudioManager) mContext.getSystemService (Context.AUDIO_SERVICE);

    addSound (1, R.raw.saber_on_1);
    addSound (2, R.raw.saber_on_2);
    addSound (3, R.raw.saber_on_3);
    addSound (4, R.raw.saber_on_4);
    addSound (5, R.raw.saber_on_5);
    addSound (6, R.raw.saber_on_6);
    addSound (7, R.raw.saber_off_1);
    addSound (8, R.raw.saber_off_2);
    addSound (9, R.raw.swing_1);
    addSound (10, R.raw.swing_2);
    addSound (11, R.raw.swing_3);
    addSound (12, R.raw.swing_4);
    addSound (13, R.raw.hit_1);
    addSound (14, R.raw.hit_2);
    addSound (15, R.raw.hit_3);
    addSound (16, R.raw.hit_4);
  }

  /**
   * SoundPool loads clips asynchronously, so a clip played before its load finishes may stay
   * silent.
   */
  public void addSound (int index, int soundID) {
    mSoundPoolMap.put (index, mSoundPool.load (mContext, soundID, 1));
  }

  public void playSound (int index) {
    float vol = 1.0f;
    // A key never added gives a null sample ID, and unboxing that null throws.
    mSoundPool.play (mSoundPoolMap.get (index), vol, vol, 1, 0, 1.0f);
  }

  public void playRandomOpeningSound () {
    mSoundPool.play (mSoundPoolMap.get (randomNumber (1, 6)), 1, 1, 1, 0, 1.0f);
  }

  public void playRandomSwingSound () {
    mSoundPool.play (mSoundPoolMap.get (randomNumber (9, 12)), 1, 1, 1, 0, 1.0f);
  }

  public void playRandomHitSound () {
    mSoundPool.play (mSoundPoolMap.get (randomNumber (13, 16)), 1, 1, 1, 0, 1.0f);
  }

  public void playRandomClosingSound () {
    mSoundPool.play (mSoundPoolMap.get (randomNumber (7, 8)), 1, 1, 1, 0, 1.0f);
  }

  private int randomNumber (int from, int to) {
    Random random = new Random ();
    // Both ends are inclusive: for 9 to 12, nextInt(4) gives 0–3, and adding 9 gives 9–12.
    return random.nextInt (to - from + 1) + from;
  }

}
