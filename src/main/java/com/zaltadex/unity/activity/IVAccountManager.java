/*
 * IVAccountManager keeps a cached array of accounts of one type, refreshes it on every isLogin
 * call and whenever it is null or empty, and exposes the first account's name. login starts the
 * login activity for result with request code 1, which MainForUnityActivity.onActivityResult turns
 * into a login success or failure message.
 */
package com.zaltadex.unity.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Looks up accounts of type "com.zaltadex.AccountType" and starts the login screen when none
 * exists.
 */
public class IVAccountManager {

	private MainForUnityActivity mContext;
	private Account[] accounts = null;
	private AccountManager mAccountManager;

	public IVAccountManager(MainForUnityActivity context) {
		mContext = context;
		initAccounts();
	}

	private void initAccounts() {
		mAccountManager = AccountManager.get(mContext);
		accounts = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
	}
	
	public boolean isLogin() {
		accounts = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
		// Only the freshly queried array counts here, so an account added or removed since
		// construction is seen.
		if (accounts == null || accounts.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first cached account's name, querying the AccountManager again when the cache is
	 * null or empty; with no account at all the result is the empty string, never null.
	 */
	public String getAccountName() {
		String name = "";
		if (accounts != null) {
			if (accounts.length > 0) {
				name = accounts[0].name;
				return name;
			} else {
				accounts = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
				if (accounts != null && accounts.length > 0) {
					name = accounts[0].name;
					return name;
				}
			}
		} else {
			accounts = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
			if (accounts != null && accounts.length > 0) {
				name = accounts[0].name;
				return name;
			}
		}
		return name;
	}

	protected void onDestroy() {
		
	}

	protected void onResume() {
		
	}

	protected void onPause() {
		
	}

	public void login() {
		Intent intent = new Intent();
		intent.putExtra("from_third",true);
		intent.setAction("com.zaltadex.ivaccount.startlogin");
		mContext.startActivityForResult(intent, 1);
	}
}
