package com.cyralin.eastfirst.business.video.data.model;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Reply of the related videos of a video.
 */
public class RelevantVideoInfos {

    private List<NewsEntity> data;

    public List<NewsEntity> getData() {
        return data;
    }
}
