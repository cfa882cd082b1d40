package com.zaltadex.invisionbtcontrol.manager.callback;

/**
 * Stand-in for the device's hand controller listener: every callback does nothing until
 * overridden.
 */
public class IvControlListener implements IvControlServiceCallback {
	public void onKeyEventChanged(int keycode, int keyevent, int deviceId) {
	}

	public void onDeviceConnect(String addr, String name, int deviceId) {
	}

	public void onDeviceDisConnect(int deviceId) {
	}

	public void onDeviceManufacturerModel(String manufacturerModel, int deviceId) {
	}
}
