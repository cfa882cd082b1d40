package com.zaltadex.invisiongesture.client;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the device's gesture service client. Starting and stopping switch the service
 * state and send the completion broadcasts com.zaltadex.gesture.on and com.zaltadex.gesture.off.
 * The manager last created is in {@link #current}; its {@link #hand} plays the device seeing a
 * hand while the service runs.
 */
public class IvGestureManager {
	public static IvGestureManager current;
	private final Context context;
	private IvGestureServiceCallback callback;
	private boolean running;

	public IvGestureManager(Context context) {
		this.context = context;
		current = this;
	}

	public void registerServiceCallback(IvGestureServiceCallback callback) {
		this.callback = callback;
	}

	public void unregisterServiceCallback() {
		callback = null;
	}

	public boolean getServiceState() {
		return running;
	}

	public void startService() {
		running = true;
		context.sendBroadcast(new Intent("com.zaltadex.gesture.on"));
	}

	public void stopService() {
		running = false;
		context.sendBroadcast(new Intent("com.zaltadex.gesture.off"));
	}

	// Device side.

	public void hand(boolean haveHand, int handShape, int handGesture) {
		if (running && callback != null) {
			callback.onGestureStatusChanged(haveHand, handShape, handGesture);
		}
	}
}
