/*
 * Answers the system account manager for this app's account type without ever calling a server.
 * addAccount creates no account itself: it hands back an intent, so the caller must start
 * MainForUnityActivity, which answers through the response carried inside. getAuthToken returns
 * the single token held in Preferences, which is why the constructor gives Preferences a context
 * before any token request can arrive. The other authenticator calls all return null.
 */
package com.zaltadex.unity.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltadex.unity.activity.MainForUnityActivity;

/**
 * Authenticator for "com.zaltadex.AccountType": adding an account opens MainForUnityActivity with
 * the response, and the auth token is the one login saved in Preferences.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept only to build the add-account intent.
     */
    private final Context mContext;

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
        // Preferences reads through the context that its last instance was given.
        new Preferences(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The bundle holds only KEY_INTENT, so the caller has to start this intent; the response
        // travels in it under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE for the activity to answer.
        Intent intent = new Intent(mContext, MainForUnityActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // The bundle names the account that was asked for, but the token is the same whatever
        // account or token type is asked for.
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, Preferences.getAuthToken());
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
