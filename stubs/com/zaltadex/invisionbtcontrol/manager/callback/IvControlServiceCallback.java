package com.zaltadex.invisionbtcontrol.manager.callback;

/**
 * Stand-in for the device's hand controller service callback.
 */
public interface IvControlServiceCallback {
	void onKeyEventChanged(int keycode, int keyevent, int deviceId);

	void onDeviceConnect(String addr, String name, int deviceId);

	void onDeviceDisConnect(int deviceId);

	void onDeviceManufacturerModel(String manufacturerModel, int deviceId);
}
