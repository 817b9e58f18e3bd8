/*
 * Callback set, matching the comment list view, through which a presenter drives the zan list
 * screen's pages, cached rows, errors and end of data.
 */
package com.cyralin.eastfirst.business.message.view;

import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;

import java.util.ArrayList;

public interface ZanListView {

    void showError();

    void showFirstPage(CommentOrZanInfo data);

    void showCachedData(ArrayList<CommentOrZanInfo.Data> data);

    void showLoadMoreError();

    void appendPage(CommentOrZanInfo data);

    void showNoMoreData();
}
