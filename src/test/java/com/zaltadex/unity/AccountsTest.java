/*
 * Drives MainForUnityActivity's account calls the way Unity would and checks the callbacks Unity
 * receives, which UnityPart records in order. Accounts are added and removed through the test
 * application's AccountManager. Results posted to the main looper show up only after the looper is
 * idled. The register test points ContactHttpClient.HOST at an AccountServer and waits with
 * UnityPart.until, because each request runs on its own thread.
 */
package com.zaltadex.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zaltadex.unity.account.AccountsService;
import com.zaltadex.unity.account.http.ContactHttpClient;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The account type the tests add accounts under and ask tokens for.
     */
    private static final String TYPE = "com.zaltadex.AccountType";
    private final UnityPart unity = new UnityPart();
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    /**
     * Every test starts the activity here: the camera permission is granted first, then UnityPart
     * is set as the login callback.
     */
    private MainForUnityActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setLoginSystemCallback(unity);
        return activity;
    }

    @Test
    public void initGivesTheFirstAccountAndTheSerial() {
        // The serial comes from the ro.serialno system property, overridden for this test.
        ShadowSystemProperties.override("ro.serialno", "SN42");
        MainForUnityActivity activity = start();
        // With no account yet, the name arrives empty: the event reads "onInitAccountName " with
        // nothing after the space.
        activity.unityInitCompleted();
        shadowOf(Looper.getMainLooper()).idle();
        accounts.addAccountExplicitly(new Account("alice", TYPE), "pw", null);
        activity.unityInitCompleted();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onInitAccountName ", "onInitSerialno SN42", "onInitAccountName alice", "onInitSerialno SN42"),
                unity.events);
    }

    @Test
    public void loginScreenResultReachesUnity() {
        MainForUnityActivity activity = start();
        activity.unityLoginAndRegister();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent login = started.intent;
        // Request code 1 marks the login screen's result; the action and the from_third flag are
        // what the login screen is started with.
        assertEquals(1, started.requestCode);
        assertEquals("com.zaltadex.ivaccount.startlogin", login.getAction());
        assertTrue(login.getBooleanExtra("from_third", false));
        // A cancel with err_code 7 reports failure 7; a cancel with no data reports -1.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra("err_code", 7));
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        accounts.addAccountExplicitly(new Account("bob", TYPE), "pw", null);
        // An OK result reports the account now in AccountManager, bob; the result intent is null
        // here.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // With an account present, asking again reports success at once and starts no login
        // screen.
        activity.unityLoginAndRegister();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("onLoginFailed 7", "onLoginFailed -1", "onLoginSuccess bob", "onLoginSuccess bob"), unity.events);
    }

    @Test
    public void storedLoginIsReadBackAndRemoved() {
        MainForUnityActivity activity = start();
        activity.unityLoginAccount("carol", "secret", "token-c");
        assertEquals("carol", activity.unityGetAccount());
        assertArrayEquals(new String[]{"carol"}, activity.unityGetAccounts());
        assertEquals("secret", activity.getPassword());
        assertEquals("token-c", activity.unityGetAuthToken());
        activity.unityRemoveAccount("carol");
        // Removal completes through the main looper, so the account is gone only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.unityGetAccount());
    }

    @Test
    public void registerAddsTheAccountWithTheServersToken() throws Exception {
        AccountServer server = new AccountServer();
        // start returns the server's host, which replaces HOST for every request in this test.
        ContactHttpClient.HOST = server.start();
        try {
            MainForUnityActivity activity = start();
            activity.unityRegisterAccount("dave", "pw", "1234");
            UnityPart.until(() -> activity.unityGetAccount() != null);
            Account dave = new Account("dave", TYPE);
            // On success dave is added with the server's token stored as an auth token of type
            // TYPE; the test expects it to be 36 characters long.
            assertEquals(36, accounts.peekAuthToken(dave, TYPE).length());

            accounts.removeAccountExplicitly(dave);
            // Registering the same name again fails: the activity logs "register onFailed" under
            // tag debug and adds no account.
            activity.unityRegisterAccount("dave", "pw", "1234");
            UnityPart.until(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(log -> log.msg.equals("register onFailed")));
            assertNull(activity.unityGetAccount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void authenticatorServiceAddsThroughTheActivityAndGivesTheStoredToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        start().unityLoginAccount("erin", "pw", "token-e");
        AccountsService service = Robolectric.setupService(AccountsService.class);
        // Only the authenticator intent action gets a binder; any other action gets null.
        assertNull(service.onBind(new Intent("other")));
        IBinder binder = service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder);
        List<Object> answers = new ArrayList<>();
        // Collects each answer in arrival order: result bundles, the word continued, or an error's
        // code and message.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answers.add(result);
            }

            public void onRequestContinued() {
                answers.add("continued");
            }

            public void onError(int code, String message) {
                answers.add(code + " " + message);
            }
        };

        authenticator.addAccount(response, TYPE, TYPE, null, new Bundle());
        Intent add = ((Bundle) answers.get(0)).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(MainForUnityActivity.class.getName(), add.getComponent().getClassName());
        // Starting the activity with that intent makes it tell the response that the request
        // continues.
        Robolectric.buildActivity(MainForUnityActivity.class, add).setup();
        assertEquals("continued", answers.get(1));

        // The token is the one unityLoginAccount stored for erin.
        authenticator.getAuthToken(response, new Account("erin", TYPE), TYPE, new Bundle());
        Bundle token = (Bundle) answers.get(2);
        assertEquals("erin", token.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("token-e", token.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
