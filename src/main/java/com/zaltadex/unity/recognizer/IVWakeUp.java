/*
 * Wraps a speech SDK event manager for wake-word detection. The constructor creates it and
 * registers the given listener, which receives the detection events. start sends a start command
 * naming a keyword file in assets, and stop sends a stop command. release also unregisters the
 * listener and clears the manager, which ends this object's use.
 */
package com.zaltadex.unity.recognizer;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class IVWakeUp {
    Context context;
    private EventManager wakeup;
    private EventListener eventListener = null;

    public IVWakeUp(Context context,EventListener eventListener){
        this.context = context;
        this.eventListener = eventListener;
        wakeup = EventManagerFactory.create(context, "wp");
        wakeup.registerListener(eventListener);
    }

    public void start(){
        Map<String, Object> params = new TreeMap<String, Object>();
        // Volume callbacks are turned off, and the parameter map is sent as a JSON string.
        params.put("accept-audio-volume", false);
        params.put("kws-file", "assets:///WakeUp.bin");

        String json = new JSONObject(params).toString();
        wakeup.send("wp.start", json, null, 0, 0);
    }

    public void stop() {
        wakeup.send("wp.stop", null, null, 0, 0);
    }

    public void onDestroy() {
        wakeup.send("wp.stop", "{}", null, 0, 0);
    }

    public void release(){
        stop();
        wakeup.unregisterListener(eventListener);
        wakeup = null;
    }
}
