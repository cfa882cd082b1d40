/*
 * Start, exit, and the wake or recognized text as strings.
 */
package com.zaltadex.unity.callback;

/**
 * Speech service events for Unity.
 */
public interface SpeechEventCallback {
	void onStartCompleted();

	void onExit();

	void onWake(String s);

	void onRecog(String s);
}
