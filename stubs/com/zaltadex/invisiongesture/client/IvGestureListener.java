package com.zaltadex.invisiongesture.client;

/**
 * Stand-in for the device's gesture listener: does nothing until overridden.
 */
public class IvGestureListener implements IvGestureServiceCallback {
	public void onGestureStatusChanged(boolean haveHand, int handShape, int handGesture) {
	}
}
