package com.cyralin.eastfirst.business.channel.data.model;

import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of the special area default columns: the default channels and the area channels.
 */
public class SpecialAreaDefaultColumnRespondInfo {

    /** Area channels by city; a HashMap, which AreaChannelCache stores as such. */
    private HashMap<String, TitleInfo> gps;
    private List<TitleInfo> default_list;

    public Map<String, TitleInfo> getGps() {
        return gps;
    }

    public List<TitleInfo> getDefault_list() {
        return default_list;
    }
}
