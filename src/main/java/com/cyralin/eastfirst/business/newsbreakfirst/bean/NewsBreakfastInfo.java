/*
 * Holds the news breakfast audio digest reply: a boolean status and a list of Data entries, each
 * with id, title, name, length, day and audio address, all kept as strings.
 */
package com.cyralin.eastfirst.business.newsbreakfirst.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the news breakfast (audio digest).
 */
public class NewsBreakfastInfo {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String id;
        private String title;
        private String name;
        /** Length in seconds. */
        @SerializedName("long")
        private String longX;
        /** yyyy-MM-dd */
        private String day;
        /** The audio. */
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the length as the raw reply string, not a number. The field is named longX
         * because long is a Java keyword, and SerializedName maps it back to the reply key.
         */
        public String getLongX() {
            return longX;
        }

        public String getDay() {
            return day;
        }

        public String getUrl() {
            return url;
        }
    }
}
