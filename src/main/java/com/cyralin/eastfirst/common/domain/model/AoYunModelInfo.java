package com.cyralin.eastfirst.common.domain.model;

/**
 * The Olympic medal table row of the news list: gold, silver and bronze counts and the page.
 */
public class AoYunModelInfo {

    private String num1;
    private String num2;
    private String num3;
    private String url;

    public String getNum1() {
        return num1;
    }

    public String getNum2() {
        return num2;
    }

    public String getNum3() {
        return num3;
    }

    public String getUrl() {
        return url;
    }
}
