// Stand-in for a vendor ad SDK's background receiver (com.vendor.sdk.service.PrimaryReceiver):
// no ad service is reachable; it only keeps its started state.
package com.vendor.sdk.service;

public interface PrimaryReceiver {

    void init();

    void start();
}
