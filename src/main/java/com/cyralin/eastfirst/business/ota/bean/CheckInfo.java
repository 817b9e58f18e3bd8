/*
 * Holds the reply of a version check: a status code and a nested Data with the version name,
 * download link and description, readable through getters only.
 */
package com.cyralin.eastfirst.business.ota.bean;

/**
 * Reply of the version check.
 */
public class CheckInfo {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * May be null when the reply carries no data part; callers should check before reading it.
     */
    public static class Data {

        private String versionName;
        private String downloadUrl;
        private String description;

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getDescription() {
            return description;
        }
    }
}
