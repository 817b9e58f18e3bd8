// Stand-in for the iFlytek speech SDK's result (com.iflytek.cloud.RecognizerResult): the JSON
// text of one recognised segment.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
