/*
 * Connects IvSpeechManager to an optional SpeechEventCallback for the Unity activity. The
 * constructor registers speechCallback, which relays start, exit, wake and recognition events
 * unchanged; with no SpeechEventCallback set they are only logged. startService, stopService and
 * isRunning call straight through on the caller's thread with no busy guard, and onDestroy
 * unregisters the callback.
 */
package com.zaltadex.unity.manager;

import android.util.Log;

import com.zaltadex.speechsysservice.IvSpeechManager;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.callback.SpeechEventCallback;

public class SDKSpeechManager {
	private static final String TAG = "SDKSpeechManager";
	private MainForUnityActivity mContext;
	private IvSpeechManager speechManager;
	private IvSpeechManager.SpeechCallback speechCallback = new IvSpeechManager.SpeechCallback(){
		@Override
		public void onStartCompleted() {
			Log.w(TAG, "onStartCompleted (speechEventCallback!=null) ? "+(speechEventCallback!=null));
			if(speechEventCallback != null){
				speechEventCallback.onStartCompleted();
			}
		}
		@Override
		public void onExit() {
			Log.w(TAG, "onExit (speechEventCallback!=null) ? "+(speechEventCallback!=null));
			if(speechEventCallback != null){
				speechEventCallback.onExit();
			}
		}
		@Override
		public void onWake(String s) {
			Log.w(TAG, "onWake s="+s+" ; (speechEventCallback!=null) ? "+(speechEventCallback!=null));
			if(speechEventCallback != null){
				speechEventCallback.onWake(s);
			}
		}
		@Override
		public void onRecog(String s) {
			Log.w(TAG, "onRecog s="+s+" ; (speechEventCallback!=null) ? "+(speechEventCallback!=null));
			if(speechEventCallback != null){
				speechEventCallback.onRecog(s);
			}
		}
	};
	/**
	 * Read at each event, so it can be set or replaced after construction; while it is null,
	 * events are dropped.
	 */
	private SpeechEventCallback speechEventCallback;
	public void setSpeechEventCallback(SpeechEventCallback speechEventCallback){
		this.speechEventCallback = speechEventCallback;
	}
	public SDKSpeechManager(MainForUnityActivity context) {
		mContext = context;
		
		speechManager = new IvSpeechManager(mContext);
		speechManager.registerServiceCallback(speechCallback);
	}
	
	public void onDestroy(){
		speechManager.unregisterServiceCallback();
	}

	public void onResume(){
		
	}
	
	public void onPause(){
		
	}
	
	public void startService(){
		speechManager.startService();
	}
	
	public void stopService(){
		speechManager.stopService();
	}
	
	public boolean isRunning(){
		return speechManager.isRunning();
	}
}
