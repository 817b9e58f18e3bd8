package com.cyralin.eastfirst.business.search.data;

import java.util.List;

/**
 * Reply of the hot search words.
 */
public class HotkeyWordsInfo {

    private List<String> ret;

    public List<String> getRet() {
        return ret;
    }
}
