package com.cyralin.eastfirst.business.offdownload.data;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Reply of the offline download: the news of one channel.
 */
public class OffLineNewsInfos {

    private List<NewsEntity> data;

    public List<NewsEntity> getData() {
        return data;
    }
}
