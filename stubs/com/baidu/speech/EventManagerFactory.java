package com.baidu.speech;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the speech engine's factory: its managers answer each command sent to them, with
 * its name and params, to the listeners registered at that time.
 */
public class EventManagerFactory {
	/**
	 * Ignores context and name and only echoes commands, unlike the speech SDK, which builds the
	 * named engine.
	 */
	public static EventManager create(Context context, String name) {
		return new EventManager() {
			private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

			public void registerListener(EventListener listener) {
				listeners.add(listener);
			}

			public void unregisterListener(EventListener listener) {
				listeners.remove(listener);
			}

			public void send(String command, String params, byte[] data, int offset, int length) {
				for (EventListener listener : listeners) {
					listener.onEvent(command, params, data, offset, length);
				}
			}
		};
	}
}
