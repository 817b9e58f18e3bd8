// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the
// values are kept; the stand-in client has no positioning hardware to apply them to.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String serviceName;
    String addrType;
    int priority;
    boolean ignoreKillProcess;
    boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }
}
