/*
 * Runs the main lightsaber screen. A hilt button toggles a blade image with ignition and hum
 * sounds. While the blade is lit, an accelerometer listener turns jerks into swing and clash
 * sounds, optional vibration and a short flash of the camera LED. Settings live in two stores, the
 * private SharedPreferences file and DBManager, and onResume pulls the DBManager values back into
 * fields so changes made on the settings screen take effect. A second MediaPlayer plays up to five
 * user tracks from fixed external-storage paths, and each button's icon follows file existence and
 * the is_N_playing flags. Every later callback uses the views, players, sensor manager and camera
 * that onCreate sets up, so onCreate must have run first.
 */
package pl.tallazo.jedilightsaber;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class Main extends Activity {	
	
	/**
	 * Low-cut filtered change in acceleration magnitude. It decays by a factor of 0.9 on each
	 * sensor event and is compared against the hit and swing thresholds.
	 */
	private float mAccel;
	/**
	 * Magnitudes of the current and previous accelerometer vectors, used to compute the per-event
	 * delta that feeds mAccel.
	 */
	private float mAccelCurrent;
	private float mAccelLast;
	private SensorManager mSensorManager;

	/**
	 * sword_on is true only while the blade is shown, and it gates every motion sound. The
	 * is_N_playing flags mark which music slot owns media_player; the button handlers set at most
	 * one of them at a time.
	 */
	Boolean sword_on = false, vibration = false, fullscreen = false, LED=false, is_1_playing, is_2_playing, is_3_playing, is_4_playing, is_5_playing, has_rated_app;
	public Button blade, hilt, bladeDouble;
	/**
	 * Private SharedPreferences file that holds the background, blade, hilt and fullscreen values
	 * read in onCreate.
	 */
	public SharedPreferences preferences;
	RelativeLayout rt;
	ScrollView sc;
	/**
	 * active_blade and active_hilt hold drawable resource ids, not indexes. sensitivity is a level
	 * from 1 to 7 that the sensor listener maps to a multiplier, and volume is a level from 1 to
	 * 10 that set_volume maps to a gain.
	 */
	int active_blade, active_hilt, sensitivity, app_launch_counter=0, volume, app_counter;
	/**
	 * Holds the short effects under integer ids: 1 to 6 ignition, 7 and 8 retraction, 11 to 14
	 * swings, 15 to 19 clashes.
	 */
	final SoundManager mSoundManager = new SoundManager();
	/**
	 * mp plays the blade hum from R.raw.rrr, and media_player plays the user's music files; the
	 * two are stopped and reset independently.
	 */
	MediaPlayer mp, media_player;
	AssetFileDescriptor afd;
	HashMap<String,Integer> myHashTitle = new HashMap<String, Integer>();
	HashMap<String,String> myHashName = new HashMap<String,String>();
	DBManager dbmanager;
	/**
	 * Count the accelerometer events above each threshold. A clash fires on the third qualifying
	 * event and a swing on the eighth, and the matching count then restarts at zero.
	 */
	private int counter_hit = 0, counter_swing = 0;
	Button play_button_1, play_button_2, play_button_3, play_button_4, play_button_5;
	/**
	 * The camera and its parameters are shared with the Flashlight task, which reads and writes
	 * them on a background thread.
	 */
	public Camera cam;
	public Camera.Parameters p;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog to pick which chooser to build.
	 */
	final int CRYSTAL_DIALOG = 0, HILT_DIALOG = 1, JEDI_DIALOG = 2;
	MediaPlayer musicPlay;
	static SoundManager musicPlayer = new SoundManager();	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The crash-reporting session is started before any other setup step in onCreate.
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        
        preferences = getSharedPreferences("JediLightsaberPref", Context.MODE_PRIVATE);
        
        // DBManager is built on the application context rather than on this activity.
        dbmanager = new DBManager(getApplicationContext());
        
        // The launch count is read, increased by one and written back every time onCreate runs;
        // the rating prompt below tests the new value.
        has_rated_app = dbmanager.get_bool("has_rated_app");
        app_counter = dbmanager.get_int("app_counter");
        app_counter++;
        dbmanager.save_int("app_counter", app_counter);
        
        // One-time defaults for the first run. Sensitivity 4 maps to a multiplier of 1.0 in the
        // sensor listener, and volume 8 maps to a gain of 0.8 in set_volume.
        if(dbmanager.get_bool("did_first_run")==false)
        {
        	dbmanager.save_bool("did_first_run", true);
        	dbmanager.save_int("Sensitivity", 4);
        	dbmanager.save_int("Volume", 8);
        }
        
        // A separate one-time flag writes default background, blade and hilt ids into DBManager.
        // It is independent of did_first_run, so installs that already have that flag still get
        // these values once.
        if(dbmanager.get_bool("fix_blade_hilt_bug")==false)
        {
        	dbmanager.save_bool("fix_blade_hilt_bug", true);
        	dbmanager.save_int("Background", R.drawable.background1);
        	dbmanager.save_int("ActiveBlade", R.drawable.blue_blade);
        	dbmanager.save_int("ActiveHilt", R.drawable.hilt_1);
        }
        
        // The promotion dialog is shown only once, because its flag is saved before the dialog is
        // built or shown.
        if(dbmanager.get_bool("saw_motocross_rider")==false)
        {
        	dbmanager.save_bool("saw_motocross_rider", true);
        	final Dialog dialog = new Dialog(this);

        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(R.layout.download_motocross_rider_dialog);
        	// The dialog is cancelable, so pressing back dismisses it the same way as the No
        	// button.
        	dialog.setCancelable(true);
        	
        	TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        	dialog_text.setText("Creators of Force Saber presents new game - Motocross Rider! Get it now - it's free!");
        	
        	Button first_button = (Button) dialog.findViewById(R.id.dialog_first_button);
        	first_button.setText("No");
        	
        	first_button.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
        	});
        	
        	Button second_button = (Button) dialog.findViewById(R.id.dialog_second_button);
        	second_button.setText("Go to Google Play!");
        	
        	second_button.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				// The flag is saved before the store is launched, so it stays set even when no
    				// app can handle the intent.
    				dbmanager.save_bool("downloaded_motocross_rider", true);
    				FlurryAgent.logEvent("Go to Google Play for Motocross Rider");
    				Intent app_market_intent = new Intent(Intent.ACTION_VIEW);
    				app_market_intent.setData(Uri.parse("market://details?id=net.example.motocrossrider"));
    				open_store(app_market_intent);
    			}
        	});
        	
        	dialog.show();
        }
   
        // The rating prompt appears only on launches 3, 6, 10 and 13 while the user has not rated.
        // For example, launch 14 or any later launch skips it even if the app was never rated.
        if(has_rated_app == false)
        {
        	if(app_counter==3 || app_counter==6 || app_counter==10 || app_counter==13)
        	{
        		final Dialog dialog = new Dialog(this);

        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		dialog.setContentView(R.layout.rate_in_market_dialog);
        		// The dialog is not cancelable, so the user has to choose one of its two buttons.
        		dialog.setCancelable(false);
        	
        		TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        		dialog_text.setText("You have used 'Force Saber' a few times. If you like the app, maybe you could leave a 5-star rating in the Google Play? It would REALLY help me out as a developer! Thanks!");
        	
        		Button first_button = (Button) dialog.findViewById(R.id.dialog_first_button);
        		first_button.setText("No");
        	
        		first_button.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				dialog.dismiss();			
        			}
        		});
        	
        		Button second_button = (Button) dialog.findViewById(R.id.dialog_second_button);
        		second_button.setText("Sure, partner! :)");
        	
        		second_button.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				dialog.dismiss();
        				// has_rated_app is set and stored before the store opens, so later
        				// launches skip the prompt even if the store launch fails.
        				has_rated_app = true;
        				dbmanager.save_bool("has_rated_app", has_rated_app);
        				Intent app_market_intent = new Intent(Intent.ACTION_VIEW);
        				app_market_intent.setData(Uri.parse("market://details?id=org.example.lightsaber"));
        				open_store(app_market_intent);
        			}
        		});
        	
        		dialog.show();
        	}
        }

        // Fullscreen is read from SharedPreferences here. refresh_preferences later reads a
        // Fullscreen value from DBManager, but only this value changes the window.
        fullscreen = preferences.getBoolean("Fullscreen", false);
        
        if(fullscreen)
        {
        	// requestWindowFeature has to be called before setContentView, which is why the
        	// fullscreen setup comes ahead of inflating the layout.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        setContentView(R.layout.main);

        rt = (RelativeLayout) findViewById(R.id.relative);
        
        // This local hilt shadows the field of the same name, and it is the one the toggle
        // listener below repaints.
        Button hilt = (Button) findViewById(R.id.hilt);
        
        blade = (Button) findViewById(R.id.blade);
        bladeDouble = (Button) findViewById(R.id.blade_double);
        
        // Blade and hilt are restored from SharedPreferences, where saveUI writes them. The
        // resource defaults apply only when nothing was saved.
        active_blade = preferences.getInt("ActiveBlade", R.drawable.blue_blade);
        active_hilt = preferences.getInt("ActiveHilt", R.drawable.hilt_1);
        
        vibration = preferences.getBoolean("Vibration", false);
        // A default of 2 applies only if the key is absent. onResume overwrites vibration,
        // sensitivity and LED from DBManager right afterwards.
        sensitivity = preferences.getInt("Sensitivity", 2);
        LED = preferences.getBoolean("LED", false);
              
        hilt.setBackgroundResource(active_hilt);
        blade.setBackgroundResource(active_blade);
        
        // Applies the saved background id to the root layout.
        fillUIFromPreferences();
        
        // Each colour button sets the root background at once and commits the drawable id, so
        // fillUIFromPreferences restores it on the next launch. A long press on the same button
        // opens the context menu that sets the system wallpaper instead.
        Button pink_wallpaper = (Button) findViewById(R.id.pink_button);
        pink_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background6);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background6);
        		pEditor.commit();
            }
        });
        
        Button purple_wallpaper = (Button) findViewById(R.id.purple_button);
        purple_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background5);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background5);
        		pEditor.commit();
            }
        });
        
        Button yellow_wallpaper = (Button) findViewById(R.id.yellow_button);
        yellow_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background4);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background4);
        		pEditor.commit();
            }
        });
        
        Button red_wallpaper = (Button) findViewById(R.id.red_button);
        red_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background3);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background3);
        		pEditor.commit();
            }
        });
        
        Button green_wallpaper = (Button) findViewById(R.id.green_button);
        green_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background2);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background2);
        		pEditor.commit();
            }
        });
        
        Button blue_wallpaper = (Button) findViewById(R.id.blue_button);
        blue_wallpaper.setOnClickListener(new OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	rt.setBackgroundResource(R.drawable.background1);
            	SharedPreferences.Editor pEditor = preferences.edit();
        		pEditor.putInt("Background", R.drawable.background1);
        		pEditor.commit();
            }
        });
         
        // Registering these buttons makes a long press call onCreateContextMenu with the pressed
        // button as the view.
        registerForContextMenu(pink_wallpaper);
        registerForContextMenu(purple_wallpaper);
        registerForContextMenu(yellow_wallpaper);
        registerForContextMenu(red_wallpaper);
        registerForContextMenu(green_wallpaper);
        registerForContextMenu(blue_wallpaper);
        
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered here and again in onResume, and onPause and onStop unregister
        // it, so motion sounds play only while this screen is in the foreground.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        
        // Both magnitudes start at gravity, so a device at rest gives a delta near zero on the
        // first event instead of a jump of about 9.8 from zero.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        
        // initSounds runs before any addSound. The ids registered here are the ones the hilt
        // toggle and the sensor listener choose between with Random.
        mSoundManager.initSounds(getBaseContext());
        mSoundManager.addSound(1, R.raw.saber_on1);
        mSoundManager.addSound(2, R.raw.saber_on2);
        mSoundManager.addSound(3, R.raw.saber_on3);
        mSoundManager.addSound(4, R.raw.saber_on4);
        mSoundManager.addSound(5, R.raw.saber_on5);
        mSoundManager.addSound(6, R.raw.saber_on6);
        mSoundManager.addSound(7, R.raw.saber_off1);
        mSoundManager.addSound(8, R.raw.saber_off2);
        mSoundManager.addSound(11, R.raw.swing_2);
        mSoundManager.addSound(12, R.raw.swing_3);
        mSoundManager.addSound(13, R.raw.swing_4);
        mSoundManager.addSound(14, R.raw.swing_5);
        mSoundManager.addSound(15, R.raw.clash_1);
        mSoundManager.addSound(16, R.raw.clash_2);
        mSoundManager.addSound(17, R.raw.clash_3);
        mSoundManager.addSound(18, R.raw.clash_4);
        mSoundManager.addSound(19, R.raw.clash_5);
                
		Button crystal_choose = (Button) findViewById(R.id.crystal_button);
		
		crystal_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(CRYSTAL_DIALOG);
			}
		});
		
		Button hilt_choose = (Button) findViewById(R.id.hilt_button);
		
		hilt_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(HILT_DIALOG);				
			}
		});
		
		// The hum player is created from the raw resource. The same resource is also opened as a
		// file descriptor, so the player can be reset and pointed at it again after every stop.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.rrr);
	    
	    // afd stays open for the life of the activity and is reused by the toggle listener each
	    // time the blade is turned off; onDestroy closes it.
	    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.rrr);

	    
	      hilt.setOnClickListener(new View.OnClickListener() {
	    	 
	          @Override
	       public void onClick(View v) {
	              // Blade visibility is the toggle state: invisible means turn on, and any other
	              // state means turn off.
	              if (blade.getVisibility()==View.INVISIBLE)
	              {
	            	  // The double hilt also shows the second blade, painted with the same crystal
	            	  // as the first.
	            	  if (active_hilt==R.drawable.hilt_double)
	            	  {
	            		  bladeDouble.setBackgroundResource(active_blade);
	            		  bladeDouble.setVisibility(View.VISIBLE);
	            	  }
	            	  
	                  // Re-applying both backgrounds here picks up any crystal or hilt chosen in
	                  // the dialogs since the last toggle.
	                  blade.setBackgroundResource(active_blade);
	                  hilt.setBackgroundResource(active_hilt);
	                  blade.setVisibility(View.VISIBLE);
	                  // nextInt(5)+1 yields ids 1 to 5; for example, nextInt returning 0 plays id
	                  // 1.
	                  mSoundManager.playSound(new Random().nextInt(5)+1);
	                  sword_on = true;
	                  // prepare is attempted before start. Any exception is only printed, and
	                  // start is called either way.
	                  try {
						mp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	                  mp.start();
	              }
	              else
	              {
	                  blade.setBackgroundResource(active_blade);
	                  blade.setVisibility(View.INVISIBLE);
	                  bladeDouble.setVisibility(View.INVISIBLE);
	                  hilt.setBackgroundResource(active_hilt);
	                  sword_on = false;
	                  // nextInt(2)+7 picks retraction id 7 or 8.
	                  mSoundManager.playSound(new Random().nextInt(2)+7);
	                  // After stop, a MediaPlayer cannot start again without prepare, and reset
	                  // returns it to idle. So the data source is set again from afd and prepared
	                  // here, ready for the next ignition.
	                  mp.stop();
	                  mp.reset();
	                  try {
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	                  try {
						mp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	              }
	          }
	      });
	      
	      // media_player starts empty; a data source is set only when a music button is tapped.
	      media_player = new MediaPlayer();
	      
	      play_button_1 = (Button) findViewById(R.id.music_button1);
	      play_button_2 = (Button) findViewById(R.id.music_button2);
	      play_button_3 = (Button) findViewById(R.id.music_button3);
	      play_button_4 = (Button) findViewById(R.id.music_button4);
	      play_button_5 = (Button) findViewById(R.id.music_button5);
	      
	      // All slots start stopped, so at launch set_buttons_backgrounds shows only play or
	      // upload icons.
	      is_1_playing = false;
	      is_2_playing = false;
	      is_3_playing = false;
	      is_4_playing = false;
	      is_5_playing = false;
	      
	      // Both calls depend on the play_button fields assigned just above, so they must come
	      // after those lookups.
	      set_buttons_backgrounds();
	      set_music_buttons();
    }
    
    /**
     * Rebuilds all five music icons from scratch. A slot shows its play icon when music<N>.mp3
     * exists in the ForceSaber folder of external storage and the upload icon otherwise. The stop
     * icon overrides either when that slot's flag is set. It is called after every music state
     * change and on each onResume.
     */
    private void set_buttons_backgrounds()
    {        
        // The path is built from the external storage root on every call, so it follows whatever
        // directory the platform reports at that moment.
        File f1 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music1.mp3");
	    if(f1.exists())
	    	play_button_1.setBackgroundResource(R.drawable.play_button_1);
	    else
	    	play_button_1.setBackgroundResource(R.drawable.upload_button);
	    
	    // This check comes after the file test so the stop icon wins; for example, a playing slot
	    // 1 shows stop even though music1.mp3 exists.
	    if(is_1_playing)
	    	play_button_1.setBackgroundResource(R.drawable.stop_button);
	    
	    File f2 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music2.mp3");
	    if(f2.exists())
	    	play_button_2.setBackgroundResource(R.drawable.play_button_2);
	    else
	    	play_button_2.setBackgroundResource(R.drawable.upload_button);
	    
	    if(is_2_playing)
	    	play_button_2.setBackgroundResource(R.drawable.stop_button);
	    
	    File f3 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music3.mp3");
	    if(f3.exists())
	    	play_button_3.setBackgroundResource(R.drawable.play_button_3);
	    else
	    	play_button_3.setBackgroundResource(R.drawable.upload_button);
	    
	    if(is_3_playing)
	    	play_button_3.setBackgroundResource(R.drawable.stop_button);
	    
	    File f4 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music4.mp3");
	    if(f4.exists())
	    	play_button_4.setBackgroundResource(R.drawable.play_button_4);
	    else
	    	play_button_4.setBackgroundResource(R.drawable.upload_button);
	    
	    if(is_4_playing)
	    	play_button_4.setBackgroundResource(R.drawable.stop_button);
	    
	    File f5 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music5.mp3");
	    if(f5.exists())
	    	play_button_5.setBackgroundResource(R.drawable.play_button_5);
	    else
	    	play_button_5.setBackgroundResource(R.drawable.upload_button);
	    
	    if(is_5_playing)
	    	play_button_5.setBackgroundResource(R.drawable.stop_button);
    }
    
    /**
     * Attaches the five play/stop handlers. All of them share the single media_player, so starting
     * any slot first stops and resets the player and clears the other four flags.
     */
    private void set_music_buttons()
    {
    	  play_button_1.setOnClickListener(new View.OnClickListener() {
        	 
		          @Override
		          public void onClick(View v) {
		        	  // File existence is checked at tap time, not at setup, so a track copied in
		        	  // after launch plays without a restart.
		        	  File f1 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music1.mp3");
				      if(f1.exists())
				      {
				    	  // Stopping requires both that the player is playing and that this slot
				    	  // owns it. A track that ended on its own, or a slot whose load failed,
				    	  // falls through to the start branch instead.
				    	  if(media_player.isPlaying() && is_1_playing==true)
				    	  {
				    		  media_player.stop();
				    		  media_player.reset();
				    		  is_1_playing = false;
				    		  set_buttons_backgrounds();
				    	  }
				    	  else
				    	  {
				    		  try {
		    		                  // stop and reset end whatever slot was playing and return
		    		                  // the player to idle, which setDataSource requires.
		    		                  media_player.stop();
		    		                  media_player.reset();
		    		                  // The flags are switched before loading. If setDataSource or
		    		                  // prepare throws, slot 1 stays flagged while nothing plays,
		    		                  // until the next tap reloads it.
		    		                  is_1_playing = true;
		    		                  is_2_playing = false;
		    		                  is_3_playing = false;
		    		                  is_4_playing = false;
		    		                  is_5_playing = false;
		    		                  media_player.setDataSource(f1.getPath());
		    		                  // Slot 1 applies the volume before prepare, while slot 2
		    		                  // applies it after prepare; in both cases it is applied
		    		                  // before start.
		    		                  set_volume();
		    		                  // prepare is synchronous, so the UI thread waits here until
		    		                  // the file is ready to play.
		    		                  media_player.prepare();
		    		                  media_player.start();
		    		                  set_buttons_backgrounds();
		    		              } 
		    		              catch (IllegalArgumentException e) 
		    		              {
		    		                  e.printStackTrace();
		    		              }
		    		              catch (IllegalStateException e) 
		    		              {
		    		                  e.printStackTrace();
		    		              }
		    		              catch (IOException e) 
		    		              {
		    		                  e.printStackTrace();
		    		              }
				    	  }
				      }
				      else
				    	  show_upload_dialog(1);
		          }
          });
    	  
    	  play_button_2.setOnClickListener(new View.OnClickListener() {
         	 
	          @Override
	          public void onClick(View v) {
	        	  // Same flow as slot 1, for music2.mp3 and is_2_playing.
	        	  File f2 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music2.mp3");
			      if(f2.exists())
			      {
			    	  if(media_player.isPlaying() && is_2_playing==true)
			    	  {
			    		  media_player.stop();
			    		  media_player.reset();
			    		  is_2_playing = false;
			    		  set_buttons_backgrounds();
			    	  }
			    	  else
			    	  {
			    		  try {
	    		                  media_player.stop();
	    		                  media_player.reset();
	    		                  is_1_playing = false;
	    		                  is_2_playing = true;
	    		                  is_3_playing = false;
	    		                  is_4_playing = false;
	    		                  is_5_playing = false;
	    		                  media_player.setDataSource(f2.getPath());
	    		                  media_player.prepare();
	    		                  set_volume();
	    		                  media_player.start();
	    		                  set_buttons_backgrounds();
	    		              } 
	    		              catch (IllegalArgumentException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IllegalStateException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IOException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
			    	  }
			      }
			      else
			    	  show_upload_dialog(2);
	          }
          });
    	  
    	  play_button_3.setOnClickListener(new View.OnClickListener() {
         	 
	          @Override
	          public void onClick(View v) {
	        	  // Same flow as slot 1, for music3.mp3 and is_3_playing, without the set_volume
	        	  // call.
	        	  File f3 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music3.mp3");
			      if(f3.exists())
			      {
			    	  if(media_player.isPlaying() && is_3_playing==true)
			    	  {
			    		  media_player.stop();
			    		  media_player.reset();
			    		  is_3_playing = false;
			    		  set_buttons_backgrounds();
			    	  }
			    	  else
			    	  {
			    		  try {
	    		                  media_player.stop();
	    		                  media_player.reset();
	    		                  is_1_playing = false;
	    		                  is_2_playing = false;
	    		                  is_3_playing = true;
	    		                  is_4_playing = false;
	    		                  is_5_playing = false;
	    		                  media_player.setDataSource(f3.getPath());
	    		                  media_player.prepare();
	    		                  media_player.start();
	    		                  set_buttons_backgrounds();
	    		              } 
	    		              catch (IllegalArgumentException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IllegalStateException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IOException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
			    	  }
			      }
			      else
			    	  show_upload_dialog(3);
	          }
          });
    	  
    	  play_button_4.setOnClickListener(new View.OnClickListener() {
         	 
	          @Override
	          public void onClick(View v) {
	        	  // Same flow as slot 3, for music4.mp3 and is_4_playing.
	        	  File f4 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music4.mp3");
			      if(f4.exists())
			      {
			    	  if(media_player.isPlaying() && is_4_playing==true)
			    	  {
			    		  media_player.stop();
			    		  media_player.reset();
			    		  is_4_playing = false;
			    		  set_buttons_backgrounds();
			    	  }
			    	  else
			    	  {
			    		  try {
	    		                  media_player.stop();
	    		                  media_player.reset();
	    		                  is_1_playing = false;
	    		                  is_2_playing = false;
	    		                  is_3_playing = false;
	    		                  is_4_playing = true;
	    		                  is_5_playing = false;
	    		                  media_player.setDataSource(f4.getPath());
	    		                  media_player.prepare();
	    		                  media_player.start();
	    		                  set_buttons_backgrounds();
	    		              } 
	    		              catch (IllegalArgumentException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IllegalStateException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IOException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
			    	  }
			      }
			      else
			    	  show_upload_dialog(4);
	          }
          });
    	  
    	  play_button_5.setOnClickListener(new View.OnClickListener() {
         	 
	          @Override
	          public void onClick(View v) {
	        	  // Same flow as slot 3, for music5.mp3 and is_5_playing.
	        	  File f5 = new File(Environment.getExternalStorageDirectory() + "/ForceSaber/music5.mp3");
			      if(f5.exists())
			      {
			    	  if(media_player.isPlaying() && is_5_playing==true)
			    	  {
			    		  media_player.stop();
			    		  media_player.reset();
			    		  is_5_playing = false;
			    		  set_buttons_backgrounds();
			    	  }
			    	  else
			    	  {
			    		  try {
	    		                  media_player.stop();
	    		                  media_player.reset();
	    		                  is_1_playing = false;
	    		                  is_2_playing = false;
	    		                  is_3_playing = false;
	    		                  is_4_playing = false;
	    		                  is_5_playing = true;
	    		                  media_player.setDataSource(f5.getPath());
	    		                  media_player.prepare();
	    		                  media_player.start();
	    		                  set_buttons_backgrounds();
	    		              } 
	    		              catch (IllegalArgumentException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IllegalStateException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
	    		              catch (IOException e) 
	    		              {
	    		                  e.printStackTrace();
	    		              }
			    	  }
			      }
			      else
			    	  show_upload_dialog(5);
	          }
          });
    }
    
    /**
     * Shows how to add a track for slot nr. The displayed path ends in music<nr>.mp3 (nr 4 gives
     * music4.mp3), which matches the file that slot's button checks. Both fonts are loaded from
     * assets on every call, and a new dialog is built each time rather than going through
     * onCreateDialog.
     */
    private void show_upload_dialog(final int nr)
    {
    	Typeface roboto = Typeface.createFromAsset(getAssets(), "roboto.ttf");
		Typeface roboto_bold = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.upload_music);
		dialog.setTitle("How to upload music");
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		text.setTypeface(roboto);
		text.setText("To play music in the application, put your music file in:");
		
		TextView path = (TextView) dialog.findViewById(R.id.path);
		path.setTypeface(roboto_bold);
		path.setText("/sdcard/ForceSaber/music" + nr + ".mp3");
		
		TextView text2 = (TextView) dialog.findViewById(R.id.dialog_text_2);
		text2.setTypeface(roboto);
		text2.setText("You can do it by plugging your phone to PC/Mac by USB or by using file manager app, e.g.");
		
		TextView text3 = (TextView) dialog.findViewById(R.id.dialog_text_3);
		text3.setTypeface(roboto_bold);
		text3.setText("Fast File Manager");
		
		// Tapping the file manager's name logs an analytics event and opens its store page.
		text3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Fast File Manager");
				Intent ffm_intent = new Intent(Intent.ACTION_VIEW);
				ffm_intent.setData(Uri.parse("market://details?id=net.example.fastfilemanager"));
				open_store(ffm_intent);
			}
		});
		
		Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
		ok_button.setTypeface(roboto_bold);
		
		ok_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();				
			}
		});
		
		dialog.show();
    }
    
    @Override
    protected void onStart() {
    	// An analytics session is opened on every onStart and closed in onStop, so each visible
    	// period is recorded as one session.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	
    	super.onStart();
    }
    
    /**
     * Falls back to background1 when no Background value has been committed.
     */
    private void fillUIFromPreferences() 
    {
        rt.setBackgroundResource(preferences.getInt("Background", R.drawable.background1));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Re-registers the listener that onPause removed.
    	mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    	
    	// The camera is opened here and released in onPause, so other apps can use it while this
    	// one is away. If another app holds it, cam stays null and the flash is skipped.
    	try {
    		cam = Camera.open();
    	} catch (RuntimeException e) {
    		e.printStackTrace();
    	}
    	
    	// onPause already stopped the hum, so hiding the blade and clearing sword_on makes the
    	// screen match. The next hilt tap then ignites from scratch.
    	if(sword_on)
    	{
    		blade.setVisibility(View.INVISIBLE);
            bladeDouble.setVisibility(View.INVISIBLE);
    		sword_on = false;
    	}
    	
    	// Settings edited on the preferences screen are read back from DBManager here, and
    	// set_volume inside applies the new level to media_player.
    	refresh_preferences();
    	// Icons are rebuilt because onPause cleared every is_N_playing flag, and the music files
    	// may have changed while the app was away.
    	set_buttons_backgrounds();
    }
    
    @Override
    protected void onStop() {
    	// Ends the analytics and crash-report sessions, then detaches the sensor and stops the hum
    	// before the superclass call.
    	FlurryAgent.onEndSession(this);
    	BugSenseHandler.closeSession(this);
    	mSensorManager.unregisterListener(mSensorListener);
    	mp.stop();
    	super.onStop();
    	
    	// Blade and hilt choices are committed after the activity stops.
    	saveUI();
    }
    
    @Override
    protected void onPause() {
    	// Pausing silences everything: sensor events stop, both players are stopped and reset, and
    	// all slot flags are cleared.
    	mSensorManager.unregisterListener(mSensorListener);
    	// The camera goes back to the system for other apps; the lock waits for a running flash.
    	synchronized (this) {
    		if (cam != null) {
    			cam.release();
    			cam = null;
    		}
    	}
    	mp.stop();
    	mp.reset();
    	media_player.stop();
        media_player.reset();
        is_1_playing = false;
        is_2_playing = false;
        is_3_playing = false;
        is_4_playing = false;
        is_5_playing = false;
        
        // The hum player is pointed again at the descriptor that onCreate opened, and prepared,
        // so the hilt toggle can start it again after resume.
    	try {
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	super.onPause();
    	
    	// Saving here as well as in onStop keeps the chosen blade and hilt even if the process
    	// ends after pause.
    	saveUI();
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the camera if it is still open (there may be none, or onPause released it),
    	// both players and the hum descriptor.
    	if (cam != null)
    		cam.release();
    	mp.release();
    	media_player.release();
    	try {
    		afd.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	super.onDestroy();
    }

    /**
     * Writes the in-memory blade and hilt ids chosen in the dialogs to SharedPreferences, where
     * onCreate reads them. commit writes synchronously and returns once the values are stored.
     */
    public void saveUI() 
    {        	
    	SharedPreferences.Editor pEditor = preferences.edit();
        pEditor.putInt("ActiveBlade", active_blade);
        pEditor.putInt("ActiveHilt", active_hilt);
        pEditor.putInt("app_launch_counter", app_launch_counter);
        pEditor.commit();
    }
    
    /**
     * Copies vibration, fullscreen, sensitivity, volume and LED from DBManager into the fields
     * that the sensor listener and set_volume read. Missing keys take whatever DBManager returns
     * for them.
     */
    public void refresh_preferences()
    {
    	vibration = dbmanager.get_bool("Vibration");
    	fullscreen = dbmanager.get_bool("Fullscreen");
    	sensitivity = dbmanager.get_int("Sensitivity");
    	volume = dbmanager.get_int("Volume");
    	set_volume();
    	LED = dbmanager.get_bool("LED");
    }
    
    /**
     * Maps the stored level from 1 to 10 to a MediaPlayer gain of level divided by 10, so 7 gives
     * 0.7 on both channels. Any other value, such as 0 or 11, falls back to 0.8. Only media_player
     * is affected; the hum and the effects keep their own volume.
     */
    private void set_volume()
    {
    	float volume_float;
    	// Reads the level again itself, so a call from a music button still uses the latest stored
    	// value.
    	volume = dbmanager.get_int("Volume");
        
        switch(volume)
        {
        	case 1: volume_float=0.1f;
        		break;
        	case 2: volume_float=0.2f;
    			break;
        	case 3: volume_float=0.3f;
    			break;
        	case 4: volume_float=0.4f;
    			break;
        	case 5: volume_float=0.5f;
    			break;
        	case 6: volume_float=0.6f;
    			break;
        	case 7: volume_float=0.7f;
    			break;
        	case 8: volume_float=0.8f;
			break;
        	case 9: volume_float=0.9f;
 			break;
        	case 10: volume_float=1.0f;
 			break;
 			default: volume_float=0.8f;
				break;
        }
        
    	media_player.setVolume(volume_float, volume_float);
    }
    
    /**
     * showDialog calls this the first time each id is requested, and the Activity keeps the
     * returned dialog and shows the same instance on later requests. So the listeners here are
     * attached once per id, and an unknown id returns an empty dialog.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = new Dialog(this);
		
		switch(id)
		{
			case CRYSTAL_DIALOG:
				dialog.setContentView(R.layout.crystal_dialog);
				dialog.setTitle("Choose your crystal:");
				
				Button blueBladeButton = (Button) dialog.findViewById(R.id.blue_crystal_button);

				blueBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Only the field changes. The visible blade shows the new crystal on the
						// next hilt toggle, and saveUI stores it on pause or stop.
						active_blade = R.drawable.blue_blade;
						dialog.dismiss();
					}
				});
				
				Button greenBladeButton = (Button) dialog.findViewById(R.id.green_crystal_button);

				greenBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.green_blade;
						dialog.dismiss();
					}
				});
			
				Button yellowBladeButton = (Button) dialog.findViewById(R.id.yellow_crystal_button);
				
				yellowBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.yellow_blade;
						dialog.dismiss();
					}
				});
				
				Button violetBladeButton = (Button) dialog.findViewById(R.id.violet_crystal_button);
				
				violetBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.violet_blade;
						dialog.dismiss();
					}
				});
				
				Button redBladeButton = (Button) dialog.findViewById(R.id.red_crystal_button);
				
				redBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.red_blade;
						dialog.dismiss();
					}
				});
				
				Button whiteBladeButton = (Button) dialog.findViewById(R.id.white_crystal_button);
				
				whiteBladeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.white_blade;
						dialog.dismiss();
					}
				});
				
				Button silverButton = (Button) dialog.findViewById(R.id.silver_crystal_button);
				
				silverButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.silver_blade;
						dialog.dismiss();
					}
				});
				
				Button goldButton = (Button) dialog.findViewById(R.id.gold_crystal_button);
				
				goldButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.gold_blade;
						dialog.dismiss();
					}
				});
				
				Button orangeButton = (Button) dialog.findViewById(R.id.orange_crystal_button);
				
				orangeButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.orange_blade;
						dialog.dismiss();
					}
				});
				
				Button blackButton = (Button) dialog.findViewById(R.id.black_crystal_button);
				
				blackButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.black_blade;
						dialog.dismiss();
					}
				});
				
				Button cyanButton = (Button) dialog.findViewById(R.id.cyan_crystal_button);
				
				cyanButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.cyan_blade;
						dialog.dismiss();
					}
				});
				
				Button lightGreenButton = (Button) dialog.findViewById(R.id.light_green_crystal_button);
				
				lightGreenButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.light_green_blade;
						dialog.dismiss();
					}
				});
				
				Button pinkButton = (Button) dialog.findViewById(R.id.pink_crystal_button);
				
				pinkButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.pink_blade;
						dialog.dismiss();
					}
				});
				
				Button darkBlueButton = (Button) dialog.findViewById(R.id.dark_blue_crystal_button);
				
				darkBlueButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.dark_blue_blade;
						dialog.dismiss();
					}
				});
				
				Button greenYellowButton = (Button) dialog.findViewById(R.id.green_yellow_crystal_button);
				
				greenYellowButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_blade = R.drawable.green_yellow_blade;
						dialog.dismiss();
					}
				});
				
			break;
			
			case HILT_DIALOG:
				dialog.setContentView(R.layout.hilt_dialog);
				dialog.setTitle("Choose your hilt:");
				
				Button hilt1Button = (Button) dialog.findViewById(R.id.hilt1);

				hilt1Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// As with crystals, only active_hilt changes; the hilt image updates on
						// the next toggle.
						active_hilt = R.drawable.hilt_1;
						dialog.dismiss();
					}
				});
				
				Button hilt2Button = (Button) dialog.findViewById(R.id.hilt2);

				hilt2Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_2;
						dialog.dismiss();
					}
				});
			
				Button hilt3Button = (Button) dialog.findViewById(R.id.hilt3);
				
				hilt3Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_3;
						dialog.dismiss();
					}
				});
				
				Button hilt4Button = (Button) dialog.findViewById(R.id.hilt4);
				
				hilt4Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_4;
						dialog.dismiss();
					}
				});
				
				Button hilt5Button = (Button) dialog.findViewById(R.id.hilt5);
				
				hilt5Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_5;
						dialog.dismiss();
					}
				});
				
				Button hilt6Button = (Button) dialog.findViewById(R.id.hilt6);
				
				hilt6Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_6;
						dialog.dismiss();
					}
				});
				
				Button hilt7Button = (Button) dialog.findViewById(R.id.hilt7);
				
				hilt7Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_7;
						dialog.dismiss();
					}
				});
				
				Button hilt8Button = (Button) dialog.findViewById(R.id.hilt8);
				
				hilt8Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_8;
						dialog.dismiss();
					}
				});
				
				Button hilt9Button = (Button) dialog.findViewById(R.id.hilt9);
				
				hilt9Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_9;
						dialog.dismiss();
					}
				});
				
				Button hilt10Button = (Button) dialog.findViewById(R.id.hilt10);
				
				hilt10Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_10;
						dialog.dismiss();
					}
				});
				
				Button hilt11Button = (Button) dialog.findViewById(R.id.hilt11);
				
				hilt11Button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						active_hilt = R.drawable.hilt_11;
						dialog.dismiss();
					}
				});
				
				Button hiltDoubleButton = (Button) dialog.findViewById(R.id.hiltdouble);
				
				hiltDoubleButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Choosing the double hilt makes the next ignition also show bladeDouble,
						// painted with the current crystal.
						active_hilt = R.drawable.hilt_double;
						dialog.dismiss();
					}
				});		
			break;
		}
		
		return dialog;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      
        // Inflates the options menu from R.menu.menu; returning true lets the menu be shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        
        return true;
    }

    /**
     * Every branch returns true, so any item id, listed or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            
            case R.id.settings:
            	// Opens the settings screen; the values it saves are read back by
            	// refresh_preferences when this activity resumes.
            	Intent preferences_intent = new Intent(this, Preferences.class);
                startActivity(preferences_intent);
                break;
                
            case R.id.stats:
            	// The statistics dialog is built anew each time and shows the hit and swing totals
            	// that the sensor listener accumulates in DBManager.
            	final Dialog dialog = new Dialog(Main.this);
        		dialog.setTitle("Statistics");
        		dialog.setContentView(R.layout.statistics);
        		dialog.setCancelable(true);
        		
        		TextView hits = (TextView) dialog.findViewById(R.id.hits);
        		TextView hits_value = (TextView) dialog.findViewById(R.id.hits_value);
        		TextView swings = (TextView) dialog.findViewById(R.id.swings);
        		TextView swings_value = (TextView) dialog.findViewById(R.id.swings_value);
        		Button ok_button = (Button) dialog.findViewById(R.id.ok_button_s);
        		
        		hits.setText("Hits:");
        		// Concatenating with an empty string turns the stored int into text for the
        		// TextView.
        		hits_value.setText("" + dbmanager.get_int("hits"));
        		swings.setText("Swings:");
        		swings_value.setText("" + dbmanager.get_int("swings"));
        		ok_button.setText("OK");
            	
        		ok_button.setOnClickListener(new View.OnClickListener() {

         			@Override
         			public void onClick(View v) {
         				dialog.dismiss();
         			}
         		});
        		
        		dialog.show();
                break;
                
            case R.id.rate_app:
            	FlurryAgent.logEvent("Rate app!");
            	// Marking the app as rated also stops the launch-count prompt in onCreate from
            	// appearing again.
            	has_rated_app = true;
            	dbmanager.save_bool("has_rated_app", true);
                Intent pro_intent = new Intent(Intent.ACTION_VIEW);
                pro_intent.setData(Uri.parse("market://details?id=org.example.lightsaber"));
                open_store(pro_intent);
                break;
                
            case R.id.more_apps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                FlurryAgent.logEvent("More apps!");
                // A search URI opens store search results instead of a single app page.
                intent.setData(Uri.parse("market://search?q=Example+Studios"));
                open_store(intent);
                break;
                
            case R.id.motocross_rider:
            	FlurryAgent.logEvent("Get Motocross Rider");
            	Intent moto_intent = new Intent(Intent.ACTION_VIEW);
            	moto_intent.setData(Uri.parse("market://details?id=net.example.motocrossrider"));
                open_store(moto_intent);
            	break;
        }

        return true;
    }
    
    /**
     * Opens a store link. An ACTION_VIEW intent with a market: URI is resolved by an installed
     * store app; without one, startActivity throws ActivityNotFoundException and a toast is shown
     * instead.
     */
    private void open_store(Intent market_intent) {
    	try {
    		startActivity(market_intent);
    	} catch (ActivityNotFoundException activityNotFoundException) {
    		Toast.makeText(this, "You don't have Google Play installed.", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Only the six wallpaper buttons are registered, so name is always set. The added item reuses
     * the button's view id, which lets onContextItemSelected tell which background to apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String name = null;
        
        switch(v.getId())
        {
        	case R.id.pink_button: name = "Pink";
        		break;
        	case R.id.purple_button: name = "Purple";
        		break;
        	case R.id.yellow_button: name = "Yellow";
    			break;
        	case R.id.red_button: name = "Red";
    			break;
        	case R.id.green_button: name = "Green";
    			break;
        	case R.id.blue_button: name = "Blue";
    			break;
        }
        
        // For example, a long press on the red button gives the header "Red wallpaper:".
        menu.setHeaderTitle(name + " wallpaper:");
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Set as wallpaper");
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		
	    // Maps the item id, which is the pressed button's view id, back to the same background
	    // drawable the short press uses, and installs it as the system wallpaper.
	    WallpaperManager wallpaper_manager = WallpaperManager.getInstance(getApplicationContext());
	
	    switch (item.getItemId()) {
	        case R.id.pink_button:
	              try {
	                    // setResource runs on the UI thread here; an IOException is printed and
	                    // the success toast is skipped.
	                    wallpaper_manager.setResource(R.drawable.background6);
	                  } catch (IOException e) {
	                    e.printStackTrace();
	                    return true;
	                  }
	              break;
	        case R.id.purple_button:
	            try {
	                wallpaper_manager.setResource(R.drawable.background5);
	            } catch (IOException e) {
	              e.printStackTrace();
	              return true;
	            }
	            break;
	        case R.id.yellow_button:
	            try {
	                wallpaper_manager.setResource(R.drawable.background4);
	            } catch (IOException e) {
	              e.printStackTrace();
	              return true;
	            }
	            break;
	        case R.id.red_button:
	            try {
	                wallpaper_manager.setResource(R.drawable.background3);
	            } catch (IOException e) {
	              e.printStackTrace();
	              return true;
	            }
	            break;
	        case R.id.green_button:
	            try {
	                wallpaper_manager.setResource(R.drawable.background2);
	            } catch (IOException e) {
	              e.printStackTrace();
	              return true;
	            }
	            break;
	        case R.id.blue_button:
	            try {
	                wallpaper_manager.setResource(R.drawable.background1);
	            } catch (IOException e) {
	              e.printStackTrace();
	              return true;
	            }
	            break;
	        default:
	            break;
	    }
	    
	    Toast.makeText(getApplicationContext(), "Wallpaper successfully changed!", Toast.LENGTH_LONG).show();
	
	    return true;
	}
    
    /**
     * Pulses the torch once, off the UI thread. It switches the flash to torch mode, starts the
     * preview, waits 10 ms, then switches the flash off and stops the preview. It works on the cam
     * and p fields shared with the activity, and a new task is created for every clash.
     */
    private class Flashlight extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) {
            // onPause releases the camera under the same lock; without one there is no flash.
            synchronized (Main.this) {
                if (cam == null)
                    return null;
                p = cam.getParameters();
            
                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
            
                try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            
                p.setFlashMode(Parameters.FLASH_MODE_OFF);
                cam.setParameters(p);
                cam.stopPreview();
            }
            return null;
		}
	}
    
    /** Accelerometer listener that plays swing and clash sounds */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
	
		// On each event, the magnitude of the acceleration vector is compared with the previous
		// one. The difference is added to 0.9 times the running mAccel, so a steady pull such as
		// gravity fades out while sudden changes build up. For example, at rest the magnitude
		// stays near 9.81, delta is about 0 and mAccel decays toward 0. A jerk that lifts the
		// magnitude from 9.81 to 17.31 adds 7.5, which exceeds the clash threshold of 6.5 at level
		// 4.
		public void onSensorChanged(SensorEvent se) {
			// The Vibrator is fetched on every event but used only when a clash fires with
			// vibration on.
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			
			// Converts the level to a multiplier: 1 gives 1.9, 4 gives 1.0 and 7 gives 0.4, so a
			// higher level lowers both thresholds. Values outside 1 to 7 pass through unchanged;
			// for example, 0 makes both thresholds 0.
			double mSensitivity = sensitivity;
			
			if(mSensitivity == 1) mSensitivity = 1.9;
			else if(mSensitivity == 2) mSensitivity = 1.5;
			else if(mSensitivity == 3) mSensitivity = 1.3;
			else if(mSensitivity == 4) mSensitivity = 1;
			else if(mSensitivity == 5) mSensitivity = 0.7;
			else if(mSensitivity == 6) mSensitivity = 0.5;
			else if(mSensitivity == 7) mSensitivity = 0.4;
			
			// The clash threshold is 6.5 times the multiplier: 6.5 at level 4 and about 12.35 at
			// level 1. The counter is not cleared on quieter events, so any three qualifying
			// events in total fire one clash.
			if (sword_on && (mAccel > 6.5*mSensitivity) ) {	            
	            counter_hit++;
	            if(counter_hit>2)
	            {
	            	 // nextInt(4)+15 picks clash ids 15 to 18.
	            	 mSoundManager.playSound(new Random().nextInt(4)+15);
	            	 if(vibration)
	            		 v.vibrate(80);
	            	 if(LED)
	            	 {
	            		 // A flash is attempted only when the device reports a camera flash and
	            		 // the LED setting is on.
	            		 if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
	            		 {
	            			 new Flashlight().execute();
	            		 }
	            	 }
	            	 // The read, increment and write in DBManager keep a running total that the
	            	 // statistics dialog shows.
	            	 dbmanager.save_int("hits", dbmanager.get_int("hits")+1);
	                 counter_hit = 0;
	            }
	         }
			
			// The swing threshold is 0.7 times the multiplier, so any event strong enough for a
			// clash also advances the swing counter. Eight qualifying events play one swing sound
			// chosen from ids 11 to 14.
			if(sword_on && (mAccel > 0.7*mSensitivity) ) {	         		           
				counter_swing++;
				if(counter_swing>7)
	            {
	            	 mSoundManager.playSound(new Random().nextInt(4)+11);
	            	 dbmanager.save_int("swings", dbmanager.get_int("swings")+1);
	                 counter_swing = 0;
	            }
			 }
		}
	
			// Accuracy changes are ignored; only the raw values in onSensorChanged are used.
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
	};

}
