/*
 * Presenter for the channel editor: it loads the selected and available channels from
 * ChannelManager into the view. It records edits in pendingChanges, which maps a channel name to 1
 * for a title tapped in edit mode or to 0 for a channel moved to the top. Each action runs on an
 * RxJava io thread, so the map is guarded by synchronizing on it. saveSelection reports the
 * collected entries as one stats batch and then clears them, and onDestroy asks ChannelManager to
 * notify of the channel update. loadChannels must run before selectChannel, which reads the loaded
 * list.
 */
package com.cyralin.eastfirst.business.channel.presenter;

import android.text.TextUtils;

import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.business.channel.contract.ChannelContract.ChannelPresenter;
import com.cyralin.eastfirst.business.channel.contract.ChannelContract.ChannelView;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.mvp.presenter.BasePresenter;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 频道管理 presenter
 */
public class ChannelPresenterImpl implements ChannelPresenter {
    private ChannelView view;
    private List<TitleInfo> selectedChannels;
    private List<TitleInfo> unselectedChannels;
    private ChannelManager channelManager;
    private int position = 0;
    /**
     * The three lists are filled side by side, one slot per pending change, only inside
     * saveChanges, and are emptied after each report.
     */
    private ArrayList<String> pendingTypes = new ArrayList<>();
    private ArrayList<String> pendingNames = new ArrayList<>();
    private ArrayList<Integer> pendingValues = new ArrayList<>();
    // 记录频道改变的日志, key:频道名称
    private HashMap<String, Integer> pendingChanges = new HashMap<>();

    public ChannelPresenterImpl(ChannelView view) {
        this.view = view;
        // appContext here is the static field from the BasePresenter interface.
        channelManager = ChannelManager.getInstance(appContext);
    }

    @Override
    public void loadChannels() {
        selectedChannels = channelManager.getSelectedChannels();
        unselectedChannels = channelManager.getAvailableChannels();
        view.showChannels(selectedChannels, unselectedChannels);
    }

    @Override
    public void saveSelection() {

        // Emitting the map only moves the work onto an io thread; saveChanges reads the field
        // itself while holding its lock.
        Observable.just(pendingChanges)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        saveChanges((HashMap<String, Integer>) object);
                    }

                    //  保存 频道改变的访问
                    public void saveChanges(HashMap<String, Integer> object) {
                        synchronized (pendingChanges) {
                        // Names, values and empty types are appended in the same pass, so index i
                        // in each list describes the same change. Example: {A=1, B=0} reports
                        // names [A, B] in map order, values [1, 0] and types ["", ""].
                        if ((pendingChanges != null) && (pendingChanges.size() > 0)) {
                            Iterator iterator = pendingChanges.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                pendingNames.add((String) entry.getKey());
                                pendingValues.add((Integer) entry.getValue());
                                pendingTypes.add("");
                            }
                            StatsReporter.reportTitleList(ApiUrls.STATS_URL, 13, pendingNames,
                                    pendingValues, pendingTypes);
                            // Clearing after the report stops the next save from sending these
                            // changes again.
                            pendingNames.clear();
                            pendingValues.clear();
                            pendingTypes.clear();
                            pendingChanges.clear();
                        }
                        }
                    }
                });
    }


    @Override
    public void toggleSelected(TitleInfo selectedInfo) {
        Observable.just(selectedInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        updateSelection((TitleInfo) object);
                    }

                    // 点 Title 的点击事件
                    public void updateSelection(TitleInfo object) {
                        // When the edit mode is not 1, a tap is reported at once. In edit mode it
                        // is only recorded, and tapping the same name again removes the entry, so
                        // an even number of taps leaves nothing pending.
                        if (view.getEditMode() != 1) {
                            StatsReporter.reportSingleItem(ApiUrls.STATS_URL, 13, object.getName(), 1, "");
                        } else synchronized (pendingChanges) {
                            if (pendingChanges.containsKey(object.getName())) {
                                pendingChanges.remove(object.getName());
                            } else {
                                pendingChanges.put(object.getName(), 1);
                            }
                        }
                    }
                });
    }

    @Override
    public void selectChannel(int indextTo) {
        // Rejects out-of-range indexes before switching threads; selectedChannels must already be
        // loaded.
        if ((indextTo < 0) || (indextTo >= selectedChannels.size())) {
            return;
        }

        Observable.just(indextTo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleSelection((Integer) object);
                    }

                    // 点击频道
                    public void handleSelection(Integer object) {
                        OffDownloadManager.getInstance().setCurrentChannel(selectedChannels.get(object).getName(),
                                selectedChannels.get(object).getType());
                        view.setCurrentIndex(object);
                        // Index 0 never moves to the top, and neither does index 1 when the brand
                        // feature is on. Example: with the brand feature on, index 1 gives false
                        // and index 3 gives true.
                        boolean whetherPutTop = object != 0;
                        if (ApiUrls.brandFeatureEnabled) {
                            whetherPutTop = object != 0 && object != 1;
                        }
                        // When areas are configured, the province channel at index 1 and a located
                        // channel at index 2 also stay in place.
                        if (ChannelManager.getInstance(BasePresenter.appContext).isAreaConfigured()) {
                            TitleInfo titleInfo = selectedChannels.get(object);
                            if (object == 1) {
                                String provinceTitle = AppUtils.getContext().getString(R.string.area_province_name);
                                if (titleInfo.getName().equals(provinceTitle)) {
                                    whetherPutTop = false;
                                }
                            }
                            if (selectedChannels != null) {
                                ChannelManager channelManager = ChannelManager.getInstance(BasePresenter.appContext);
                                if(channelManager.isLocatedChannel(titleInfo)){
                                    if (object == 2) {
                                        whetherPutTop = false;
                                    }
                                }
                            }
                        }

                        // 点击频道时的位置
                        if (whetherPutTop) {
                            TitleInfo titleInfo = selectedChannels.get(object);
                            // For a channel of column type 0, addChannel runs if the cached name
                            // list contains the resource name; otherwise it runs only when the
                            // channel's name differs from that resource name.
                            String chanelNameSplict = CacheUtils.getString(BasePresenter.appContext, ApiUrls.KEY_CHANNEL_NAMES, null);
                            String channelNameText = BasePresenter.appContext.getString(R.string.channel_name_meinv);
                            boolean haschanelName = !TextUtils.isEmpty(chanelNameSplict) && chanelNameSplict.contains(channelNameText);
                            if (titleInfo.getColumntype() == 0) {
                                if (haschanelName) {
                                    view.addChannel(titleInfo);
                                } else if (!TextUtils.isEmpty(channelNameText) && !channelNameText.equals(titleInfo.getName())) {
                                    view.addChannel(titleInfo);
                                }
                            }
                            // A move to the top is recorded with value 0; moving the same channel
                            // again before a save cancels the entry.
                            view.updateChannelState(whetherPutTop, object);
                            synchronized (pendingChanges) {
                            if (pendingChanges.containsKey(titleInfo.getName())) {
                                pendingChanges.remove(titleInfo.getName());
                            } else {
                                pendingChanges.put(titleInfo.getName(), 0);
                            }
                            }
                        }
                    }
                });
    }

    @Override
    public List<TitleInfo> getChannels() {
        return selectedChannels;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        channelManager.notifyChannelUpdate();
    }
}
