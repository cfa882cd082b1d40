/*
 * Init reports name and serial; login reports success by name or a string failure code.
 */
package com.zaltadex.unity.callback;

/**
 * Account results for Unity.
 */
public interface LoginSystemCallback {
	void onInitAccountName(String name);

	void onInitSerialno(String serialno);

	void onLoginSuccess(String name);

	void onLoginFailed(String errCode);
}
