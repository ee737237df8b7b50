package pl.tallazo.jedilightsaber;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/** The phone's part that the tests set up: media info, an accelerometer and a recording task executor. */
public class Phone {
    /** Background tasks started by the screens (the flash blinks), run only when a test runs them. */
    public final List<Runnable> tasks = new ArrayList<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final SensorManager sensors =
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    public Phone() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        shadowOf(sensors).addSensor(accelerometer);
        DeviceCamera.heldByAnotherApp = false;
    }

    /** The camera as a device has it: open fails while another app holds it, and a released one can't be used. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        public static boolean heldByAnotherApp;

        @Implementation
        protected static Camera open() {
            if (heldByAnotherApp) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            if (isReleased()) throw new RuntimeException("Method called after release()");
            return super.getParameters();
        }
    }

    /** Sends one accelerometer reading of each magnitude, in order. */
    public void jerk(float... magnitudes) {
        for (float magnitude : magnitudes)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, magnitude}).setTimestamp(1).build());
    }

    public static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static boolean playedAny(ShadowSoundPool pool, int... resources) {
        for (int resource : resources)
            if (pool.wasResourcePlayed(resource)) return true;
        return false;
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
