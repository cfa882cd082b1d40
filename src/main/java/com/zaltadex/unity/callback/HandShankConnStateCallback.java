/*
 * One notification per change, naming the controller by its deviceId.
 */
package com.zaltadex.unity.callback;

/**
 * Hand controller connection changes for Unity: state 1 connected, 0 disconnected.
 */
public interface HandShankConnStateCallback {
	void onConnectionStateChange(int deviceId, int state);
}
