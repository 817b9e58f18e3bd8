/*
 * Holds one task's fixed description (id, name and text as resource ids, points, a flag) plus the
 * server's progress, which setInfo attaches later.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * A daily task of the task list.
 */
public class TaskEntity {

    private int id;
    /** String resource of the name. */
    private int name;
    /** String resource of the text. */
    private int detail;
    private int point;
    private boolean actTask;
    /**
     * Null until setInfo is called; the constructor does not set it.
     */
    private TaskInfo info;

    public TaskEntity(int id, int name, int detail, int point, boolean actTask) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.point = point;
        this.actTask = actTask;
    }

    public int getId() {
        return id;
    }

    public int getName() {
        return name;
    }

    public int getDetail() {
        return detail;
    }

    public int getPoint() {
        return point;
    }

    public boolean isActTask() {
        return actTask;
    }

    public TaskInfo getInfo() {
        return info;
    }

    public void setInfo(TaskInfo info) {
        this.info = info;
    }
}
