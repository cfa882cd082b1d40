package com.zaltadex.invisiongesture.client;

/**
 * Stand-in for the device's gesture service callback.
 */
public interface IvGestureServiceCallback {
	void onGestureStatusChanged(boolean haveHand, int handShape, int handGesture);
}
