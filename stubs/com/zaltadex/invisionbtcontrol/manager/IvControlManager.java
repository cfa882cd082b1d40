package com.zaltadex.invisionbtcontrol.manager;

import android.content.Context;

import com.zaltadex.invisionbtcontrol.manager.callback.IvControlServiceCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's hand controller service client. It answers per device id from what
 * the device side (connect, key, move, disconnect) reported, and passes those reports to the one
 * registered callback. The manager last created is in {@link #current}, where the device is
 * played.
 */
public class IvControlManager {
	public static IvControlManager current;
	private IvControlServiceCallback callback;
	private final Map<Integer, String> models = new HashMap<>();
	private final Map<Integer, float[]> orientations = new HashMap<>();
	private final Map<Integer, int[]> touches = new HashMap<>();

	public IvControlManager(Context context) {
		current = this;
	}

	public void registerServiceDataCallback(IvControlServiceCallback callback) {
		this.callback = callback;
	}

	public void unregisterServiceDataCallback() {
		callback = null;
	}

	public boolean getConnectState(int deviceId) {
		return models.containsKey(deviceId);
	}

	public int[] getTouchPosition(int deviceId) {
		return touches.get(deviceId);
	}

	/** 16 values, or null while the controller has reported no orientation. */
	public float[] getOrientationArray(int deviceId) {
		return orientations.get(deviceId);
	}

	public String getManufacturerModel(int deviceId) {
		return models.get(deviceId);
	}

	// Device side.

	public void connect(int deviceId, String addr, String name, String model) {
		models.put(deviceId, model);
		if (callback != null) {
			callback.onDeviceConnect(addr, name, deviceId);
			callback.onDeviceManufacturerModel(model, deviceId);
		}
	}

	public void key(int deviceId, int keycode, int keyevent) {
		if (callback != null && models.containsKey(deviceId)) {
			callback.onKeyEventChanged(keycode, keyevent, deviceId);
		}
	}

	public void move(int deviceId, float[] orientation, int[] touch) {
		orientations.put(deviceId, orientation);
		touches.put(deviceId, touch);
	}

	public void disconnect(int deviceId) {
		models.remove(deviceId);
		orientations.remove(deviceId);
		touches.remove(deviceId);
		if (callback != null) {
			callback.onDeviceDisConnect(deviceId);
		}
	}
}
