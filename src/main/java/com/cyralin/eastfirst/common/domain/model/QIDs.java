package com.cyralin.eastfirst.common.domain.model;

/**
 * A channel id with its ad step.
 */
public class QIDs {

    private String qid;
    private String step;

    public String getQid() {
        return qid;
    }

    public String getStep() {
        return step;
    }
}
