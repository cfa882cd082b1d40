package com.zaltadex.unity;

import static org.robolectric.Shadows.shadowOf;

import com.zaltadex.invisionbtcontrol.manager.IvControlManager;
import com.zaltadex.unity.account.http.ContactHttpClient;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.pay.URLHelper;
import com.zaltadex.unity.stub.AccountServer;
import com.zaltadex.unity.stub.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test: under Robolectric it plays Unity's part, starting
 * MainForUnityActivity, handing in callbacks and calling what Unity calls, and prints what comes
 * back. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private final UnityPart unity = new UnityPart();
    /**
     * Number of unity.events already printed; show moves it forward, so each event is printed
     * once, under the first call after which it appeared.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        // Both HOST values are set before the activity is set up, so requests through these
        // clients reach the local servers; start() gives "localhost:port".
        ContactHttpClient.HOST = new AccountServer().start();
        URLHelper.HOST = new PayServer().start();
        // Robolectric takes the activity through create, start and resume before returning it.
        MainForUnityActivity activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setLoginSystemCallback(unity);
        activity.setPaySystemCallback(unity);
        activity.setGestureEventCallback(unity);
        activity.setHandShankConnStateCallback(unity);
        activity.setHandShankKeyEventCallback(unity);

        activity.unityInitCompleted();
        show("unityInitCompleted()");
        activity.unityLoginAndRegister();
        // getNextStartedActivity gives the next Intent the activity started, removing it from the
        // queue, or null when none was started.
        show("unityLoginAndRegister() started " + shadowOf(activity).getNextStartedActivity());
        activity.unityPay("account;app1;goods1;a cup;order1;100");
        show("unityPay(...) started " + shadowOf(activity).getNextStartedActivity());
        activity.unityStartGestureService();
        UnityPart.until(() -> unity.events.contains("onStartCompleted"));
        show("unityStartGestureService() running=" + activity.unityIsGestureRunning());
        show("unityBTConnected(0) before the controller connects = " + activity.unityBTConnected(0));
        // current is set by the IvControlManager constructor, so this fails with a
        // NullPointerException unless the activity has created a manager by now.
        IvControlManager.current.connect(0, "00:11:22:33:44:55", "hand controller", "IV-C1");
        show("unityBTConnected(0) after = " + activity.unityBTConnected(0) + ", model " + activity.unityGetManufacturerModel(0));
    }

    private void show(String call) throws InterruptedException {
        // A condition that is already true makes until idle the main looper once without sleeping,
        // so callbacks posted so far are delivered before printing.
        UnityPart.until(() -> true);
        System.out.println(call);
        for (; shown < unity.events.size(); shown++) {
            System.out.println("    Unity got " + unity.events.get(shown));
        }
    }
}
