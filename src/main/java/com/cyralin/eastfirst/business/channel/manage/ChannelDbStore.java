/*
 * Reads and writes stored channel rows through a ChannelDao and turns each row map into a
 * TitleInfo. Rows whose selected column is "1" form the user list and rows with "0" form the other
 * list. When no selected row exists, getUserChannels wipes the table, saves the static
 * userChannels and otherChannels lists back into it, and returns the static user list. The
 * hasUserChannels flag ties the two getters together, so getUserChannels should run before
 * getOtherChannels.
 */
package com.cyralin.eastfirst.business.channel.manage;

import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.eastfirst.common.data.local.db.dao.ChannelDao;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelDbStore {
    private ChannelDao database;
    public static ChannelDbStore instance;
    /**
     * Seed lists for an empty table: resetChannels saves them, and the getters hand back these
     * same list objects rather than copies.
     */
    public static List<TitleInfo> userChannels = new ArrayList<>();
    public static List<TitleInfo> otherChannels = new ArrayList<>();
    /**
     * Set to true once getUserChannels finds a selected row; getOtherChannels then returns an
     * empty list instead of the static otherChannels when no unselected rows exist.
     */
    private boolean hasUserChannels = false;

    private ChannelDbStore(DatabaseHelper helper) throws SQLException {
        if (this.database==null) {
            this.database = ChannelDao.getInstance(helper.getDatabase());
        }
    }

    /**
     * Lazily creates the single store; the helper argument is only used on the first call.
     */
    public static ChannelDbStore getInstance(DatabaseHelper helper) throws SQLException {
        if (instance == null) {
            instance = new ChannelDbStore(helper);
        }

        return instance;
    }
    public void deleteAll() {
        this.database.deleteAll();
    }

    public List<TitleInfo> getUserChannels() {
        Log.e("xxfigo","getUserChannel==");
        List<Map<String, String>> data = this.database.query("selected= ?", new String[]{"1"});
        List<TitleInfo> channels;
        // No selected rows means the table is treated as unset, so it is rebuilt from the static
        // lists and the static user list is returned as is.
        if (data == null || data.isEmpty()) {
            resetChannels();
            channels = userChannels;
        } else {
            this.hasUserChannels = true;
            channels = new ArrayList<>();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                TitleInfo channel = new TitleInfo();
                channel.setType((String)((Map) data.get(i)).get("type"));
                channel.setName((String)((Map) data.get(i)).get("name"));
                channel.setUrl((String)((Map) data.get(i)).get("url"));
                // The selected value must be a numeric string, or Integer.valueOf throws
                // NumberFormatException.
                channel.setSelected(Integer.valueOf((String)((Map) data.get(i)).get("selected")));
                // A null or empty issearch value gives column type 0; "1" gives column type 1.
                if (TextUtils.isEmpty((String) ((Map) data.get(i)).get("issearch"))) {
                    channel.setColumntype(0);
                } else {
                    channel.setColumntype(Integer.valueOf((String)((Map) data.get(i)).get("issearch")));
                }
                channels.add(channel);
            }
        }
        return channels;
    }

    public List<TitleInfo> getOtherChannels() {
        List<Map<String, String>> data = this.database.query("selected= ?", new String[]{"0"});
        List<TitleInfo> channels = new ArrayList<TitleInfo>();
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                TitleInfo channel = new TitleInfo();
                channel.setType((String)((Map) data.get(i)).get("type"));
                channel.setName((String)((Map) data.get(i)).get("name"));
                channel.setUrl((String)((Map) data.get(i)).get("url"));
                channel.setSelected(Integer.valueOf((String)((Map) data.get(i)).get("selected")));
                if (TextUtils.isEmpty((String) ((Map) data.get(i)).get("issearch"))) {
                    channel.setColumntype(0);
                } else {
                    channel.setColumntype(Integer.valueOf((String)((Map) data.get(i)).get("issearch")));
                }
                channels.add(channel);
            }
        } else if (!this.hasUserChannels) {
            channels = otherChannels;
        }
        return channels;
    }

    /**
     * Sets selected to 1 on the caller's own objects before saving each one; the list must not be
     * null.
     */
    public void markSelected(List<TitleInfo> channels) {
        for (int i = 0; i < channels.size(); i++) {
            TitleInfo channel = channels.get(i);
            channel.setSelected(1);
            this.database.save(channel);
        }
    }

    public void markUnselected(List<TitleInfo> channels) {
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                TitleInfo channel = channels.get(i);
                channel.setSelected(0);
                this.database.save(channel);
            }
        }
    }


    private void resetChannels() {
        Log.d("deleteAll", "deleteAll");
        // The table is cleared first, so afterwards it holds only the two static lists, saved as
        // selected and unselected.
        deleteAll();
        markSelected(userChannels);
        markUnselected(otherChannels);
    }
}
