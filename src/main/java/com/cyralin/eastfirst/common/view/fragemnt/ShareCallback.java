/*
 * Passes one news item's share details out and reports when sharing is done.
 */
package com.cyralin.eastfirst.common.view.fragemnt;

public interface ShareCallback {
    void shareNews(String topic, String source, String url, String imgUrl, String newsType, String fromType,
                   String commentId);

    void onShareComplete();
}
