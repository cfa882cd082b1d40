/*
 * Records every callback Unity would receive as one string in events, in arrival order: the method
 * name, then its arguments separated by spaces. For example, onConnectionStateChange(0, 2) becomes
 * "onConnectionStateChange 0 2". until lets a caller wait for such an event while it pumps
 * Robolectric's main looper itself.
 */
package com.zaltadex.unity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltadex.unity.callback.GestureEventCallback;
import com.zaltadex.unity.callback.HandShankConnStateCallback;
import com.zaltadex.unity.callback.HandShankKeyEventCallback;
import com.zaltadex.unity.callback.LoginSystemCallback;
import com.zaltadex.unity.callback.PaySystemCallback;
import com.zaltadex.unity.callback.SpeechEventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Plays Unity's part for the tests and the example: every callback records what it receives. */
public class UnityPart implements GestureEventCallback, HandShankConnStateCallback, HandShankKeyEventCallback,
        LoginSystemCallback, PaySystemCallback, SpeechEventCallback {
    /**
     * Copy-on-write, so callbacks on other threads can add entries while the test thread reads by
     * index or iterates.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /** Runs the main looper until done holds, while background work goes on. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds, before failing; a condition that is
        // already true returns after one idle, without sleeping.
        for (int i = 0; i < 400; i++) {
            // Runs the tasks now queued on the main looper, so a condition that depends on
            // main-thread work can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // fail throws AssertionError, which ends the calling test or example.
        fail("timed out");
    }

    public void onStartCompleted() { events.add("onStartCompleted"); }
    public void onExit() { events.add("onExit"); }
    public void onGestureStatusChanged(boolean haveHand, int handShape, int handGesture) {
        events.add("onGestureStatusChanged " + haveHand + " " + handShape + " " + handGesture);
    }
    public void onConnectionStateChange(int deviceId, int state) { events.add("onConnectionStateChange " + deviceId + " " + state); }
    public void onKeyEventChanged(int keycode, int keyevent, int deviceId) {
        events.add("onKeyEventChanged " + keycode + " " + keyevent + " " + deviceId);
    }
    public void onInitAccountName(String name) { events.add("onInitAccountName " + name); }
    public void onInitSerialno(String serialno) { events.add("onInitSerialno " + serialno); }
    public void onLoginSuccess(String name) { events.add("onLoginSuccess " + name); }
    public void onLoginFailed(String errCode) { events.add("onLoginFailed " + errCode); }
    public void onSdkWxmicropaySuccess(String result) { events.add("onSdkWxmicropaySuccess " + result); }
    public void onSdkWxmicropayFailded(String result) { events.add("onSdkWxmicropayFailded " + result); }
    public void onWake(String s) { events.add("onWake " + s); }
    public void onRecog(String s) { events.add("onRecog " + s); }
}
