/*
 * Three notifications with no return value; hand state carries a flag and two codes.
 */
package com.zaltadex.unity.callback;

/**
 * Gesture service events for Unity; Unity implements it and hands it in.
 */
public interface GestureEventCallback {
	void onStartCompleted();

	void onExit();

	void onGestureStatusChanged(boolean haveHand, int handShape, int handGesture);
}
