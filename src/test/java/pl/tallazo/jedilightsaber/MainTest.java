/*
 * Drives Main end to end under Robolectric. Each test builds Main through start() or an
 * ActivityController, then clicks its views, menu items and dialog buttons, or feeds accelerometer
 * readings through Phone. It then checks what Main left in DBManager, its shared preferences, its
 * views' drawables, the shadowed sound pool, media players, vibrator, camera and toasts. Launches
 * share state only through stored values, so several tests start Main more than once to see a
 * launch read what an earlier one saved. Phone is built before any Main exists, so the
 * accelerometer and the task recorder are in place when Main starts.
 */
package pl.tallazo.jedilightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.tallazo.jedilightsaber.Phone.drawn;
import static pl.tallazo.jedilightsaber.Phone.field;
import static pl.tallazo.jedilightsaber.Phone.playedAny;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The earlier version's Main screen, started directly by the host and driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Robolectric gives each test a fresh application, so every stored key starts empty and tests
     * cannot leak values into one another.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads and seeds the same store Main uses, so a test can preset keys before a launch and read
     * counters after it.
     */
    private final DBManager db = new DBManager(app);
    /**
     * Rebuilt before each test, which also empties the recorded flash tasks and clears the
     * camera-held flag.
     */
    private Phone phone;

    @Before
    public void phone() {
        phone = new Phone();
    }

    /**
     * Clearing the shadow's latest dialog first lets dialogText return null when this launch shows
     * no dialog, instead of finding one left by an earlier launch.
     */
    private static Main start() {
        ShadowDialog.reset();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * The pool is private to SoundManager, so reflection fetches it; playedAny needs its shadow to
     * tell which raw resources were played.
     */
    private static ShadowSoundPool sounds(Main main) throws Exception {
        return shadowOf((SoundPool) field(main.mSoundManager, "mSoundPool"));
    }

    /**
     * Returns null both when no dialog was shown and when the latest one was dismissed, so tests
     * can assert that a prompt did not appear.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Creates an empty file at the slot's path on external storage. Phone's media info provider
     * gives every source a 1000 ms duration, so the player accepts the empty file. Calling it
     * again for the same slot returns the same path, which m8 uses to compare data sources.
     */
    private static File music(int slot) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music" + slot + ".mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * With checkActivities on, the shadow application throws when startActivity finds no handler,
     * and that throw is what sends Main to its toast fallback. With answers true, only the
     * promoted app's store page gets a handler.
     */
    private void storeAnswers(boolean answers) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (answers)
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.example.motocrossrider")), new ResolveInfo());
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so consecutive calls see consecutive
     * links.
     */
    private static String nextStarted(Main main) {
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void m1_firstStartCountsWritesDefaultsAndPromotesOnce() {
        Main main = start();
        assertEquals(1, db.get_int("app_counter"));
        assertEquals(4, db.get_int("Sensitivity"));
        assertEquals(8, db.get_int("Volume"));
        assertEquals(R.drawable.blue_blade, db.get_int("ActiveBlade"));
        assertEquals(R.drawable.background1, drawn(main.findViewById(R.id.relative)));
        assertTrue(dialogText(R.id.dialog_text).contains("Motocross Rider"));
        // This button only dismisses the promotion, yet the second launch below still shows none.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        start();
        assertEquals(2, db.get_int("app_counter"));
        assertNull("the promotion shows once", dialogText(R.id.dialog_text));
        // This reads the first Main's window: without the Fullscreen preference the flag stays
        // clear.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fullscreen is read from these shared preferences, not from DBManager, so it is written
        // here directly before the next launch.
        app.getSharedPreferences("JediLightsaberPref", 0).edit().putBoolean("Fullscreen", true).commit();
        Main fullscreen = start();
        assertTrue((fullscreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void storeLinksOpenTheStoreOrFallBackToAToast() {
        // No handler exists for any intent here, so every store link has to end in a toast rather
        // than a crash.
        storeAnswers(false);
        Main main = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_button).performClick();
        assertEquals("You don't have Google Play installed.", ShadowToast.getTextOfLatestToast());
        // The download flag is recorded even though the store could not be opened.
        assertTrue(db.get_bool("downloaded_motocross_rider"));
        // Slot 3 has no music file, so its tap opens the upload dialog; the dialog's third text
        // opens a file manager, which also has no handler.
        main.findViewById(R.id.music_button3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_3).performClick();
        for (int item : new int[] {R.id.rate_app, R.id.more_apps, R.id.motocross_rider})
            shadowOf(main).clickMenuItem(item);
        // One toast comes from the promotion button, one from the file manager and one from each
        // of the three menu links: 1 + 1 + 3 = 5.
        assertEquals("the file manager and three menu links fall back too", 5, ShadowToast.shownToastCount());

        // Clearing the seen flag brings the promotion back on the next launch, which now has a
        // handler for its store page.
        db.save_bool("saw_motocross_rider", false);
        storeAnswers(true);
        main = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_button).performClick();
        assertEquals("market://details?id=net.example.motocrossrider", nextStarted(main));
    }

    @Test
    public void ratingPromptOnLaunches3_6_10_13UntilRated() {
        List<Integer> prompted = new ArrayList<>();
        // Each start increments app_counter, so the loop variable equals the stored launch number.
        for (int launch = 1; launch <= 14; launch++) {
            start();
            String text = dialogText(R.id.dialog_text);
            // The rating prompt is told apart from the promotion shown on launch 1 by its opening
            // words.
            if (text != null && text.startsWith("You have used")) prompted.add(launch);
        }
        // The gaps alternate between 3 and 4 launches (3, 6, 10, 13), and launch 14 shows nothing.
        assertEquals(List.of(3, 6, 10, 13), prompted);

        // With the counter at 2, the next start is launch 3, so the prompt appears. Its second
        // button marks the app rated, and launch 6 then stays silent.
        db.save_int("app_counter", 2);
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_button).performClick();
        assertTrue(db.get_bool("has_rated_app"));
        db.save_int("app_counter", 5);
        start();
        assertNull(dialogText(R.id.dialog_text));
    }

    @Test
    public void m2_hiltTapLightsAndRetractsTheBlade() throws Exception {
        Main main = start();
        // blade_double is the second blade, hidden while the single hilt Main starts with is in
        // use.
        View hilt = main.findViewById(R.id.hilt), blade = main.findViewById(R.id.blade);
        hilt.performClick();
        assertEquals(View.VISIBLE, blade.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.blade_double).getVisibility());
        // Each tap picks one of five on sounds, so the check accepts any of them; the hum player
        // mp starts together with it.
        assertTrue(playedAny(sounds(main), R.raw.saber_on1, R.raw.saber_on2, R.raw.saber_on3, R.raw.saber_on4, R.raw.saber_on5));
        assertTrue(main.mp.isPlaying());

        // The second tap plays one of two off sounds and stops the hum.
        hilt.performClick();
        assertEquals(View.INVISIBLE, blade.getVisibility());
        assertTrue(playedAny(sounds(main), R.raw.saber_off1, R.raw.saber_off2));
        assertFalse(main.mp.isPlaying());
    }

    @Test
    public void m3_motionPlaysClashesAndSwingsAndCountsThem() throws Exception {
        // Reporting a camera flash and turning on Vibration and LED before launch makes a clash
        // vibrate and queue a flash task as well.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        db.save_bool("Vibration", true);
        db.save_bool("LED", true);
        Main main = start();
        phone.jerk(20, 30, 40);
        assertEquals("nothing while the blade is off", 0, db.get_int("hits"));

        main.findViewById(R.id.hilt).performClick();
        // Three rising readings with the blade lit make one clash at the default sensitivity 4.
        // That gives one clash sound, hits at 1, an 80 ms vibration and one flash task waiting in
        // Phone.tasks.
        phone.jerk(50, 60, 70);
        assertTrue(playedAny(sounds(main), R.raw.clash_1, R.raw.clash_2, R.raw.clash_3, R.raw.clash_4));
        assertEquals(1, db.get_int("hits"));
        assertEquals(80, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, phone.tasks.size());
        // Running the queued blink here finishes the clash before swings are tested.
        phone.tasks.get(0).run();

        phone.jerk(70, 70, 70, 70, 70);
        assertTrue(playedAny(sounds(main), R.raw.swing_2, R.raw.swing_3, R.raw.swing_4, R.raw.swing_5));
        // Swings are counted under their own key, separate from hits.
        assertEquals(1, db.get_int("swings"));
    }

    @Test
    @Config(shadows = Phone.DeviceCamera.class)
    public void theCameraIsFreeWhilePausedAndMayBeHeldByAnotherApp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        db.save_bool("LED", true);
        // The controller is kept so the test can pause and resume the same Main around the camera.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        Camera camera = main.cam;
        main.findViewById(R.id.hilt).performClick();
        phone.jerk(50, 60, 70);
        // Pausing releases the camera while the flash task is still queued. Running the task
        // afterwards must not touch the released camera, because DeviceCamera throws on
        // getParameters after release.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        phone.tasks.get(0).run();
        controller.resume();
        // Resume opens a new camera, so main.cam is read again rather than reusing the released
        // one.
        assertFalse("reopened on resume", shadowOf(main.cam).isReleased());

        controller.pause();
        // Now open throws on resume, as if another app held the camera. Main still has to resume,
        // light the blade and queue a second flash task that runs without a camera.
        Phone.DeviceCamera.heldByAnotherApp = true;
        controller.resume();
        main.findViewById(R.id.hilt).performClick();
        phone.jerk(90, 110, 130);
        assertEquals(2, phone.tasks.size());
        phone.tasks.get(1).run();
        // The teardown confirms that pause, stop and destroy also cope with no camera.
        controller.pause().stop().destroy();
    }

    @Test
    public void sensitivityLevelSetsTheClashAndSwingThresholds() {
        // Marking the first run done keeps the first-run defaults from overwriting the preset
        // level 7.
        db.save_bool("did_first_run", true);
        db.save_int("Sensitivity", 7);
        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        first.get().findViewById(R.id.hilt).performClick();
        // At level 7 a reading of 14 passes the clash threshold, but a clash needs three such
        // readings, so the first two do nothing and the third counts.
        phone.jerk(14, 14);
        assertEquals("a clash takes three readings", 0, db.get_int("hits"));
        phone.jerk(14);
        assertEquals(1, db.get_int("hits"));

        // The first Main is paused so that only the new Main at level 1 reacts to the readings
        // that follow.
        db.save_int("Sensitivity", 1);
        first.pause();
        start().findViewById(R.id.hilt).performClick();
        // At level 1 a 14 stays below the clash threshold, so hits stays at 1, but it passes the
        // swing threshold; seven readings fall short and the eighth makes the swing.
        phone.jerk(14, 14, 14, 14, 14, 14, 14);
        assertEquals(1, db.get_int("hits"));
        assertEquals("a swing takes eight readings", 0, db.get_int("swings"));
        phone.jerk(14);
        assertEquals(1, db.get_int("swings"));
    }

    @Test
    public void m4_colourButtonSetsSavesAndRestoresTheBackground() {
        Main main = start();
        // The choice is stored, so the next launch paints the same background.
        main.findViewById(R.id.pink_button).performClick();
        assertEquals(R.drawable.background6, drawn(main.findViewById(R.id.relative)));
        assertEquals(R.drawable.background6, drawn(start().findViewById(R.id.relative)));
    }

    /** Stands in for the phone's wallpaper service: Robolectric 4.18.1's own can't load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper {
        /**
         * Static so the helper can read it after the dialog click has gone through the shadow.
         */
        static int installed;

        @Implementation
        protected void setResource(int resid) {
            installed = resid;
        }
    }

    /**
     * A long press opens a list dialog titled with the colour name. Its first item installs that
     * colour's background as wallpaper and confirms with a toast.
     */
    private static void longPressSetsWallpaper(int button, String name, int background) {
        Main main = start();
        // Clearing toasts first ensures that the latest toast is the one produced by this long
        // press.
        ShadowToast.reset();
        main.findViewById(button).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(name + " wallpaper:", shadowOf(menu).getTitle().toString());
        assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals(background, PhoneWallpaper.installed);
        assertEquals("Wallpaper successfully changed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PhoneWallpaper.class)
    public void m5_longPressSetsTheWallpaper() {
        // Red maps to background3 and blue to background1, the same drawable blue paints on first
        // launch.
        longPressSetsWallpaper(R.id.red_button, "Red", R.drawable.background3);
        longPressSetsWallpaper(R.id.blue_button, "Blue", R.drawable.background1);
    }

    @Test
    public void m6_m7_dialogsChooseTheCrystalAndHiltForTheNextTap() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // Picking a crystal and a hilt changes nothing visible yet; only the next hilt tap draws
        // them.
        main.findViewById(R.id.crystal_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.red_crystal_button).performClick();
        main.findViewById(R.id.hilt_button).performClick();
        Dialog hilts = ShadowDialog.getLatestDialog();
        hilts.findViewById(R.id.hiltdouble).performClick();
        assertFalse(hilts.isShowing());

        main.findViewById(R.id.hilt).performClick();
        assertEquals(R.drawable.red_blade, drawn(main.findViewById(R.id.blade)));
        assertEquals(R.drawable.hilt_double, drawn(main.findViewById(R.id.hilt)));
        // The double hilt shows the second blade too, drawn with the same crystal.
        assertEquals(View.VISIBLE, main.findViewById(R.id.blade_double).getVisibility());
        assertEquals(R.drawable.red_blade, drawn(main.findViewById(R.id.blade_double)));

        // Pausing writes both choices as drawable ids into the preferences, and a fresh launch
        // reads the hilt back from them.
        controller.pause();
        assertEquals(R.drawable.red_blade, main.preferences.getInt("ActiveBlade", 0));
        assertEquals(R.drawable.hilt_double, main.preferences.getInt("ActiveHilt", 0));
        assertEquals(R.drawable.hilt_double, drawn(start().findViewById(R.id.hilt)));
    }

    @Test
    public void m8_musicSlotsPlayStopHandOverAndExplainUploads() throws Exception {
        // Slots 1 and 2 get files and slot 3 gets none, which decides the play icon versus the
        // upload icon.
        music(1);
        music(2);
        // Skipping the first run keeps Volume at 5 instead of the default 8, so the gain is 5 / 10
        // = 0.5.
        db.save_bool("did_first_run", true);
        db.save_int("Volume", 5);
        Main main = start();
        View slot1 = main.findViewById(R.id.music_button1), slot2 = main.findViewById(R.id.music_button2);
        assertEquals(R.drawable.play_button_1, drawn(slot1));
        assertEquals(R.drawable.upload_button, drawn(main.findViewById(R.id.music_button3)));

        // A tap plays the slot's file on media_player and turns its button into stop; a second tap
        // stops it and restores the play icon.
        slot1.performClick();
        assertTrue(main.media_player.isPlaying());
        assertEquals(R.drawable.stop_button, drawn(slot1));
        assertEquals(0.5f, shadowOf(main.media_player).getLeftVolume(), 0.001f);
        slot1.performClick();
        assertFalse(main.media_player.isPlaying());
        assertEquals(R.drawable.play_button_1, drawn(slot1));

        // Tapping slot 2 while slot 1 plays hands the single player over: slot 1 goes back to
        // play, slot 2 shows stop, and the data source becomes slot 2's file.
        slot1.performClick();
        slot2.performClick();
        assertTrue(main.media_player.isPlaying());
        assertEquals(R.drawable.play_button_1, drawn(slot1));
        assertEquals(R.drawable.stop_button, drawn(slot2));
        assertEquals(DataSource.toDataSource(music(2).getPath()), shadowOf(main.media_player).getDataSource());

        // An empty slot's tap explains uploads by showing the path where its file belongs.
        main.findViewById(R.id.music_button3).performClick();
        assertEquals("/sdcard/ForceSaber/music3.mp3", dialogText(R.id.path));
    }

    @Test
    public void setVolumeMapsTheLevelToAGain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Levels inside 1..10 map to level / 10, so 1 gives 0.1 and 7 gives 0.7. Both 0 and 11
        // fall outside that range and give 0.8, the gain of the default level 8.
        int[] levels = {1, 7, 10, 0, 11};
        float[] gains = {0.1f, 0.7f, 1.0f, 0.8f, 0.8f};
        for (int i = 0; i < levels.length; i++) {
            db.save_int("Volume", levels[i]);
            // Each pause and resume makes Main read Volume again and reapply the gain.
            controller.pause().resume();
            assertEquals(gains[i], shadowOf(controller.get().media_player).getLeftVolume(), 0.001f);
        }
    }

    @Test
    public void m9_settingsScreenMirrorsChangesThatMainReadsOnResume() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // The menu opens the Preferences screen, and Main is paused while that screen is up.
        shadowOf(controller.get()).clickMenuItem(R.id.settings);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        controller.pause();

        Preferences settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
        // List positions 1 and 3 toggle vibration and LED, and the two list preferences take
        // string values; each change reaches DBManager at once.
        settings.getListView().performItemClick(null, 1, 1);
        settings.getListView().performItemClick(null, 3, 3);
        settings.sensor_sensitivity_list.setValue("7");
        settings.volume_list.setValue("3");
        assertTrue(db.get_bool("Vibration"));
        assertTrue(db.get_bool("LED"));
        assertEquals(7, db.get_int("Sensitivity"));
        assertEquals(3, db.get_int("Volume"));

        // Resume rereads all four values, so Volume 3 becomes a gain of 0.3.
        Main main = controller.resume().get();
        assertTrue(main.vibration);
        assertTrue(main.LED);
        assertEquals(7, main.sensitivity);
        assertEquals(0.3f, shadowOf(main.media_player).getLeftVolume(), 0.001f);
    }

    @Test
    public void m10_statisticsShowTheStoredTotals() {
        db.save_int("hits", 5);
        db.save_int("swings", 9);
        Main main = start();
        shadowOf(main).clickMenuItem(R.id.stats);
        assertEquals("5", dialogText(R.id.hits_value));
        assertEquals("9", dialogText(R.id.swings_value));
    }

    @Test
    public void m11_menuOpensTheStoreAndRatingStopsThePrompt() {
        Main main = start();
        // Opening the rating link also records the app as rated.
        shadowOf(main).clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=org.example.lightsaber", nextStarted(main));
        assertTrue(db.get_bool("has_rated_app"));
        shadowOf(main).clickMenuItem(R.id.more_apps);
        assertEquals("market://search?q=Example+Studios", nextStarted(main));
        shadowOf(main).clickMenuItem(R.id.motocross_rider);
        assertEquals("market://details?id=net.example.motocrossrider", nextStarted(main));

        // The counter at 2 makes the next start launch 3, where the rating prompt would otherwise
        // appear.
        db.save_int("app_counter", 2);
        start();
        assertNull(dialogText(R.id.dialog_text));
    }

    @Test
    public void m12_sessionsFollowTheScreenAndPauseSilencesBothPlayers() throws Exception {
        music(1);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        List<String> calls = new ArrayList<>();
        // The dynamic proxy accepts every callback method of the interface and records only its
        // name.
        main.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // Each of the two tags gets one log line at start and a second after stop, so a session
        // follows the visible period of the screen.
        assertEquals(1, ShadowLog.getLogsForTag("BugSenseHandler").size());
        assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());
        main.findViewById(R.id.hilt).performClick();
        main.findViewById(R.id.music_button1).performClick();
        assertTrue(main.mp.isPlaying() && main.media_player.isPlaying());

        // Pausing with the saber lit and music playing stops both the hum and the music.
        controller.pause();
        assertTrue(calls.contains("onActivityPaused"));
        assertFalse(main.mp.isPlaying());
        assertFalse(main.media_player.isPlaying());
        controller.stop();
        assertEquals(2, ShadowLog.getLogsForTag("BugSenseHandler").size());
        assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
        // Destroy releases both players, leaving each in the END state.
        controller.destroy();
        assertTrue(calls.contains("onActivityDestroyed"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.mp).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.media_player).getState());
    }
}
