/*
 * Acts as the Unity player's Android activity and the bridge between Unity scripts and device
 * services: Unity calls the public unity* methods, which delegate to the account, pay, gesture,
 * speech, sensor, GPIO and controller managers built in onCreate. Results travel back through
 * callback objects that Unity registers with the set*Callback methods; controller events arrive on
 * mClientListener and are forwarded at once, while login, pay and init results are posted to
 * mHandler and delivered from its handleMessage. The managers are usable only after onCreate, and
 * the lifecycle methods pass pause, resume and destroy on to them.
 */
package com.zaltadex.unity.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltadex.invisionbtcontrol.manager.IvControlManager;
import com.zaltadex.invisionbtcontrol.manager.callback.IvControlListener;
import com.zaltadex.invisionbtcontrol.manager.callback.IvControlServiceCallback;
import com.zaltadex.unity.callback.GestureEventCallback;
import com.zaltadex.unity.callback.HandShankConnStateCallback;
import com.zaltadex.unity.callback.HandShankKeyEventCallback;
import com.zaltadex.unity.callback.LoginSystemCallback;
import com.zaltadex.unity.callback.PaySystemCallback;
import com.zaltadex.unity.callback.SpeechEventCallback;
import com.zaltadex.unity.manager.SDKAccountManager;
import com.zaltadex.unity.manager.SDKGPIOManager;
import com.zaltadex.unity.manager.SDKGestureManager;
import com.zaltadex.unity.manager.SDKSenorManager;
import com.zaltadex.unity.manager.SDKSpeechManager;
import com.zaltadex.unity.pay.IVPayManager;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainForUnityActivity extends UnityPlayerActivity {
	public static final String TAG = "MainForUnityActivity";
	private IVAccountManager mIVAccountManager;
	private IVPayManager mIVPayManager;

	private SDKSpeechManager sdkSpeechManager;
	private SDKGestureManager sdkGestureManager;
	private SDKSenorManager sdkSenorManager;
	private SDKGPIOManager sdkgpioManager;
	private SDKAccountManager sdkAccountManager;
	private static final boolean NEW_GUIDE = false;
	/**
	 * Manufacturer model per controller device id, filled by onDeviceManufacturerModel and emptied
	 * per device on disconnect; unityGetManufacturerModel reads it.
	 */
	private Map<Integer,String> mManufacturerModelMap = new HashMap<Integer,String>();
	private IvControlManager mControlClient;

	/**
	 * Registered with mControlClient in initControlManager and unregistered in onDestroy; each
	 * event is dropped silently when Unity has not set the matching callback.
	 */
	private IvControlServiceCallback mClientListener = new IvControlListener() {
		@Override
		public void onKeyEventChanged(int keycode, int keyevent, int deviceId) {
			Log.w("dev-fk", "onKeyEventChanged keycode=" + keycode + " ; keyevent=" + keyevent + " ; deviceId=" + deviceId);
			if (handShankKeyEventCallback != null) {
				handShankKeyEventCallback.onKeyEventChanged(keycode, keyevent, deviceId);
			}
		}
		
		@Override
		public void onDeviceConnect(String addr, String name, int deviceId) {
			Log.w("dev-fk", "onDeviceConnect deviceId=" + deviceId);
			if (handShankConnStateCallback != null){
				// Connection state is reported as 1 for connected and 0 for disconnected, the same
				// values unityBTConnected returns.
				handShankConnStateCallback.onConnectionStateChange(deviceId, 1);
			}
		}
	
		@Override
		public void onDeviceDisConnect(int deviceId) {
			Log.w("dev-fk", "onDeviceDisConnect deviceId=" + deviceId);
			if (handShankConnStateCallback != null){
				handShankConnStateCallback.onConnectionStateChange(deviceId, 0);
			}
			// Removing the entry makes unityGetManufacturerModel return null for this device until
			// it reports a model again.
			mManufacturerModelMap.remove(deviceId);
		}
		
		@Override
		public void onDeviceManufacturerModel(String mManufacturerModel,int deviceId) {
			Log.d("dev-a"," MainForUnityActivity onDeviceManufacturerModel == " +deviceId + " mManufacturerModel = " +mManufacturerModel);
			mManufacturerModelMap.put(deviceId, mManufacturerModel);
		}
	};
	
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		// The managers exist only after onCreate, which the activity lifecycle runs before onPause
		// and onResume.
		sdkSpeechManager.onPause();
		mIVAccountManager.onPause();
		mIVPayManager.onPause();
	}

	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		sdkSpeechManager.onResume();
		mIVAccountManager.onResume();
		mIVPayManager.onResume();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	protected void onStart() {
		super.onStart();
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return super.onKeyUp(keyCode, keyEvent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");
		mIVAccountManager = new IVAccountManager(this);
		mIVPayManager = new IVPayManager(this);
		initControlManager();
		initPermission();

		sdkGestureManager = new SDKGestureManager(this);
		sdkSpeechManager = new SDKSpeechManager(this);
		sdkSenorManager = new SDKSenorManager(this);
		sdkgpioManager = new SDKGPIOManager(this);
		sdkAccountManager = new SDKAccountManager(this);
	}


	/**
	 *需要动态申请的权限
	 */
	private void initPermission(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  // 表示sdk version >=23  Android 6.0
			// Permissions not yet granted are requested with code 123; the camera reads the pay code.
			String permissions[] = {android.Manifest.permission.CAMERA};
			ArrayList<String> toApplyList = new ArrayList<String>();
			for (String perm:permissions){
				if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)){
					toApplyList.add(perm);
				}
			}
			// tmpList has exactly the list's size, so toArray fills it in place instead of
			// allocating a new array.
			String tmpList[] = new String[toApplyList.size()];
			if (!toApplyList.isEmpty()){
				requestPermissions(toApplyList.toArray(tmpList),123);
			}
		}
	}


	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){

	}

	private void initControlManager(){
		mControlClient = new IvControlManager(this);
		mControlClient.registerServiceDataCallback(mClientListener);
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		mControlClient.unregisterServiceDataCallback();
		sdkGestureManager.onDestroy();
		sdkSpeechManager.onDestroy();
		mIVAccountManager.onDestroy();
		mIVPayManager.onDestroy();
		super.onDestroy();
	}
	
	
	/**
	 * Message codes for mHandler; arg1 carries the error code for HANDLER_LOGIN_FAILED, and both
	 * pay codes carry the result string in the message data under "pay_result".
	 */
	public static final int HANDLER_UNITY_INIT_COMPLETED = 1;
	public static final int HANDLER_LOGIN_SUCCESS = 2;
	public static final int HANDLER_LOGIN_FAILED = 3;
	public static final int HANDLER_PAY_SUCCESS = 4;
	public static final int HANDLER_PAY_FAILED = 5;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs there even when sendMessage was called from another thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v(TAG, " Handler msg.what=" + msg.what);
			switch (msg.what) {
			
			case HANDLER_UNITY_INIT_COMPLETED:
				 // getAndroidOsSystemProperties gives an empty string when the property value is
				 // null and null when the reflective lookup fails; the serial is read even when no
				 // login callback is set.
				 String serialno = getAndroidOsSystemProperties("ro.serialno");
				if (loginSystemCallback != null) {
					// The account name is "" when no account exists, since getAccountName falls
					// back to its empty default.
					loginSystemCallback.onInitAccountName(mIVAccountManager.getAccountName());
					loginSystemCallback.onInitSerialno(serialno);
				}
				break;
				
			case HANDLER_LOGIN_SUCCESS:
				// 登录、注册成功
				if (loginSystemCallback != null) {
					loginSystemCallback.onLoginSuccess(mIVAccountManager.getAccountName());
				}

				break;

			case HANDLER_LOGIN_FAILED:
				// 登录、注册失败
				if (loginSystemCallback != null) {
					// The error code becomes a string, so the default -1 from onActivityResult
					// reaches Unity as "-1".
					loginSystemCallback.onLoginFailed(""+ msg.arg1);
				}

				break;
			
			case HANDLER_PAY_SUCCESS:
				// 支付成功
				Bundle bundle = msg.getData();
				if(bundle!=null){
					// getString yields null when the sender put no pay_result entry, and that null
					// is passed on as the success result.
					String result = bundle.getString("pay_result");
					if (paySystemCallback != null) {
						paySystemCallback.onSdkWxmicropaySuccess(result);
					}
				}

				break;
				
			case HANDLER_PAY_FAILED:
				Bundle bundle1 = msg.getData();
				Log.v(TAG, " mHandler HANDLER_PAY_FAILED (bundle!=null)=" + (bundle1!=null));
				if(bundle1!=null){
					String result = bundle1.getString("pay_result");
					Log.v(TAG, "123 mHandler HANDLER_PAY_FAILED result=" + result);
					if (paySystemCallback != null) {
						paySystemCallback.onSdkWxmicropayFailded(result);
					}
				}

				break;
				
			default:
				break;
			}
		}
	};
	
	// ************************************************************************************************** Java2Unity.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w(TAG, "onActivityResult requestCode=" + requestCode + " ; resultCode=" + resultCode);
		// Request code 1 is the one IVAccountManager.login uses; code 2 goes to the pay manager,
		// and any other code is ignored.
		if (1 == requestCode) {
			// A failure with null data reports err_code -1.
			if (RESULT_OK == resultCode) {
				// A successful login carries no data; the handler reads the account name itself
				// through getAccountName.
				mHandler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
			} else {
				int errCode = null != data ? data.getIntExtra("err_code", -1) : -1;
				Message msg = new Message();
				msg.what = HANDLER_LOGIN_FAILED;
				msg.arg1 = errCode;
				mHandler.sendMessage(msg);
			}
		}else if (2 == requestCode) {
			mIVPayManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The gesture and speech setters hand the callback to their manager; unlike the controller,
	 * login and pay callbacks, they are not stored in this activity.
	 */
	public void setGestureEventCallback(GestureEventCallback gestureEventCallback) {
		Log.v(TAG, "setGestureEventCallback !=null ? " + (gestureEventCallback !=null));
		sdkGestureManager.setGestureEventCallback(gestureEventCallback);
	}

	public boolean unityIsGestureRunning() {
		Log.v(TAG, "unityIsGestureRunning isRunning() = " + sdkGestureManager.isRunning());
		return sdkGestureManager.isRunning();
	}

	public void unityStartGestureService() {
		Log.v(TAG, "unityStartGestureService");
		sdkGestureManager.startService();
	}

	public void unityStopGestureService() {
		Log.v(TAG, "unityStopGestureService");
		sdkGestureManager.stopService();		
	}

	public void setSpeechEventCallback(SpeechEventCallback speechEventCallback) {
		Log.v(TAG, "setSpeechEventCallback !=null ? " + (speechEventCallback !=null));
		sdkSpeechManager.setSpeechEventCallback(speechEventCallback);
	}

	public boolean unityIsSpeechRunning() {
		Log.v(TAG, "unityIsSpeechRunning isRunning() = " + sdkSpeechManager.isRunning());
		return sdkSpeechManager.isRunning();
	}

	public void unityStartSpeechService() {
		Log.v(TAG, "unityStartSpeechService");
		sdkSpeechManager.startService();
	}

	public void unityStopSpeechService() {
		Log.v(TAG, "unityStopSpeechService");
		sdkSpeechManager.stopService();		
	}


	public void unityStartNextApp() {
		Log.w("dev-sw", "unityStartNextApp");

		// If the component is not installed, startActivity throws, the exception is logged and
		// finish is skipped, so this activity stays open.
		try {
			ComponentName cn = new ComponentName("com.iv.setupwizard", "com.iv.setupwizard.dpad.DpadActivity");
			Intent intent = new Intent();
			intent.setComponent(cn);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Log.w("dev-sw", "unity startApp Exception");
		}
	}


	public void unityStartIVLauncher() {
		Log.w("dev-a", "unityStartIVLauncher");

		// Same pattern as unityStartNextApp: finish runs only after startActivity returned without
		// throwing.
		try {
			ComponentName cn = new ComponentName("com.iv.launchervr", "com.iv.launchervr.LauncherActivity");
			Intent intent = new Intent();
			intent.setComponent(cn);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Log.w("dev-a", "unity startApp Exception");
		}
	}
	public int[] unityGetTouchPosition(int index){
		return mControlClient.getTouchPosition(index);
	}

	/**
	 * Returns the model cached from onDeviceManufacturerModel, or null when the device never
	 * reported one or has disconnected since.
	 */
	public String unityGetManufacturerModel(int index){
		Log.v("dev-a", "unityGetManufacturerModel index="+index+ " == " + mManufacturerModelMap.get(index));
		return mManufacturerModelMap.get(index);
	}

	/**
	 * Logs the cached model but returns the value queried from the control client rather than the
	 * cached one.
	 */
	public String getManufacturerModel(int index){
		Log.v("dev-a", "unityGetManufacturerModel index="+index+ " == " + mManufacturerModelMap.get(index));
		return mControlClient.getManufacturerModel(index);
	}

	public void unitySetGPIOValues(String gpioValue){
		Log.v("dev-a", "unitySetGPIOValues gpioValue = " + gpioValue);
		SDKGPIOManager.writeGPIOValue(gpioValue);
	}

	public float[] unity3DofMatrix(int index){
		return mControlClient.getOrientationArray(index);
	}

	// 两个手柄的矩阵：每段首位为 1 表示有效，-1 表示无效
	public float[] unity3Dof2Matrix(){
		// Layout of 34 floats: index 0 is the flag and 1 to 16 the matrix for controller 0, index
		// 17 is the flag and 18 to 33 the matrix for controller 1.
		float matrix01[] = new float[34];
		matrix01[0] = -1;
		matrix01[17] = -1;
		float[] matrix0 = mControlClient.getOrientationArray(0);
		// A null array or one not exactly 16 long leaves this segment's flag at -1 and its 16
		// slots at 0; for example, if only controller 1 reports, the result is -1, sixteen zeros,
		// then 1 followed by its matrix.
		if (matrix0 != null && matrix0.length == 16)
		{
			matrix01[0] = 1;
			for (int i=0; i<16; i++){
				matrix01[i+1]= matrix0[i];
			}
		}

		float[] matrix1 = mControlClient.getOrientationArray(1);
		if (matrix1 != null && matrix1.length == 16)
		{
			matrix01[17] = 1;
			for (int i=0; i<16; i++){
				matrix01[18+i]= matrix1[i];
			}
		}

		return matrix01;
	}

	// 手柄事项回调
	private HandShankConnStateCallback handShankConnStateCallback;

	/**
	 * Stored callbacks are read by mClientListener at event time, so setting one to null stops
	 * those events from reaching Unity without unregistering anything.
	 */
	public void setHandShankConnStateCallback(HandShankConnStateCallback handShankConnStateCallback) {
		Log.v(TAG, "setHandShankConnStateCallback !=null ? " + (handShankConnStateCallback!=null));
		this.handShankConnStateCallback = handShankConnStateCallback;
	};
	
	// 手柄事项回调
	private HandShankKeyEventCallback handShankKeyEventCallback;

	public void setHandShankKeyEventCallback(HandShankKeyEventCallback handShankKeyEventCallback) {
		Log.v(TAG, "setHandShankKeyEventCallback !=null ? " + (handShankKeyEventCallback!=null));
		this.handShankKeyEventCallback = handShankKeyEventCallback;
	};

	// 登录、注册 回调
	private LoginSystemCallback loginSystemCallback;

	/**
	 * mHandler checks loginSystemCallback when each message is handled, not when it was sent, so a
	 * callback set after a login result was posted but before it was handled still receives it.
	 */
	public void setLoginSystemCallback(LoginSystemCallback loginSystemCallback) {
		Log.v(TAG, "setLoginSystemCallback !=null ? " + (loginSystemCallback!=null));
		this.loginSystemCallback = loginSystemCallback;
	}; 
	
	// 支付 回调
	private PaySystemCallback paySystemCallback;

	public void setPaySystemCallback(PaySystemCallback paySystemCallback) {
		Log.v(TAG, "setPaySystemCallback !=null ? " + (paySystemCallback!=null));
		this.paySystemCallback = paySystemCallback;
	};
	
	/**
	 * Posts HANDLER_UNITY_INIT_COMPLETED; the account name and serial number are delivered only if
	 * setLoginSystemCallback was called before the handler runs, otherwise nothing is sent.
	 */
	public void unityInitCompleted() {
		Log.w(TAG, "unityInitCompleted");
		mHandler.sendEmptyMessage(HANDLER_UNITY_INIT_COMPLETED);
	}

	/* 登录  */
	public void unityLoginAndRegister() {
		Log.w(TAG, "unityLoginAndRegister name=" + mIVAccountManager.getAccountName());
		// With an existing account, success is posted at once without showing the login screen;
		// otherwise the result comes later through onActivityResult with request code 1.
		if (mIVAccountManager.isLogin()) {
			mHandler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
		} else {
			mIVAccountManager.login();
		}
	}
	
	/* 支付   */
	public void unityPay(String para) {
		Log.w(TAG, "unityPay para=" + para);
		// A null para is ignored and no pay callback fires.
		if (null != para) {
			mIVPayManager.startPay(para);
		}
	}
	
	/* 是否连接 */
	public int unityBTConnected(int index) {
		// The connection flag is mapped to 1 or 0 so Unity gets an int.
		int connected = mControlClient.getConnectState(index) ? 1 : 0;
		Log.w(TAG, "unityBTConnected index=" + index + " ; connected=" + connected);
		return connected;
	}
	
	/* 获取角度     */
	public float unityGetCompassSensorOrientation() {
		return sdkSenorManager.getCompassOrientation();
	}
	
	/* 开启传感器  */
	public void unityOpenCompassSensor(int index) {
		Log.w(TAG, "unityOpenCompassSensor index=" + index);
		// The index is passed unchanged to the sensor manager; unityCloseCompassSensor undoes it
		// with the same index.
		sdkSenorManager.registerSensorEventListener(index);
	}

	/* 关闭传感器  */
	public void unityCloseCompassSensor(int index) {
		Log.w(TAG, "unityCloseCompassSensor index=" + index);
		sdkSenorManager.unregisterSensorEventListener(index);
	}
	
	/* 登录 账户 */
	public void unityLoginAccount(String accountName,String accountPassword,String authToken) {
		sdkAccountManager.login(accountName,accountPassword,authToken);
	}
	
	/* 删除 账户 */
	public void unityRemoveAccount(String accountName) {
		sdkAccountManager.removeAccount(accountName);
	}
	
	/* 获取 账户 */
	public String unityGetAccount() {
		return sdkAccountManager.getAccount();
	}
	
	/* 获取 账户s */
	public String[] unityGetAccounts() {
		return sdkAccountManager.getAccounts();
	}
	
	/* 获取 密码 */
	public String getPassword() {
		return sdkAccountManager.getPassword();
	}
	
	/* 获取 令牌 */
	public String unityGetAuthToken() {
		// The account type is the same one IVAccountManager queries.
		return sdkAccountManager.getAuthToken("com.zaltadex.AccountType");
	}
	
	/* 注册 账户 */
	public void unityRegisterAccount(String accountName,String accountPassword,String verifycode){
		sdkAccountManager.register(accountName,accountPassword,verifycode, "com.zaltadex.AccountType");	
	}
	
	
	static Method systemProperties_get = null;
	/**
	 * Resolves the hidden android.os.SystemProperties.get(String) through reflection on every call
	 * and stores the Method in systemProperties_get; returns "" when the property value is null,
	 * and null when any step throws.
	 */
	static String getAndroidOsSystemProperties (String key) {
	    String ret;
	    try {
	        systemProperties_get = Class.forName("android.os.SystemProperties").getMethod("get", 
	        new Class[] {String.class});
	        if ((ret = (String) systemProperties_get.invoke(null, key)) == null)
	        	return ("");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return (null); 
	   }
	    return ret; 
	}
	
	private String parseFloat(float[] value){
		StringBuilder sb = new StringBuilder();
		for (float data : value) {
			sb.append(data);
			sb.append("#");
		}
		return sb.toString();
	}
}
