/*
 * Shows a themed list of UserCommentInfo rows through UserCommentAdapter using the
 * item_comment_zan_list layout. onCreate picks the night or day theme before inflating, makes the
 * status bar translucent, then wires the views. The list is seeded with a single empty
 * UserCommentInfo, and nothing else adds to it. The back icon is the only control and behaves like
 * the system back button.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.adapter.UserCommentAdapter;
import com.cyralin.eastfirst.common.domain.model.UserCommentInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class CommentZanListActivity extends BaseActivity {

    private UserCommentAdapter adapter;
    private List<UserCommentInfo> userList;
    private ListView listView;
    private ImageView backIcon;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_comment_zan_list);
        AppUtils.setTranslucentStatusBar(this);
        setupViews();
    }

    private void setupViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        userList = new ArrayList<>();
        // This one placeholder entry is the entire data set, and the adapter receives the list
        // when it is constructed.
        userList.add(new UserCommentInfo());
        adapter = new UserCommentAdapter(this, userList, R.layout.item_comment_zan_list);
        listView.setAdapter(adapter);
        titleText.setText("赞过的人");
        backIcon.setOnClickListener(clickListener);
    }

    /**
     * Click handling is by view id. Only the back icon is registered, and any other id does
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
