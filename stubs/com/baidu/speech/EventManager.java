package com.baidu.speech;

/**
 * Stand-in for the speech engine's event manager.
 */
public interface EventManager {
	void registerListener(EventListener listener);

	void unregisterListener(EventListener listener);

	void send(String name, String params, byte[] data, int offset, int length);
}
