/*
 * Defines the two sides of channel management. The view shows the selected and unselected channel
 * lists, moves a channel to the top, sets the current index and reports its edit mode. The
 * presenter loads, toggles, selects and saves channels for it.
 */
package com.cyralin.eastfirst.business.channel.contract;

import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.mvp.presenter.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

/**
 * 频道管理 contract
 */
public interface ChannelContract {
    interface ChannelView extends BaseView<ChannelPresenter> {

        void updateChannelState(boolean top, int fromPosition);

        void showChannels(List<TitleInfo> selectedChannels, List<TitleInfo> unselectedChannels);

        void setCurrentIndex(int indexTo);

        void addChannel(TitleInfo channel);

        int getEditMode();
    }

    interface ChannelPresenter extends BasePresenter {
        void loadChannels();

        void saveSelection();

        void toggleSelected(TitleInfo selectedInfo);

        void selectChannel(int indexTo);

        List<TitleInfo> getChannels();
    }

}
