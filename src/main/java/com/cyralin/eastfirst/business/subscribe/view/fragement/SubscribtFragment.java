/*
 * Hosts the same SubScribtView channel editor inside a fragment, built once from ChannelManager's
 * selected and available lists with 11 as the source value. From its first onCreateView until
 * onDestroy, the fragment listens to NotifyCenter as an Observer. Codes 17 and 11 restyle the view
 * for night mode, and codes 18 and 19 refresh its contents.
 */
package com.cyralin.eastfirst.business.subscribe.view.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.SubScribtView;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的订阅
 */
public class SubscribtFragment extends Fragment implements Observer {

    private View rootView;
    private FrameLayout containerLayout;// 容器布局
    private SubScribtView subscribeView;

    public static SubscribtFragment newInstance() {
        return new SubscribtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the editor and its state survive
        // the fragment's view being recreated. The observer is registered only on this first pass,
        // which matches the single removal in onDestroy.
        if (rootView == null) {
            NotifyCenter.getInstance().addObserver(this);
            rootView = inflater.inflate(R.layout.fragment_found_subscribt,
                    container, false);
            initView(rootView);
        } else {
            // A cached view may still be attached to the old container, so it is detached first; a
            // view that has a parent cannot be added to another.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View view) {
        containerLayout = (FrameLayout) view.findViewById(R.id.layout_contain);
        subscribeView = new SubScribtView(getActivity());
        containerLayout.removeAllViews();
        containerLayout.addView(subscribeView);
        ChannelManager channelManager = ChannelManager
                .getInstance(getActivity());
        ArrayList<TitleInfo> subscribedList = (ArrayList<TitleInfo>) channelManager
                .getSelectedChannels();
        ArrayList<TitleInfo> candidateList = (ArrayList<TitleInfo>) channelManager
                .getAvailableChannels();

        // The source value is fixed at 11 here, whereas the activity takes it from its intent.
        subscribeView.init(subscribedList, candidateList, 11);
        subscribeView.updateNightView();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops NotifyCenter from calling update on a destroyed fragment.
        NotifyCenter.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // This assumes every NotifyCenter message is a NotifyMsgEntity; any other data would throw
        // ClassCastException.
        NotifyMsgEntity msgEntity = (NotifyMsgEntity) data;
        int code = msgEntity.getCode();
        if (code == 17 || code == 11) {
            subscribeView.updateNightView();
        }
        // This is a separate if from the night-mode check; since no code matches both, at most one
        // branch runs per message.
        if (code == 18) {
            subscribeView.update();
        } else if (code == 19) {
            subscribeView.update();
        }
    }
}
