package com.cyralin.eastfirst.common.domain.model;

/**
 * Progress of a daily task as the server reports it.
 */
public class TaskInfo {

    private String name;
    private int finish_nums;
    private int max_times;
    private int bonus;

    public String getName() {
        return name;
    }

    public int getFinish_nums() {
        return finish_nums;
    }

    public int getMax_times() {
        return max_times;
    }

    public int getBonus() {
        return bonus;
    }
}
