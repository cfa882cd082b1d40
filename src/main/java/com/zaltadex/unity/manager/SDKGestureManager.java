/*
 * Bridges the gesture service to a GestureEventCallback for the Unity activity. The constructor
 * registers a status callback with IvGestureManager and a broadcast receiver for the service's on
 * and off completion actions, and onDestroy must undo both. startService and stopService make the
 * service call on a new thread and set isBusy, which only a matching completion broadcast clears.
 * If that broadcast never arrives, every later start and stop call is blocked. Events that arrive
 * before setGestureEventCallback, or while it is null, are only logged.
 */
package com.zaltadex.unity.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zaltadex.invisiongesture.client.IvGestureListener;
import com.zaltadex.invisiongesture.client.IvGestureManager;
import com.zaltadex.invisiongesture.client.IvGestureServiceCallback;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.callback.GestureEventCallback;

public class SDKGestureManager {
	private static final String TAG = "SDKGestureManager";
	private MainForUnityActivity mContext;
	private IvGestureManager gestureManager;
	
	/**
	 * Forwards each hand status change unchanged; gestureEventCallback is read when the event
	 * arrives, so it can be set after construction.
	 */
	private IvGestureServiceCallback gestureServiceCallback = new IvGestureListener(){

		@Override
		public void onGestureStatusChanged(boolean haveHand, int handShape,
				int handGesture) {
			Log.w(TAG, "onGestureStatusChanged haveHand="+haveHand+" ; handShape="+handShape+" ; handGesture="+handGesture+" ; (gestureEventCallback!=null)?"+(gestureEventCallback!=null));
			if(gestureEventCallback != null){
				gestureEventCallback.onGestureStatusChanged(haveHand, handShape ,handGesture);
			}
		}
		
	};
	private GestureEventCallback gestureEventCallback;
	public void setGestureEventCallback(GestureEventCallback gestureEventCallback){
		this.gestureEventCallback = gestureEventCallback;
	}
	public SDKGestureManager(MainForUnityActivity context) {
		mContext = context;
		gestureManager = new IvGestureManager(context);
		gestureManager.registerServiceCallback(gestureServiceCallback);
		
		IntentFilter gestureIntentFilter = new IntentFilter();
		gestureIntentFilter.addAction(IV_GESTURE_CLOSE_COMPLETED);
		gestureIntentFilter.addAction(IV_GESTURE_OPEN_COMPLETED);
		context.registerReceiver(gestureBroadcastReceiver, gestureIntentFilter);
	}
	
	/**
	 * Calling this twice makes unregisterReceiver throw IllegalArgumentException, because the
	 * receiver is already removed.
	 */
	public void onDestroy(){
		gestureManager.unregisterServiceCallback();
		mContext.unregisterReceiver(gestureBroadcastReceiver);
	}
	
	public void onResume(){
		
	}
	
	public void onPause(){
		
	}
	// Set while a start/stop request is pending; cleared by the completion broadcast
	private volatile boolean isBusy = false;
	public void startService(){
		Log.w(TAG, "startService new thread isBusy="+isBusy+" ; isRunning()="+isRunning());
		// Skipped while a request is pending or the service already reports running; for example,
		// a second call before the on broadcast arrives does nothing.
		if(!isBusy && !this.isRunning()){
			isBusy = true;
			// Runs on a new thread so the service start does not block the caller.
			new Thread(new Runnable(){
				public void run(){
					gestureManager.startService();
				}
			}).start();
		}
	}
	
	public void stopService(){
		Log.w(TAG, "stopService new thread isBusy="+isBusy+" ; isRunning()="+isRunning());
		if(!isBusy && this.isRunning()){
			isBusy = true;
			new Thread(new Runnable(){
				public void run(){
					gestureManager.stopService();
				}
			}).start();
		}
	}
	
	/**
	 * Asks the service each time; no state is cached here.
	 */
	public boolean isRunning(){
		return gestureManager.getServiceState();
	}
	
	private static final String IV_GESTURE_OPEN_COMPLETED = "com.zaltadex.gesture.on";
	private static final String IV_GESTURE_CLOSE_COMPLETED = "com.zaltadex.gesture.off";
	/**
	 * Either completion action clears isBusy, whichever request was pending, then reports a start
	 * as onStartCompleted and a stop as onExit.
	 */
	private BroadcastReceiver gestureBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.w(TAG, "gestureBroadcastReceiver onReceive action="+action);
			if (IV_GESTURE_OPEN_COMPLETED.equals(action)) {
				isBusy = false;
				if(gestureEventCallback != null){
					gestureEventCallback.onStartCompleted();
				}
			}else if(IV_GESTURE_CLOSE_COMPLETED.equals(action)){
				isBusy = false;
				if(gestureEventCallback != null){
					gestureEventCallback.onExit();
				}
			}
		}
		
	};
}
