// Stand-in for a vendor ad SDK's background receiver (com.vendor.sdk.service.PrimaryReceiverImpl):
// no ad service is reachable; it only keeps its state and fetches nothing.
package com.vendor.sdk.service;

import android.content.Context;

public class PrimaryReceiverImpl implements PrimaryReceiver {

    private final Context context;
    private boolean initialized;
    private boolean started;

    public PrimaryReceiverImpl(Context context) {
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
