package com.cyralin.eastfirst.common.domain.model;

import java.util.List;

/**
 * Reply of the hot words shown in the news list.
 */
public class HotKeyword {

    private List<String> ret;

    public List<String> getRet() {
        return ret;
    }
}
