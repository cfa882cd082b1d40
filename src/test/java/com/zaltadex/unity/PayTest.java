/*
 * Runs the pay path end to end against a PayServer. unityPay takes a six-field ';' string and
 * starts CaptureActivity for the payer's code, and the scan result leads to a charge whose outcome
 * reaches PaySystemCallback. Each test points URLHelper.HOST at a new server before the activity
 * exists and stops that server afterwards. CheckIsPayTask is checked on its own for paid, unpaid
 * and unreachable answers.
 */
package com.zaltadex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.pay.CheckIsPayTask;
import com.zaltadex.unity.pay.URLHelper;
import com.zaltadex.unity.scan.CaptureActivity;
import com.zaltadex.unity.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The text encoded in the QR frame and expected back as scan_code.
     */
    private static final String PAY_CODE = "134567890123456789";
    private final UnityPart unity = new UnityPart();
    private final PayServer server = new PayServer();
    private MainForUnityActivity activity;

    @Before
    public void start() throws Exception {
        // Set before the activity is set up, so every request in a test goes to this server.
        URLHelper.HOST = server.start();
        activity = Robolectric.setupActivity(MainForUnityActivity.class);
        activity.setPaySystemCallback(unity);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The camera shows the payer's code: CaptureActivity reads it from a preview frame. */
    private Intent scan(Intent capture) throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        ViewGroup content = scanner.findViewById(android.R.id.content);
        // Called by hand with the view's holder so that openCamera runs and the camera field is
        // set.
        scanner.surfaceCreated(((SurfaceView) content.getChildAt(0)).getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(PAY_CODE, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 size: width*height luminance bytes, then half as many color bytes, left zero; dark
        // modules become 0 and light ones 255.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // An all-zero frame of the same size holds no code, so the scanner keeps going.
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        assertFalse(scanner.isFinishing());
        // The QR frame decodes, so the scanner finishes with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void payScansTheCodeAndChargesTheOrder() throws Exception {
        activity.unityPay("acct;app1;goods1;a cup;order1;100");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 marks the scanner's result.
        assertEquals(2, capture.requestCode);
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        Intent scanned = scan(capture.intent);
        assertEquals(PAY_CODE, scanned.getStringExtra("scan_code"));

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, scanned);
        UnityPart.until(() -> !unity.events.isEmpty());
        // Before payments go through, the server answers 402 with USERPAYING, which is passed on
        // as the failure string.
        assertEquals("onSdkWxmicropayFailded 402;USERPAYING", unity.events.get(0));

        server.setPaymentsGoThrough(true);
        activity.unityPay("acct;app1;goods1;a cup;order2;100");
        // The second charge reuses the first scan's intents instead of scanning again.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, scanned);
        UnityPart.until(() -> unity.events.size() == 2);
        String paid = unity.events.get(1);
        // The fields between prefix and suffix are not checked; the string ends with the order
        // number order2.
        assertTrue(paid, paid.startsWith("onSdkWxmicropaySuccess 200;OK;1;acct;N;MICROPAY;OTHERS;100;100;"));
        assertTrue(paid, paid.endsWith(";order2"));
    }

    @Test
    public void payWithoutSixFieldsStartsNothing() {
        // Drains any started activity, so the null below refers only to this call.
        shadowOf(activity).getNextStartedActivityForResult();
        // The amount field is empty, leaving five filled fields.
        activity.unityPay("acct;app1;goods1;a cup;order1;");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void checkTellsPaidUnpaidAndUnreachable() throws Exception {
        server.setPaymentsGoThrough(true);
        activity.unityPay("acct;app1;goods1;a cup;paid;100");
        // A scan result is handed in directly; no scanner runs.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("scan_code", PAY_CODE));
        UnityPart.until(() -> !unity.events.isEmpty());

        CheckIsPayTask paid = new CheckIsPayTask(activity, "paid", "app1");
        paid.execute();
        // Order paid under app1 gives 1 and the paid toast.
        UnityPart.until(() -> paid.getPayResult() == 1);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        // The same order under app2 gives 0.
        CheckIsPayTask unpaid = new CheckIsPayTask(activity, "paid", "app2");
        unpaid.execute();
        UnityPart.until(() -> unpaid.getPayResult() == 0);

        // With the server stopped, the task gives -1 and a toast that starts with the load-failure
        // text.
        server.stop();
        CheckIsPayTask unreachable = new CheckIsPayTask(activity, "paid", "app1");
        unreachable.execute();
        UnityPart.until(() -> ShadowToast.getTextOfLatestToast().startsWith("数据加载失败"));
        assertEquals(-1, unreachable.getPayResult());
    }
}
