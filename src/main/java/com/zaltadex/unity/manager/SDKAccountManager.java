/*
 * Wraps the Android AccountManager for the account type "com.zaltadex.AccountType" and mirrors
 * login details into Preferences. The constructor must run with the launching activity, because it
 * reads the authenticator response from that activity's intent, and setAccountAuthenticatorResult
 * later answers that response once. login and register both create the system account and store an
 * auth token. login does this straight away; register does it only after ContactHttpClient reports
 * success. Most lookups take the first account of the type, so with several accounts the result
 * follows the order AccountManager returns.
 */
package com.zaltadex.unity.manager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zaltadex.unity.account.Preferences;
import com.zaltadex.unity.account.http.ContactHttpClient;

public class SDKAccountManager{
    private AccountManager mAccountManager;
    private Activity context;
    /**
     * Non-null only when the activity was started by an authenticator request; it is cleared once
     * answered, so the caller gets exactly one reply.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    private Bundle mResultBundle = null;
    private String TAG = "SDKAccountManager";
    private Preferences mPreferences = null;

    public SDKAccountManager(Activity context) {
        this.context = context;
        // initAccount must run first so mAccountManager and mPreferences exist before any other
        // method is called.
        initAccount();
        
        mAccountAuthenticatorResponse =
                context.getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells the waiting AccountManager caller that this activity is now handling the
            // request.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    public void initAccount() {
        mAccountManager = AccountManager.get(context);
        mPreferences = new Preferences(context);
    }

    /**
     * The arguments go to Preferences in order; login passes the account password as the token
     * argument.
     */
    private void saveLoginInfo(String account, String token, String authToken){
    	mPreferences.saveUserAccount(account);
    	mPreferences.saveUserToken(token);
    	mPreferences.saveAuthToken(authToken);
    }
    
    public void login(String accountName, String accountPassword, String authToken) {
        // The same string is used as both the account type and the auth token type.
        final Account account = new Account(accountName, "com.zaltadex.AccountType");
        saveLoginInfo(accountName, accountPassword, authToken);
        // The boolean result is not checked, so setAuthToken runs whether or not the account was
        // newly added.
        mAccountManager.addAccountExplicitly(account, accountPassword, null);
        mAccountManager.setAuthToken(account, "com.zaltadex.AccountType", authToken);
    }

    /**
     * A null bundle is reported as a cancel; after either outcome the response is dropped, so
     * later calls only update mResultBundle.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
    }

    /**
     * Returns the name of the first account of this type, or null when none exists.
     */
    public String getAccount() {
        String result = null;
        Account accounts[] = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
        if(accounts.length > 0){
            Log.w(TAG, "addAccount length > 0");
            result = accounts[0].name;
        }
        return result;
    }
    
    /**
     * @return all account names in the user device
     */
    public String[] getAccounts() {
        // Stays null when no accounts exist, so callers get null rather than an empty array.
        String account[] = null;
        Account accounts[] = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
        if(accounts.length > 0){
        	account = new String[accounts.length];
            Log.w(TAG, "addAccount length > 0");
            for(int i = 0; i < accounts.length; i++)
            	account[i] = accounts[i].name;
        }
        return account;
    }
    
    protected void addAccount(final String account, final String password) {
        Log.w(TAG, "addAccount account=" + account);
        // Starts the system add-account flow only when no account of this type exists yet; if one
        // is present it returns at once.
        Account accounts[] = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
        if(accounts.length > 0){
            Log.w(TAG, "addAccount length > 0");
            return;
        }

        // The authenticator's UI is launched through context; the callback only logs and never
        // reads the future's result.
        mAccountManager.addAccount("com.zaltadex.AccountType", "com.zaltadex.AccountType", null, null, context, new AccountManagerCallback<Bundle>(){
			@Override
			public void run(AccountManagerFuture<Bundle> amfuture) {
				try {
					Log.w(TAG, "addAccount run(AccountManagerFuture<Bundle> amfuture)");
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}, null);
    }

    public void removeAccount(String accountName){
        Log.w(TAG, "removeAccount accountName = " + accountName);
        Account accounts[] = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
        if(accounts.length < 0){
            Log.w(TAG, "addAccount length > 0");
            return;
        }
        
        // Every account whose name equals accountName is removed, each asynchronously; a null or
        // unmatched name removes nothing.
        for(final Account acc : accounts){
        	if(acc.name.equals(accountName)){
        		mAccountManager.removeAccount(acc, context, new AccountManagerCallback<Bundle>(){
        			@Override
        			public void run(AccountManagerFuture<Bundle> amfuture) {
        				try {
        					Log.w(TAG, "removeAccount run(AccountManagerFuture<Bundle> amfuture)");
        				} catch (Exception e) {
        					Log.e(TAG, e.getMessage(), e);
        				}
        			}
        		}, null);
        	}
        }
    }
    
    /**
     * The account is created only in onSuccess, so on failure nothing is stored and the error is
     * only logged.
     */
    public void register(final String accountName, final String accountPassword, String verifycode, final String authTokenType) {
    	ContactHttpClient.getInstance(context).require(0, 
    		accountName, accountPassword, verifycode, new ContactHttpClient.ContactHttpCallback<String>(){
				public void onSuccess(String authtoken) {
					Log.d(TAG, "register onSuccess");
					// Here authTokenType serves as both the account type and the token type,
					// unlike login's fixed type.
					final Account account = new Account(accountName, authTokenType);
                    mAccountManager.addAccountExplicitly(account, accountPassword, null);
                    mAccountManager.setAuthToken(account, authTokenType, authtoken);
				}

				public void onFailed(int code, String errorMsg) {
					Log.d("debug", "register onFailed");
				}
    	});
    }

    /**
     * Accounts are looked up by the given authTokenType, and the value returned is the cached
     * token from peekAuthToken for the first such account. It is null if no account exists or no
     * token is cached.
     */
    public String getAuthToken(String authTokenType){
    	String token = null;
    	Account[] accounts = mAccountManager.getAccountsByType(authTokenType);
		if(accounts.length > 0){
			mAccountManager.getPassword(accounts[0]);
			mAccountManager.getAuthToken(accounts[0], authTokenType, null, false, null, null);
			token = mAccountManager.peekAuthToken(accounts[0], authTokenType);
		}
		return token;
    }

    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return mAccountManager.addAccountExplicitly(account, password, userdata);
    }

    /**
     * Reads the stored password of the first account of this type, or null when there is none.
     */
    public String getPassword() {
        String result = null;
        Account accounts[] = mAccountManager.getAccountsByType("com.zaltadex.AccountType");
        if(accounts.length > 0){
            Log.w(TAG, "addAccount length > 0");
            result = mAccountManager.getPassword(accounts[0]);
        }
        return result;
    }

    public void setPassword(Account account, String password) {
    	mAccountManager.setPassword(account, password);
    }

    public void clearPassword(Account account) {
    	mAccountManager.clearPassword(account);
    }

    public void setUserData(Account account, String key, String value) {
    	mAccountManager.setUserData(account, key, value);
    }
    
    public String getUserData(Account account, String key) {
    	return mAccountManager.getUserData(account, key);
    }
    
    public boolean removeAccountExplicitly(Account account) {
    	return mAccountManager.removeAccountExplicitly(account);
    }

}
