package com.cyralin.eastfirst.config;

public class AppConfig2 {

    // 主SERVER1
    public static String primaryHost;
    // 主SERVER2
    public static String secondaryHost;
    // 备SERVER1
    public static String backupPrimaryHost;
    // 备SERVER2
    public static String backupSecondaryHost;

    public static void setHosts() {
        primaryHost = AppConfig.primaryServerHost;
        secondaryHost = AppConfig.secondaryServerHost;
        backupPrimaryHost = AppConfig.primaryServerHost;
        backupSecondaryHost = AppConfig.secondaryServerHost;
    }


}
