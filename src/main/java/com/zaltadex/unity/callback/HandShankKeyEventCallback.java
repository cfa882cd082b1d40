/*
 * deviceId comes last, after keycode and keyevent.
 */
package com.zaltadex.unity.callback;

/**
 * Hand controller key events for Unity.
 */
public interface HandShankKeyEventCallback {
	void onKeyEventChanged(int keycode, int keyevent, int deviceId);
}
