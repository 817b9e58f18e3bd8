/*
 * Keeps one process-wide manager that holds the application context and a DspAdStore built from
 * it. getInstance creates it lazily on first call, and later calls return the same object and
 * ignore their context argument.
 */
package com.cyralin.eastfirst.business.newdspad;

import android.content.Context;

import com.cyralin.eastfirst.business.newdspad.data.DspAdStore;

/**
 * DSP广告管理（单例）
 */

public class DspAdManager {
    private static volatile DspAdManager instance = null;
    private Context context;
    private DspAdStore store;
    private long lastRequestTime = 0;
    private String listKey;
    private DspAdStore.DspAdListener listener = new DspAdStore.DspAdListener() {
    };

    private DspAdManager(Context context) {
        this.context = context;
        store = new DspAdStore(this.context);
        listKey = "ALIST";
    }

    public static DspAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DspAdManager.class) {
                if (instance == null) {
                    // Storing the application context rather than the caller's keeps this
                    // long-lived singleton from holding a shorter-lived context such as an
                    // Activity.
                    instance = new DspAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

}
