// Stand-in for a vendor ad SDK's background receiver (com.vendor.sdk.service.SecondaryReceiverImpl):
// no ad service is reachable; it only keeps its state and fetches nothing.
package com.vendor.sdk.service;

import android.content.Context;

public class SecondaryReceiverImpl implements SecondaryReceiver {

    private final Context context;
    private boolean initialized;
    private boolean started;

    public SecondaryReceiverImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public void start() {
        started = initialized;
    }
}
