// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): an error of the Weibo auth flow.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
