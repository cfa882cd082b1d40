package com.zaltadex.speechsysservice;

import android.content.Context;

/**
 * Stand-in for the device's speech service client. Starting and stopping switch isRunning and
 * report onStartCompleted and onExit. The manager last created is in {@link #current}; its
 * {@link #wake} and {@link #recog} play the device hearing a wake word and a phrase while it runs.
 */
public class IvSpeechManager {
	public static IvSpeechManager current;
	private SpeechCallback callback;
	private boolean running;

	public IvSpeechManager(Context context) {
		current = this;
	}

	public void registerServiceCallback(SpeechCallback callback) {
		this.callback = callback;
	}

	public void unregisterServiceCallback() {
		callback = null;
	}

	public boolean isRunning() {
		return running;
	}

	public void startService() {
		running = true;
		if (callback != null) {
			callback.onStartCompleted();
		}
	}

	public void stopService() {
		running = false;
		if (callback != null) {
			callback.onExit();
		}
	}

	// Device side.

	public void wake(String word) {
		if (running && callback != null) {
			callback.onWake(word);
		}
	}

	public void recog(String phrase) {
		if (running && callback != null) {
			callback.onRecog(phrase);
		}
	}

	public interface SpeechCallback {
		void onStartCompleted();

		void onExit();

		void onWake(String s);

		void onRecog(String s);
	}
}
