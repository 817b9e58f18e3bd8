/*
 * Top bar for the broadcaster, showing the online count, a follow button whose visibility the
 * caller controls, and a horizontal list of visitors. The visitor list is one ArrayList owned here
 * and handed to LiveVisiterAdapter. setUsersData therefore refreshes the list by changing it in
 * place and notifying the adapter.
 */
package com.cyralin.eastfirst.business.live.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.business.live.ui.adapter.LiveVisiterAdapter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.widget.horizontalListView.HListView;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class PublishTopView extends LinearLayout {

    private TextView onlineCountView;
    private TextView followView;
    private HListView usersListView;
    private LiveVisiterAdapter usersAdapter;
    private List<LiveVisiterInfo.VisiterInfo> users;

    public PublishTopView(Context context) {
        this(context, null);
    }

    public PublishTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_liveplay_anchortop, this);
        initViews();
    }

    private void initViews() {
        onlineCountView = (TextView) findViewById(R.id.tv_user_online);
        usersListView = (HListView) findViewById(R.id.hlv_users);
        followView = (TextView) findViewById(R.id.tv_follow);

        users = new ArrayList<>();
        usersAdapter = new LiveVisiterAdapter(getContext(), users);
        usersListView.setAdapter(usersAdapter);
    }

    public void setOnLineNum(int num) {
        onlineCountView.setText("当前：" + num + "人");

    }

    /**
     * A flag of 1 hides the follow button; any other value, including 0 or a negative number,
     * shows it.
     */
    public void setFollowVisible(int flag) {
        if (flag == 1) {
            followView.setVisibility(GONE);
        } else {
            followView.setVisibility(VISIBLE);
        }
    }

    /**
     * Clearing first means a null or empty argument leaves an empty list, and new data replaces
     * the old rather than being appended. The adapter's reference stays valid because the same
     * list object is reused.
     */
    public void setUsersData(List<LiveVisiterInfo.VisiterInfo> userlist) {
        users.clear();
        if (userlist != null && userlist.size() > 0)
            users.addAll(userlist);
        usersAdapter.notifyDataSetChanged();
    }

    public void setOnUserClickListener(ItemClickListener listener) {
        usersAdapter.setItemClickListener(listener);
    }
}
