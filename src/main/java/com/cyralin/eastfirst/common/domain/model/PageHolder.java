package com.cyralin.eastfirst.common.domain.model;

/**
 * The news channel on show: its position in the channel bar and its type. Kept here so the
 * channel editor and the news pager agree on it.
 */
public class PageHolder {

    public static int page = 0;

    public static String type;
}
