/*
 * Binds the app's account authenticator to the Android account framework: onBind returns the
 * authenticator's binder only for the authenticator action, and getIvAuthenticator creates one
 * AccountAuthenticator lazily and reuses it for later binds.
 */
package com.zaltadex.unity.account;

import android.accounts.AbstractAccountAuthenticator;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountsService extends Service {
    private AccountAuthenticator mAuthenticator;

    public AccountsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action keeps ret null, so no binder is returned for it.
        IBinder ret = null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getIvAuthenticator().getIBinder();
        return ret;
    }

    /**
     * 获取AccountAuthenticator对象
     * @return AccountAuthenticator 对象
     */
    private AbstractAccountAuthenticator getIvAuthenticator() {
        if (mAuthenticator == null)
            mAuthenticator = new AccountAuthenticator(this);
        return mAuthenticator;
    }

}
