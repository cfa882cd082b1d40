/*
 * Writes a command string to a fixed sysfs GPIO node; the lifecycle hooks do nothing, and the
 * static writer needs no instance.
 */
package com.zaltadex.unity.manager;

import com.zaltadex.unity.activity.MainForUnityActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDKGPIOManager {
	private static final String TAG = "SDKGPIOManager";
	private MainForUnityActivity mContext;
	public static String gpio = "/sys/devices/vendor/vendor:ivg_io@1/iv_gpio_state";
	public SDKGPIOManager(MainForUnityActivity context) {
		mContext = context;
	}
	
	public void onDestroy(){
		
	}
	
	public void onResume(){
		
	}
	
	public void onPause(){
		
	}
	
	/**
	 * Opens the node on each call and try-with-resources closes it. A missing node or failed write
	 * is only printed, so callers cannot tell that it failed. Bytes use the platform default
	 * charset.
	 */
	public static void writeGPIOValue(String command){
		try (FileOutputStream fops = new FileOutputStream(gpio)) {
			fops.write(command.getBytes());
			fops.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
