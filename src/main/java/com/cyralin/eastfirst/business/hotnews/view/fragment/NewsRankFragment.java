package com.cyralin.eastfirst.business.hotnews.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyralin.eastfirst.business.hotnews.view.widget.HotNewsViewConfig;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Hosts one HotNewsViewConfig and relays app-wide notifications to it. The root view is built once
 * and reused each time the fragment's view is recreated.
 */
public class NewsRankFragment extends Fragment implements Observer {
    private HotNewsViewConfig liveView;
    private FrameLayout layoutContainer;
    private View rootView;

    public static NewsRankFragment newInstance() {
       return new NewsRankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Observer registration and view setup run only on the first call. Later calls return the
        // cached view, so loaded data is not fetched again.
        if (rootView == null) {
            NotifyCenter.getInstance().addObserver(this);
            rootView = inflater.inflate(R.layout.fragment_news_rank, container, false);
            initView(rootView);
        }else{
            // A reused view may still be attached to the previous container, and Android refuses
            // to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        layoutContainer = (FrameLayout) rootView.findViewById(R.id.layout_contain);
        liveView = new HotNewsViewConfig(getActivity());
        // Clearing first keeps the container holding exactly one liveView.
        layoutContainer.removeAllViews();
        layoutContainer.addView(liveView);
        liveView.init();
        liveView.loadData();
        liveView.updateNightMode();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only NotifyMsgEntity payloads are expected. Any other type throws ClassCastException
        // here.
        NotifyMsgEntity msg = (NotifyMsgEntity) data;
        switch (msg.getCode()) {
            // Codes 17 and 11 both lead to the same night-mode refresh. Codes not listed are
            // ignored.
            case 17:
            case 11:
                liveView.updateNightMode();
                break;
            case 49:
                liveView.scrollToTop();
                break;
            case -3:
                liveView.updateFontSize();
                break;
        }
    }

    @Override
    public void onDestroy() {
        NotifyCenter.getInstance().deleteObserver(this);
        rootView = null;
        super.onDestroy();
    }
}
