/*
 * Success and failure each carry a single result string.
 */
package com.zaltadex.unity.callback;

/**
 * Pay results for Unity, each a ";"-separated string.
 */
public interface PaySystemCallback {
	void onSdkWxmicropaySuccess(String result);

	void onSdkWxmicropayFailded(String result);
}
