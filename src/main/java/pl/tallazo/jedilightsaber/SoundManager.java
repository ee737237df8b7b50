package pl.tallazo.jedilightsaber;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays Main's short effects through a SoundPool. Main creates it as a field, so the pool is made
 * in initSounds, once a context is at hand, and sounds are added under Main's own ids.
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;

	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int soundID) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
	}

	public void playSound(int index) {
		mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
