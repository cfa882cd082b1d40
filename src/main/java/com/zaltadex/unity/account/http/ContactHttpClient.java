/*
 * Sends account requests to the account server and turns the JSON reply into a callback. Each
 * require call starts its own background thread, builds the form and URL, and posts them through
 * HttpUtility. It then hands the outcome to the main looper, so callbacks never run on the network
 * thread. HOST is the only shared state, and each request's thread reads it when it builds its
 * URL.
 */
package com.zaltadex.unity.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltadex.unity.http.HttpMethod;
import com.zaltadex.unity.http.HttpUtility;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Client of the account server. require posts a request off the main thread and calls back on
 * the main thread: onSuccess with the token the server gave, or onFailed with the server's code
 * and message (-1 and the reason when the server can't be reached).
 */
public class ContactHttpClient {
    // 账户主机
    public static String HOST = "account.zaltadex.example";
    /** Request types by their number: 0 registers. */
    private static final String[] TYPES = {"register"};
    /**
     * Created on the first getInstance call; the context passed in is not used.
     */
    private static ContactHttpClient instance;

    public static synchronized ContactHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new ContactHttpClient();
        }
        return instance;
    }

    /**
     * type indexes TYPES, so 0 gives s=register; an index outside TYPES throws inside the thread
     * and ends as onFailed(-1, ...).
     */
    public void require(final int type, final String name, final String password, final String verifycode,
                        final ContactHttpCallback<String> callback) {
        // Bound to the main looper here, so results reach the main thread whatever thread calls
        // require.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                int code;
                String message;
                String token = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", name);
                    params.put("password", password);
                    params.put("verifycode", verifycode);
                    String url = "https://" + HOST + "/account/?s=" + TYPES[type];
                    // A body that isn't JSON, or a missing or non-int code, throws and becomes
                    // code -1 below; a missing msg gives an empty string and a missing token gives
                    // null.
                    JSONObject answer = new JSONObject(HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, params));
                    code = answer.getInt("code");
                    message = answer.optString("msg");
                    token = answer.optString("token", null);
                } catch (Exception e) {
                    code = -1;
                    // String.valueOf turns a null exception message into the text "null".
                    message = String.valueOf(e.getMessage());
                }
                final int resultCode = code;
                final String resultMessage = message;
                final String resultToken = token;
                handler.post(new Runnable() {
                    public void run() {
                        // Success needs both code 0 and a token: a reply {"code":0} with no token
                        // goes to onFailed(0, msg).
                        if (resultCode == 0 && resultToken != null) {
                            callback.onSuccess(resultToken);
                        } else {
                            callback.onFailed(resultCode, resultMessage);
                        }
                    }
                });
            }
        }).start();
    }

    public interface ContactHttpCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String errorMsg);
    }
}
