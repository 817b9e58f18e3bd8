// Stand-in for the iFlytek speech SDK's recognizer (com.iflytek.cloud.SpeechRecognizer). There is
// no cloud engine and no microphone input, so the "spoken" text is taken from the system property
// "speech.input". startListening drives the listener as a recogniser does, on the main thread:
// onBeginOfSpeech, onVolumeChanged, onEndOfSpeech, then one final onResult whose JSON has the
// SDK's "sn"/"ls"/"ws"/"cw"/"w" layout (one word entry per character). With no input it reports
// error 10118 (no speech heard). cancel/stopListening/destroy end the session.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SPEECH = 10118;
    public static final int ERROR_ENGINE_BUSY = 20017;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int session;
    private boolean listening;
    private boolean destroyed;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public synchronized int startListening(final RecognizerListener listener) {
        if (destroyed) {
            return ERROR_ENGINE_BUSY;
        }
        final int current = ++session;
        listening = true;
        final String spoken = System.getProperty("speech.input", "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActive(current)) {
                    return;
                }
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(spoken.isEmpty() ? 0 : 15, new byte[0]);
                listener.onEndOfSpeech();
                synchronized (SpeechRecognizer.this) {
                    listening = false;
                }
                if (spoken.isEmpty()) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
                } else {
                    listener.onResult(new RecognizerResult(toResultJson(spoken)), true);
                }
            }
        });
        return SUCCESS;
    }

    private synchronized boolean isActive(int current) {
        return !destroyed && current == session && listening;
    }

    private static String toResultJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); i++) {
                JSONObject word = new JSONObject().put("w", String.valueOf(text.charAt(i)));
                ws.put(new JSONObject().put("cw", new JSONArray().put(word)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public synchronized void stopListening() {
        // the input is complete already; the pending result is still delivered
    }

    public synchronized void cancel() {
        listening = false;
        session++;
    }

    public synchronized boolean destroy() {
        cancel();
        destroyed = true;
        return true;
    }
}
