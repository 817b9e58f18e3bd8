/*
 * Mutable progress record holding a channel's name and type plus total and finished counts, with
 * no rule tying finished to total.
 */
package com.cyralin.eastfirst.business.offdownload.data;

/**
 * Progress of the offline download of a channel.
 */
public class OffLineDownLoadInfo {

    private String channelName;
    private String channelType;
    /**
     * OffDownloadManager uses total and finished as news-item counts for a channel, and as channel
     * counts for the whole run.
     */
    private int total;
    private int finished;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }
}
