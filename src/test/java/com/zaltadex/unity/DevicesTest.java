/*
 * Checks the device side of MainForUnityActivity: hand controllers, gesture and speech services,
 * compass, GPIO, app switching and the wake-up engine. Device events are raised through each
 * manager's current instance. UnityPart records, in order, which callbacks reached Unity. Private
 * fields are read by name with ReflectionHelpers. Gesture results are awaited with
 * UnityPart.until; the other checks follow their calls directly.
 */
package com.zaltadex.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.baidu.speech.EventManager;
import com.zaltadex.invisionbtcontrol.manager.IvControlManager;
import com.zaltadex.invisiongesture.client.IvGestureManager;
import com.zaltadex.speechsysservice.IvSpeechManager;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.manager.SDKGPIOManager;
import com.zaltadex.unity.recognizer.IVWakeUp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private final UnityPart unity = new UnityPart();

    @Test
    public void startBuildsEveryManagerAndDestroyUnregistersCallbacks() {
        ActivityController<MainForUnityActivity> controller = Robolectric.buildActivity(MainForUnityActivity.class).setup();
        MainForUnityActivity activity = controller.get();
        // These strings must match the activity's field names, and setup must have set each of
        // these fields.
        for (String manager : new String[]{"mIVAccountManager", "mIVPayManager", "sdkSpeechManager", "sdkGestureManager",
                "sdkSenorManager", "sdkgpioManager", "sdkAccountManager", "mControlClient"}) {
            assertNotNull(manager, ReflectionHelpers.getField(activity, manager));
        }
        activity.setHandShankConnStateCallback(unity);
        activity.setGestureEventCallback(unity);
        activity.setSpeechEventCallback(unity);
        // The full lifecycle ends in destroy; after that, events from the controller, gesture and
        // speech services must reach none of the callbacks set above.
        controller.pause().resume().pause().stop().destroy();

        IvControlManager.current.connect(0, "00:11", "pad", "IV-1");
        IvGestureManager.current.startService();
        IvGestureManager.current.hand(true, 1, 1);
        IvSpeechManager.current.startService();
        // Idling runs anything posted to the main looper, so a late callback would still show up
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), unity.events);
    }

    @Test
    public void handControllerEventsAndQueries() {
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setHandShankConnStateCallback(unity);
        activity.setHandShankKeyEventCallback(unity);
        IvControlManager device = IvControlManager.current;
        device.connect(0, "00:11", "left", "IV-L");
        device.connect(1, "00:22", "right", "IV-R");
        // key takes device, keycode and event; the callback reports keycode 96, event 0, then
        // device 1.
        device.key(1, 96, 0);
        float[] left = new float[16];
        float[] right = new float[16];
        for (int i = 0; i < 16; i++) {
            left[i] = i;
            right[i] = 100 + i;
        }
        device.move(0, left, new int[]{3, 4});

        // The 34 floats are laid out as [0] device 0's flag, [1..16] its matrix, [17] device 1's
        // flag and [18..33] its matrix. Device 1 is connected but has not moved yet, so its flag
        // is -1.
        float[] both = activity.unity3Dof2Matrix();
        assertEquals(1, both[0], 0);
        assertArrayEquals(left, Arrays.copyOfRange(both, 1, 17), 0);
        assertEquals(-1, both[17], 0);
        device.move(1, right, new int[]{5, 6});
        both = activity.unity3Dof2Matrix();
        assertArrayEquals(left, Arrays.copyOfRange(both, 1, 17), 0);
        // Once device 1 has moved, its flag becomes 1 and its matrix follows.
        assertEquals(1, both[17], 0);
        assertArrayEquals(right, Arrays.copyOfRange(both, 18, 34), 0);
        assertArrayEquals(left, activity.unity3DofMatrix(0), 0);
        // The touch position is the int pair from that device's last move.
        assertArrayEquals(new int[]{5, 6}, activity.unityGetTouchPosition(1));
        assertEquals(1, activity.unityBTConnected(1));
        assertEquals("IV-R", activity.unityGetManufacturerModel(1));
        assertEquals("IV-R", activity.getManufacturerModel(1));

        // Disconnecting clears both the connected flag and the model, which then reads null.
        device.disconnect(1);
        assertEquals(0, activity.unityBTConnected(1));
        assertNull(activity.unityGetManufacturerModel(1));
        // move raises no callback: only the three connection changes and the key event are
        // recorded.
        assertEquals(List.of("onConnectionStateChange 0 1", "onConnectionStateChange 1 1", "onKeyEventChanged 96 0 1",
                "onConnectionStateChange 1 0"), unity.events);
    }

    @Test
    public void gestureServiceStartsReportsHandsAndStops() throws Exception {
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setGestureEventCallback(unity);
        activity.unityStartGestureService();
        // The test waits for onStartCompleted rather than expecting it at once.
        UnityPart.until(() -> unity.events.contains("onStartCompleted"));
        assertTrue(activity.unityIsGestureRunning());
        // The hand state true, shape 2, gesture 5 reaches Unity as the same three values.
        IvGestureManager.current.hand(true, 2, 5);
        activity.unityStopGestureService();
        UnityPart.until(() -> unity.events.contains("onExit"));
        assertFalse(activity.unityIsGestureRunning());
        assertEquals(List.of("onStartCompleted", "onGestureStatusChanged true 2 5", "onExit"), unity.events);
    }

    @Test
    public void speechServiceReachesUnity() {
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setSpeechEventCallback(unity);
        activity.unityStartSpeechService();
        // Start and stop are checked right after their calls, with no waiting, and the events are
        // already there.
        assertTrue(activity.unityIsSpeechRunning());
        IvSpeechManager.current.wake("hello");
        IvSpeechManager.current.recog("open the door");
        activity.unityStopSpeechService();
        assertFalse(activity.unityIsSpeechRunning());
        assertEquals(List.of("onStartCompleted", "onWake hello", "onRecog open the door", "onExit"), unity.events);
    }

    @Test
    public void compassGivesTheDegreeWhileOpen() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is registered before the activity is set up.
        shadowOf(sensors).addSensor(orientation);
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.unityOpenCompassSensor(0);
        read(sensors, orientation, 90f);
        // A reading of 90.5 after 90 still leaves 90 as the reported degree.
        read(sensors, orientation, 90.5f);
        assertEquals(90f, activity.unityGetCompassSensorOrientation(), 0);
        activity.unityCloseCompassSensor(0);
        // After close, a reading of 180 no longer changes it.
        read(sensors, orientation, 180f);
        assertEquals(90f, activity.unityGetCompassSensorOrientation(), 0);
    }

    private static void read(SensorManager sensors, Sensor orientation, float degree) {
        // values[0] carries the degree; the other two axes are 0.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{degree, 0, 0}).build());
    }

    @Test
    public void gpioValueIsWrittenToTheFile() throws Exception {
        File file = File.createTempFile("gpio", null);
        // The GPIO path is a static field, pointed at a temp file so that the write can be read
        // back.
        SDKGPIOManager.gpio = file.getPath();
        Robolectric.setupActivity(MainForUnityActivity.class).unitySetGPIOValues("1");
        // The file holds exactly "1", with no newline.
        assertEquals("1", Files.readString(file.toPath()));
    }

    @Test
    public void appSwitchStartsTheOtherPackageInANewTask() {
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.unityStartNextApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.iv.setupwizard.dpad.DpadActivity", next.getComponent().getClassName());
        // The other app starts in a new task, and the activity finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.unityStartIVLauncher();
        // The launcher is matched by package only.
        assertEquals("com.iv.launchervr", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wakeUpStartsWithTheKeywordFileAndReleaseStops() throws Exception {
        List<String> heard = new ArrayList<>();
        IVWakeUp wakeUp = new IVWakeUp(RuntimeEnvironment.getApplication(),
                (name, params, data, offset, length) -> heard.add(name + " " + params));
        // The engine is taken before start so that it can be driven directly after release.
        EventManager engine = ReflectionHelpers.getField(wakeUp, "wakeup");
        wakeUp.start();
        // Strips the "wp.start " prefix to parse the JSON params; kws-file names the WakeUp.bin
        // asset.
        assertEquals("assets:///WakeUp.bin", new JSONObject(heard.get(0).substring("wp.start ".length())).get("kws-file"));
        wakeUp.release();
        engine.send("wp.start", null, null, 0, 0);
        // After release, the listener has heard only wp.stop with null params; the later wp.start
        // sent straight to the engine is not heard.
        assertEquals(List.of("wp.stop null"), heard.subList(1, heard.size()));
    }
}
