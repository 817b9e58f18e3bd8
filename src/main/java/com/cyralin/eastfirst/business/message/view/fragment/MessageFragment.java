/*
 * Lists locally stored messages and lets the user select and delete them, with edit mode switched
 * through NotifyCenter. The list comes from MessageManager and is given to a MessageAdapter.
 * Selection lives on each MessageInfo, while allSelected follows only the select-all toggle. While
 * its view exists the fragment observes NotifyCenter: code 150 toggles edit mode and the bottom
 * bar, and code 151 recolours the delete button from the current selection. It also posts codes
 * 152, 153 and 154 itself, the last two from updateEmptyState depending on whether any messages
 * remain. Deletion first removes rows from the shown list, then passes them to MessageDeleter.
 */
package com.cyralin.eastfirst.business.message.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.adapter.MessageAdapter;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息Fragment
 */
public class MessageFragment extends Fragment implements View.OnClickListener, Observer {
    private TextView tipView;
    private XListView listView;
    private RelativeLayout bottomLayout;
    private TextView deleteView;
    private TextView selectAllView;

    private View rootView;
    /**
     * Flipped only by toggleSelectAll and reset by deleteSelected. Per-row selection changes made
     * in the adapter do not update it, so it can differ from the actual selection.
     */
    private boolean allSelected;
    private MessageAdapter adapter;
    /**
     * The same list instance is given to the adapter; deletion mutates it in place and then
     * notifies the adapter.
     */
    private List<MessageInfo> messages;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);

            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Registered on every onCreateView and removed in onDestroyView, so the fragment is
        // registered once per view lifetime even when the cached root is reused.
        NotifyCenter.getInstance().addObserver(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all:
                toggleSelectAll();
                break;

            case R.id.tv_delete:
                deleteSelected();
                break;

            default:
                //do nothing
        }
    }

    private void initViews(View view) {
        tipView = (TextView) view.findViewById(R.id.tv_msg);
        listView = (XListView) view.findViewById(R.id.listView);
        // Refresh and automatic loading are off. Pull-load is switched on later by
        // updateEmptyState only to show its hint.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // There is no paging here, so any load-more request is ended at once and the
                // footer only shows the hint.
                listView.stopLoadMore();
            }
        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        deleteView = (TextView) view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        applyTheme();

        // On first creation this runs before the fragment registers with NotifyCenter in
        // onCreateView, so its own update method is not yet registered when code 152 and the
        // empty-state code are posted here.
        MessageManager.getInstance(getActivity()).loadLocalMessages();
        NotifyCenter.getInstance().notifyObservers(152);

        messages = MessageManager.getInstance(getActivity()).getMessages();
        adapter = new MessageAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        updateEmptyState();
    }

    private void applyTheme() {
        //夜间模式
        if (BaseApplication.isNightMode) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_212121));
            selectAllView.setTextColor(getResources().getColor(R.color.main_blue_night));
            // The delete label starts in color_4 in both themes. It takes the theme's accent
            // colour only when something is selected (see toggleSelectAll and code 151).
            deleteView.setTextColor(getResources().getColor(R.color.color_4));
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
            selectAllView.setTextColor(getResources().getColor(R.color.main_red_day));
            deleteView.setTextColor(getResources().getColor(R.color.color_4));
        }
    }

    private void updateEmptyState() {
        // The empty branch hides the list and the bottom bar and shows the tip. The non-empty
        // branch does not make the list visible again; it only enables the footer with the
        // all-messages hint.
        if (messages == null || messages.size() <= 0) {
            tipView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            NotifyCenter.getInstance().notifyObservers(154);
        } else {
            listView.setPullLoadEnable(true);
            listView.setLoadMoreHint(getResources().getString(R.string.message_all));
            NotifyCenter.getInstance().notifyObservers(153);
        }
    }

    private void toggleSelectAll() {
        if (messages == null || messages.size() == 0) {
            return;
        }

        // Example: with 4 messages and the flag false, one click selects all 4 and colours delete;
        // a second click clears all 4 and greys it back to color_4.
        allSelected = !allSelected;
        if (allSelected) {
            for (MessageInfo message : messages) {
                message.setSelected(true);
            }
            if (BaseApplication.isNightMode) {
                deleteView.setTextColor(getResources().getColor(R.color.main_blue_night));
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.main_red_day));
            }
        } else {
            for (MessageInfo message : messages) {
                message.setSelected(false);
            }
            deleteView.setTextColor(getResources().getColor(R.color.color_4));
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        if (messages == null || messages.size() == 0) {
            return;
        }

        if (allSelected) {
            // The reported label follows the allSelected flag, not a count of the selected rows.
            ClickLog.report("22", "deleteAll");
        } else {
            ClickLog.report("22", "notDeleteAll");
        }

        // Selected rows are gathered first and removed afterwards with removeAll, because removing
        // inside the for-each would throw ConcurrentModificationException. For example, 5 messages
        // with 2 selected leave 3 and the list stays; with all selected none are left and
        // updateEmptyState switches to the tip.
        List<MessageInfo> delList = new ArrayList<>();
        for (MessageInfo message : messages) {
            if (message.isSelected()) {
                delList.add(message);
            }
        }
        messages.removeAll(delList);
        allSelected = false;
        deleteView.setTextColor(getResources().getColor(R.color.color_4));
        adapter.notifyDataSetChanged();
        updateEmptyState();
        // Storage deletion runs after the screen update and receives only the removed rows; an
        // empty delList is still passed on.
        MessageDeleter.getInstance(getActivity()).delete(delList);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The payload must be a NotifyMsgEntity. Any other type makes this cast throw, and null
        // makes getCode throw.
        NotifyMsgEntity entity = (NotifyMsgEntity) data;
        switch (entity.getCode()) {
            case 150:
                // Edit mode is flipped, not set, so each 150 alternates it; the bottom bar then
                // follows the new mode.
                adapter.setEditMode(!adapter.getEditMode());
                adapter.notifyDataSetChanged();
                //控制底部区域显示和隐藏
                if (adapter.getEditMode()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;

            case 151:
                if (messages == null || messages.size() == 0) {
                    return;
                }

                // The loop stops at the first selected row. Any selection gives the accent colour,
                // and none gives color_4.
                boolean selected = false;
                for (MessageInfo message : messages) {
                    if (message.isSelected()) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    if (BaseApplication.isNightMode) {
                        deleteView.setTextColor(getResources().getColor(R.color.main_blue_night));
                    } else {
                        deleteView.setTextColor(getResources().getColor(R.color.main_red_day));
                    }
                } else {
                    deleteView.setTextColor(getResources().getColor(R.color.color_4));
                }
                break;
            default:
                //do nothing
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotifyCenter.getInstance().deleteObserver(this);
    }
}
