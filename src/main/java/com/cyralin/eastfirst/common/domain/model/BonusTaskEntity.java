package com.cyralin.eastfirst.common.domain.model;

import java.util.List;

/**
 * Reply of the task list request.
 */
public class BonusTaskEntity {

    private List<TaskEntity> data;

    public List<TaskEntity> getData() {
        return data;
    }
}
