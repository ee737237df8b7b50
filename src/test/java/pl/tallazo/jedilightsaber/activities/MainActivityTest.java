/*
 * Drives MainActivity and its customize screens under Robolectric. Tests build screens, tap views
 * (picker tiles are found by their tag) or send accelerometer readings through Phone. They then
 * check the indexes stored in DBManager, the drawables each screen paints from them, the
 * lightsaber's sound pool, the hum player, the vibrator and the flash tasks. Pickers only store a
 * number; MainActivity shows it after its next pause and resume, so tests cycle the controller
 * before checking.
 */
package pl.tallazo.jedilightsaber.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.tallazo.jedilightsaber.Phone.drawn;
import static pl.tallazo.jedilightsaber.Phone.field;
import static pl.tallazo.jedilightsaber.Phone.playedAny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import pl.tallazo.jedilightsaber.Phone;
import pl.tallazo.jedilightsaber.R;
import pl.tallazo.jedilightsaber.helpers.DBManager;

/** The 2.0 app, started at its launcher screen and driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DBManager db = new DBManager(app);
    /**
     * Every MediaPlayer created during the test, in creation order, collected by the listener set
     * in phone(). This lets the hum be checked even after the activity has released it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * One event may play any sound of its set, so checks pass if any one was played.
     */
    private static final int[] HITS = {R.raw.hit_1, R.raw.hit_2, R.raw.hit_3, R.raw.hit_4};
    private static final int[] SWINGS = {R.raw.swing_1, R.raw.swing_2, R.raw.swing_3, R.raw.swing_4};
    private Phone phone;

    @Before
    public void phone() {
        phone = new Phone();
        // The listener is set before any activity is built, so the first player the lightsaber
        // creates during setup lands at index 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static ShadowSoundPool sounds(MainActivity activity) throws Exception {
        // Two reflection steps: the lightsaber's private SoundManager, then that manager's private
        // pool.
        return shadowOf((SoundPool) field(field(activity.lightsaber, "mSoundManager"), "mSoundPool"));
    }

    /**
     * Opens a picker screen, taps the view whose tag is the index to choose, and requires the
     * picker to finish itself once the index is stored.
     */
    private static <T extends Activity> T tap(Class<T> screen, String tag) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void n1_firstStartWritesDefaultsAndShowsStoredImages() {
        // Drawables are picked by stored index, so the default index 1 gives background_1, hilt_1
        // and blade_1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, db.getInt("Background"));
        assertEquals(1, db.getInt("ActiveBlade"));
        assertEquals(1, db.getInt("ActiveHilt"));
        assertEquals(3, db.getInt("Sensitivity"));
        assertTrue(db.getBool("FlashlightOn"));
        assertTrue(db.getBool("VibrationOn"));
        assertEquals(R.drawable.background_1, drawn(activity.findViewById(R.id.mainRelativeLayout)));
        assertEquals(R.drawable.hilt_1, drawn(activity.findViewById(R.id.hilt)));
        assertEquals(R.drawable.blade_1, drawn(activity.findViewById(R.id.blade1)));
        // The family name shows that the button's typeface was loaded from the bundled font file.
        Typeface font = ((Button) activity.findViewById(R.id.customizeButton)).getTypeface();
        assertEquals("Starjedi.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }

    @Test
    public void firstRunDefaultsAreWrittenOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        db.saveInt("Sensitivity", 5);
        db.saveBool("VibrationOn", false);
        // The second setup must not rewrite the defaults over values changed since the first.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, db.getInt("Sensitivity"));
        assertFalse(db.getBool("VibrationOn"));
    }

    @Test
    public void n2_hiltTapTurnsTheSaberOnAndOffAndPauseTurnsItOff() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View hilt = activity.findViewById(R.id.hilt), blade1 = activity.findViewById(R.id.blade1),
                blade2 = activity.findViewById(R.id.blade2);
        // Taken right after setup, this is the hum the lightsaber created while the activity
        // started.
        MediaPlayer hum = players.get(0);

        hilt.performClick();
        assertEquals(View.VISIBLE, blade1.getVisibility());
        assertEquals(View.INVISIBLE, blade2.getVisibility());
        assertTrue(playedAny(sounds(activity), R.raw.saber_on_1, R.raw.saber_on_2, R.raw.saber_on_3,
                R.raw.saber_on_4, R.raw.saber_on_5, R.raw.saber_on_6));
        assertTrue(hum.isPlaying());

        hilt.performClick();
        assertEquals(View.INVISIBLE, blade1.getVisibility());
        assertTrue(playedAny(sounds(activity), R.raw.saber_off_1, R.raw.saber_off_2));
        assertFalse(hum.isPlaying());

        // The saber is lit again so that the pause below has something to turn off.
        hilt.performClick();
        controller.pause();
        assertFalse(activity.lightsaber.isLightsaberOn());
        assertEquals(View.INVISIBLE, blade1.getVisibility());
        assertFalse(hum.isPlaying());

        // Destroy releases the hum and closes the asset descriptor its sound was read from.
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(hum).getState());
        assertFalse(((AssetFileDescriptor) field(activity.lightsaber, "afd")).getFileDescriptor().valid());
    }

    @Test
    public void n7_hiltPickerStoresTheHiltAndHilt12IsDoubleBladed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Tile 12 is the double-bladed hilt; the main screen picks it up only after pause and
        // resume.
        tap(HiltActivity.class, "12");
        assertEquals(12, db.getInt("ActiveHilt"));

        MainActivity activity = main.pause().resume().get();
        assertEquals(R.drawable.hilt_12, drawn(activity.findViewById(R.id.hilt)));
        activity.findViewById(R.id.hilt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blade1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blade2).getVisibility());
    }

    @Test
    public void n3_jerksPlayHitsWithVibrationAndFlashAndSwings() throws Exception {
        // Flashlight and vibration are on by default, so with a flash reported a hit vibrates for
        // 80 ms and queues one flash task.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSoundPool pool = sounds(activity);
        activity.findViewById(R.id.hilt).performClick();

        phone.jerk(20, 30, 40);
        assertTrue(playedAny(pool, HITS));
        assertEquals(80, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, phone.tasks.size());
        phone.tasks.get(0).run();
        // A hit on its own plays no swing.
        assertFalse(playedAny(pool, SWINGS));

        // Five more readings of 40 then produce a swing.
        phone.jerk(40, 40, 40, 40, 40);
        assertTrue(playedAny(pool, SWINGS));
    }

    @Test
    @Config(shadows = Phone.DeviceCamera.class)
    public void flashSkipsACameraReleasedOnPauseOrHeldByAnotherApp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.hilt).performClick();
        phone.jerk(20, 30, 40);
        // The camera is released while the flash task is still queued; running the task must not
        // call the released camera, which DeviceCamera would reject.
        controller.pause();
        phone.tasks.get(0).run();

        // Open now throws on resume, yet the screen must still light the saber, queue a second
        // flash task and run it with no camera.
        Phone.DeviceCamera.heldByAnotherApp = true;
        controller.resume().get().findViewById(R.id.hilt).performClick();
        phone.jerk(60, 80, 100);
        assertEquals(2, phone.tasks.size());
        phone.tasks.get(1).run();
    }

    @Test
    public void sensitivityThresholdsDecideHits() throws Exception {
        // Both keys mark setup as done, so no defaults are written: Sensitivity stays 5 and the
        // flashlight and vibration flags stay unset.
        db.saveBool("did_first_run", true);
        db.saveBool("2_0_version_update", true);
        db.saveInt("Sensitivity", 5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSoundPool pool = sounds(activity);

        phone.jerk(13, 13, 13);
        assertFalse("nothing while the saber is off", playedAny(pool, HITS));

        activity.findViewById(R.id.hilt).performClick();
        // At level 5 a 16 passes the hit threshold, but a hit needs three readings in a row, so
        // the third one plays it.
        phone.jerk(16, 16);
        assertFalse("three readings make a hit", playedAny(pool, HITS));
        phone.jerk(16);
        assertTrue(playedAny(pool, HITS));
        assertFalse("no vibration or flash when they are off", phone.tasks.size() > 0
                || shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A new activity at level 1 gets its own pool. There a 14 stays below the hit threshold
        // but, repeated eight times, makes a swing.
        db.saveInt("Sensitivity", 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pool = sounds(activity);
        activity.findViewById(R.id.hilt).performClick();
        phone.jerk(14, 14, 14, 14, 14, 14, 14, 14);
        assertFalse(playedAny(pool, HITS));
        assertTrue("eight readings make a swing", playedAny(pool, SWINGS));
    }

    @Test
    public void n4_moreButtonShowsTheAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Showing the ad is observed as one log line under the ad's tag.
        activity.findViewById(R.id.moreButton).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void n5_customizeTogglesFlagsShowsTheAdAndOpensThePickers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customizeButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomizeActivity.class.getName(), started.getComponent().getClassName());
        // The customize screen is built from the exact intent MainActivity started.
        CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class, started).setup().get();
        Button flashlight = activity.findViewById(R.id.customizeFlashlightButton);
        Button vibration = activity.findViewById(R.id.customizeVibrationButton);
        assertEquals("flashlight: on", flashlight.getText().toString());

        // Each toggle flips its stored flag and rewrites its label to match; a second tap turns it
        // back on.
        flashlight.performClick();
        vibration.performClick();
        assertFalse(db.getBool("FlashlightOn"));
        assertFalse(db.getBool("VibrationOn"));
        assertEquals("flashlight: off", flashlight.getText().toString());
        assertEquals("vibration: off", vibration.getText().toString());
        vibration.performClick();
        assertEquals("vibration: on", vibration.getText().toString());

        View more = activity.findViewById(R.id.customizeMoreButton);
        // The more button hides itself once tapped.
        more.performClick();
        assertEquals(View.INVISIBLE, more.getVisibility());

        int[] buttons = {R.id.customizeColorButton, R.id.customizeHiltButton, R.id.customizeBackgroundButton,
                R.id.customizeSensitivityButton};
        Class<?>[] pickers = {ColorActivity.class, HiltActivity.class, BackgroundActivity.class, SensitivityActivity.class};
        // The buttons and picker classes are paired by position, and each tap must start the
        // matching picker.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(pickers[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void n6_colourPickerStoresTheBladeShownOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(ColorActivity.class, "15");
        assertEquals(15, db.getInt("ActiveBlade"));
        // The stored index 15 is drawn as blade_15 only after the main screen pauses and resumes.
        main.pause().resume();
        assertEquals(R.drawable.blade_15, drawn(main.get().findViewById(R.id.blade1)));
    }

    @Test
    public void n8_backgroundPickerStoresTheBackgroundEveryScreenPaints() {
        tap(BackgroundActivity.class, "16");
        assertEquals(16, db.getInt("Background"));
        Activity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        assertEquals(R.drawable.background_16, drawn(customize.findViewById(R.id.customizeRelativeLayout)));

        // Index 16 is painted as background_16 on the customize screen, while 17 falls back to
        // background_1 on the colour screen.
        db.saveInt("Background", 17);
        Activity color = Robolectric.buildActivity(ColorActivity.class).setup().get();
        assertEquals(R.drawable.background_1, drawn(color.findViewById(R.id.colorRelativeLayout)));
    }

    @Test
    public void n9_sensitivityPickerShowsTheLevelAndStoresATap() {
        db.saveInt("Sensitivity", 4);
        SensitivityActivity activity = tap(SensitivityActivity.class, "2");
        // The label shows level 4, the level stored when the screen opened; the tap on tile 2 then
        // stores 2.
        assertEquals(app.getString(R.string.sensitivity_4),
                ((TextView) activity.findViewById(R.id.currentSensitivityValueTextView)).getText().toString());
        assertEquals(2, db.getInt("Sensitivity"));
    }
}
