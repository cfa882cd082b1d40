package com.baidu.speech;

/**
 * Stand-in for the speech engine's event listener.
 */
public interface EventListener {
	void onEvent(String name, String params, byte[] data, int offset, int length);
}
