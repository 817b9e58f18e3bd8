/*
 * Keeps the in-memory lists of selected and available channels as a process-wide singleton and
 * persists them. The selected list comes from the ChannelSyncCache, or on first use from
 * ChannelStore and ChannelDbStore, which are then cleared in the background. A full channel list
 * is stored separately through CacheWriter, and the available list is always that full list minus
 * the selected entries. Edits such as add, remove and city replacement change selectedChannels,
 * post a NotifyMsgEntity through NotifyCenter and save the list to the cache. Server fetches go
 * through SpecialAreaApi or ChannelSyncHelper, and their callbacks store the new full list, merge
 * it and clear the requesting flag.
 */
package com.cyralin.eastfirst.business.channel.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.business.channel.data.model.SpecialAreaDefaultColumnRespondInfo;
import com.cyralin.eastfirst.business.channel.data.remote.SpecialAreaApi;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.data.http.BaseChannelListener;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ChannelSyncHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.ChannelSyncCache;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.JsonUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 管理频道的类
 */
public class ChannelManager implements Observer {
	/**
	 * 正在请求更新Channel信息的标记
	 */
	private boolean requesting = false;

	/**
	 * Channel发生变化的标记，比如用户修改了Channel。
	 */
	private boolean changed = false;
	/**
	 * Set once a SpecialAreaCallback response with a non-null area name has been handled; after
	 * that, every later response to that callback is ignored.
	 */
	private boolean serverDataLoaded = false;
	/**
	 * 保存本地用户已选和备选的标题列表
	 */
	private ChannelSyncCache channelCache;

	/**
	 * 当前使用的频道集合
	 */
	private List<TitleInfo> selectedChannels;

	/**
	 * 当前可以添加的频道集合，与selectedChannels对应
	 */
	private List<TitleInfo> availableChannels;

	/**
	 * Read by getVisibleChannels, which prefers it when non-empty; no method shown here assigns
	 * it.
	 */
	private List<TitleInfo> cachedChannels;

	/**
	 * 同步Channel数据的接口
	 */
	private ChannelSyncHelper channelRequester;

	/**
	 * 单例对象
	 */
	private static ChannelManager instance;

	/**
	 * City and area lookup data: it filters city entries before saving, holds the GPS title map,
	 * and answers which area is selected.
	 */
	private final AreaChannelCache locationChannels;

	//切换城市的dialog
	private CommonHintDialog switchCityDialog;
	//是否确认切换城市
	boolean cityChanged;
	/**
	 * 所有支持定位的城市频道列表。
	 */
	private List<TitleInfo> cityChannels;


	/**
	 * The caches are obtained before initChannels runs. The observer is registered last, once the
	 * lists that update() uses exist.
	 */
	private ChannelManager(Context context) {

		this.channelCache = ChannelSyncCache.getInstance(context);
		this.locationChannels = AreaChannelCache.getInstance(context);
		this.initChannels(context);

		NotifyCenter.getInstance().addObserver(this);
	}

	public static ChannelManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ChannelManager.class) {
				// A second thread may have created the instance while this one waited for the
				// lock, so it is returned instead of building another.
				if (instance != null) {
					return instance;
				}

				instance = new ChannelManager(context);
			}
		}

		return instance;
	}

	public boolean isRequesting() {
		return requesting;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean b) {
		this.changed = b;
	}

	/**
	 * 本地更新Channel顺序
	 */
	public void saveAndSync() {
		// The order is save first, then upload the same selectedChannels list to the server.
		saveChannels(selectedChannels);
		// 同步到远端
		syncChannels();
	}

	public void saveLocally() {
		// 本地存储
		saveChannels(selectedChannels);

		// Marks the change without uploading, unlike saveAndSync.
		setChanged(true);
	}


	public void notifyChannelUpdate() {
		// Broadcasts the plain value 25, not a NotifyMsgEntity, so update() in this class ignores
		// it.
		NotifyCenter.getInstance().notifyObservers(25);
	}

	public void notifyChannelReset() {
		NotifyCenter.getInstance().notifyObservers(26);
	}

	/**
	 * The fixed city names are only used by getVisibleChannels() to hide these entries when
	 * ApiUrls.brandExtraEnabled is on.
	 */
	private void initChannels(Context context) {
		selectedChannels = new ArrayList<>();
		availableChannels = new ArrayList<>();
		//定位城市列表
		cityChannels = new ArrayList<>();
		// Eleven fixed entries with an empty type and url; getVisibleChannels matches saved
		// channels against them with contains, so matching depends on TitleInfo.equals.
		TitleInfo gz = new TitleInfo("", "广州", "", 1);
		TitleInfo sz = new TitleInfo("", "深圳", "", 1);
		TitleInfo fs = new TitleInfo("", "佛山", "", 1);
		TitleInfo dg = new TitleInfo("", "东莞", "", 1);
		TitleInfo zh = new TitleInfo("", "珠海", "", 1);
		TitleInfo zs = new TitleInfo("", "中山", "", 1);
		TitleInfo hz = new TitleInfo("", "惠州", "", 1);
		TitleInfo jm = new TitleInfo("", "江门", "", 1);
		TitleInfo st = new TitleInfo("", "汕头", "", 1);
		TitleInfo zj = new TitleInfo("", "湛江", "", 1);
		TitleInfo sg = new TitleInfo("", "韶关", "", 1);
				cityChannels.add(gz);
		cityChannels.add(sz);
		cityChannels.add(fs);
		cityChannels.add(dg);
		cityChannels.add(zh);
		cityChannels.add(zs);
		cityChannels.add(hz);
		cityChannels.add(jm);
		cityChannels.add(st);
		cityChannels.add(zj);
		cityChannels.add(sg);

		// The source order is the sync cache first, then the local database stores. If both are
		// empty, initChannels returns and both lists stay empty.
		List<TitleInfo> userChannels = loadCachedChannels();
		if (userChannels == null || userChannels.size() == 0) {
			userChannels = loadLocalChannels();
		}
		if (userChannels == null || userChannels.size() == 0)
			return;
		// Checked after loadLocalChannels, because that call may already have written a full list
		// built from the database stores.
		List<TitleInfo> serverChannel = loadServerChannels(context);

		if (serverChannel == null || serverChannel.size() == 0) {
			loadDefaultChannels();
		}
		setChannels(userChannels);
	}

	//加载默认的频道数据
	private void loadDefaultChannels() {
		// Default channels are stored as a JSON string in preferences; a missing or unparsable
		// value leaves the saved full list unchanged.
		String result = PreferenceUtils.getString(
				AppUtils.getContext(), ApiUrls.KEY_DEFAULT_CHANNELS, null);
		List<TitleInfo> channels = JsonUtils
				.parseTitleList(result);
		if (channels == null || channels.size() == 0)
			return;
		saveServerChannels(AppUtils.getContext(), channels);
	}

	private void reloadChannels() {
		// Both lists are cleared first, so an empty cache leaves them empty rather than stale.
		selectedChannels.clear();
		availableChannels.clear();
		List<TitleInfo> userChannels = loadCachedChannels();
		if (userChannels == null || userChannels.size() == 0)
			return;
		setChannels(userChannels);
	}

	private List<TitleInfo> loadLocalChannels() {
		final ChannelStore channelStore = ChannelStore
				.getInstance(DatabaseHelper.getInstance(AppUtils.getContext()));
		final ChannelDbStore dbStore = ChannelDbStore.getInstance(DatabaseHelper
				.getInstance(AppUtils.getContext()));
		List<TitleInfo> storeUpList = (ArrayList<TitleInfo>) channelStore
				.getSelectedChannels();
		List<TitleInfo> storeDownList = (ArrayList<TitleInfo>) channelStore
				.getUnselectedChannels();

		List<TitleInfo> dbStoreUpList = (ArrayList<TitleInfo>) dbStore.getUserChannels();
		List<TitleInfo> dbStoreDownList = (ArrayList<TitleInfo>) dbStore.getOtherChannels();

		// Each store's unselected list is only taken when the same store has selected entries. The
		// entries are appended straight into the manager's lists, which are still empty during
		// initChannels.
		if (storeUpList != null && storeUpList.size() > 0) {
			selectedChannels.addAll(storeUpList);
			availableChannels.addAll(storeDownList);
		}

		if (dbStoreUpList != null && dbStoreUpList.size() > 0) {
			selectedChannels.addAll(dbStoreUpList);
			availableChannels.addAll(dbStoreDownList);
		}

		// Once anything has been read, both stores are wiped on a background thread, so later
		// startups rely on the sync cache instead.
		if (!selectedChannels.isEmpty() || !availableChannels.isEmpty()) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					channelStore.deleteAll();
					dbStore.deleteAll();
				}
			});
		}
		List<TitleInfo> combinedChannels = new ArrayList<>();
		combinedChannels.addAll(selectedChannels);
		combinedChannels.addAll(availableChannels);
		// Selected followed by available becomes the saved full list. The returned copy keeps
		// later changes to selectedChannels from changing the caller's list.
		saveServerChannels(AppUtils.getContext(),
				combinedChannels);
		return new ArrayList<>(selectedChannels);
	}

	public void applyChannels(List<TitleInfo> channels) {
		saveChannels(channels);
		// Reloading from the cache recomputes availableChannels against the saved full list, then
		// code 25 is broadcast.
		reloadChannels();
		this.changed = true;

		notifyChannelUpdate();
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public List<TitleInfo> loadCachedChannels() {
		// 加载本地缓存
		ChannelSyncCache channelMap = ChannelSyncCache.getInstance(AppUtils
				.getContext());
		List<TitleInfo> serverChannels = null;
		serverChannels = channelMap
				.getChannelData(AppUtils.getContext());
		// An empty cache is reported as null, not an empty list. Each cached entry is marked isup
		// 1 because the cache only holds selected channels.
		if (serverChannels == null || serverChannels.size() == 0) {
			serverChannels = null;
		} else {
			for (int i = 0; i < serverChannels.size(); i++) {
				serverChannels.get(i).setIsup(1);
			}
		}
		return serverChannels;
	}

	@SuppressWarnings("unchecked")
	public void saveChannels(List<TitleInfo> channels) {
		// The list is first passed to locationChannels.filterGpsTitles, and then that same list
		// object is written to the sync cache.
		locationChannels.filterGpsTitles(channels);
		// 本地缓存
		channelCache.saveChannels(AppUtils.getContext(), channels);
	}

	public void addChannel(TitleInfo channel,int position) {
		// The position must not exceed the selected count; a larger value does nothing. A negative
		// position appends to the end and hides the badge.
		if (channel != null && selectedChannels != null && selectedChannels.size() >= position) {
			Log.e("tag", "subChannel===>");
			// A channel already in availableChannels is replaced by the stored instance taken out
			// of that list, so its saved fields are kept. The second remove drops one more equal
			// entry if the list held a duplicate.
			if (availableChannels.contains(channel)) {
				int index = availableChannels.indexOf(channel);
				TitleInfo titleInfo = availableChannels.remove(index);//删除的索引然后新增
				channel.setColumntype(0);
				titleInfo.setIsup(1);
				titleInfo.setShowbadge(true);
				channel = titleInfo;
				availableChannels.remove(channel);
				Log.e("tag", "subChannel===>has");
			} else {
				// A channel that was not in the available list gets column type 1, so
				// removeChannel later discards it instead of returning it to availableChannels.
				channel.setColumntype(1);
				channel.setIsup(1);
				channel.setShowbadge(true);
				Log.e("tag", "subChannel===>no");
			}
			if (selectedChannels != null&&selectedChannels.size()>=position) {
				if (position < 0) {
					channel.setShowbadge(false);
					selectedChannels.add(channel);
					Log.e("tag", "subChannel===>-1");
				} else {
					selectedChannels.add(position,channel);
					Log.e("tag", "subChannel===>position");
				}
				changed = true;
				NotifyCenter notifyCenter = NotifyCenter.getInstance();
				NotifyMsgEntity msgEntity = new NotifyMsgEntity();
				// Observers receive code 18 with the added channel. The list is saved after the
				// broadcast.
				msgEntity.setCode(18);
				msgEntity.setData(channel);
				notifyCenter.notifyObservers(msgEntity);
				saveChannels(selectedChannels);
			}
		}
	}

	public void removeChannel(TitleInfo channel) {

		if (channel != null && selectedChannels != null) {
			// The match uses indexOf, so it relies on TitleInfo.equals; a channel that is not
			// selected is ignored with no broadcast.
			int index = selectedChannels.indexOf(channel);
			if (index != -1) {
				TitleInfo target = selectedChannels.get(index);
				int type = target.getColumntype();
				target.setIsup(0);
				selectedChannels.remove(target);
				//0表示默认频道，予以回收利用
				if (type == 0) {
					// A column type 0 entry goes back to the front of availableChannels. Any other
					// type, for example a channel added with type 1, is dropped from both lists.
					availableChannels.add(0, target);
				}

				changed = true;
				NotifyCenter notifyCenter = NotifyCenter.getInstance();
				NotifyMsgEntity msgEntity = new NotifyMsgEntity();
				msgEntity.setCode(19);
				msgEntity.setData(target);
				notifyCenter.notifyObservers(msgEntity);
				saveChannels(selectedChannels);
			}
		}
	}

	public void saveServerChannels(Context mContext,
									List<TitleInfo> channels) {
		// Writes the whole list under the "channeldata"/"serverchannel" key; loadServerChannels
		// and setChannels read it back from there.
		CacheWriter.writeObject(mContext,
				"channeldata", "serverchannel", channels);
	}

	@SuppressWarnings("unchecked")
	public List<TitleInfo> loadServerChannels(Context mContext) {
		List<TitleInfo> serverChannels;
		try {
			serverChannels = new ArrayList<TitleInfo>();
			// Reads the first element to detect the stored class. A missing or empty cache throws
			// here, and the catch turns that into a null result.
			Object object = ((List) CacheWriter.readObject(mContext,
					"channeldata", "serverchannel")).get(0);
			// Entries stored as com.oa.eastfirst.domain.TitleInfo are converted field by field,
			// keeping type, name, url, selected and maintype.
			if (object instanceof com.oa.eastfirst.domain.TitleInfo) {
				List<com.oa.eastfirst.domain.TitleInfo> cacheInfos = new ArrayList<com.oa.eastfirst.domain.TitleInfo>();
				cacheInfos = (List<com.oa.eastfirst.domain.TitleInfo>) CacheWriter
						.readObject(mContext, "channeldata",
								"serverchannel");
				if (cacheInfos != null && cacheInfos.size() > 0) {
					for (int i = 0; i < cacheInfos.size(); i++) {
						serverChannels.add(new TitleInfo(cacheInfos.get(i)
								.getType(), cacheInfos.get(i).getName(),
								cacheInfos.get(i).getUrl(), cacheInfos.get(i)
								.getSelected().intValue(), cacheInfos.get(i)
								.getMaintype()));
					}
				}
			} else {
				serverChannels = (List<TitleInfo>) CacheWriter
						.readObject(mContext, "channeldata",
								"serverchannel");
			}
		} catch (Exception e) {
			e.printStackTrace();
			serverChannels = null;
		}
		return serverChannels;
	}


	public List<TitleInfo> getSelectedChannels() {
		return this.selectedChannels;
	}

	public List<TitleInfo> getAvailableChannels() {
		return this.availableChannels;
	}

	public void fetchChannels(Context context,String areaName) {

		SpecialAreaApi specialAreaApi = new SpecialAreaApi();
		// A non-empty area_province_name resource selects the area default-columns request;
		// otherwise the plain channel list request is made with a ChannelSubscriber.
		if (isAreaConfigured())
			specialAreaApi.getSpecialAreaDefaultColumns(areaName,new SpecialAreaCallback(context, areaName));
		else {
			new ChannelListCallback(context);
			specialAreaApi.getSpecialAreaChannels(areaName,new ChannelSubscriber());
		}
		requesting = true;
	}


	public void refreshChannels(Context context) {
		// A null area name makes SpecialAreaCallback stop after the default list, with no area
		// handling.
		fetchChannels(context,null);
	}

	private void handleServerChannels(Context context, List<TitleInfo> response) {
		// The full list is saved before merging because mergeChannels reaches setChannels, which
		// reads that list back from the cache.
		saveServerChannels(context, response);
		// changed only becomes true when the selection was empty and got filled from the server; a
		// kept selection sets it to false.
		changed = mergeChannels(response);

		notifyChannelUpdate();
	}

	private boolean mergeChannels(List<TitleInfo> serverChannels) {
		boolean flag = false;
		List<TitleInfo> newChannels = new ArrayList<>();
		if (serverChannels != null && serverChannels.size() != 0) {

			// Example: with nothing selected and server entries A (isup 1), B (isup 0) and C (isup
			// 1), the selection becomes [A, C]. It is saved and reported, and B ends up available.
			// A non-empty selection is kept as it is, and only the available list is rebuilt.
			if (selectedChannels.size() == 0) {
				for (int i = 0; i < serverChannels.size(); i++) {
					TitleInfo titleInfo = serverChannels.get(i);
					if(titleInfo.getIsup()==1)
						newChannels.add(titleInfo);
				}
				saveChannels(newChannels);
				uploadChannelNames(newChannels);
				flag = true;
			} else {
				newChannels.addAll(selectedChannels);
			}

			setChannels(newChannels);
		}
		return flag;
	}

	@SuppressWarnings("unchecked")
	private void uploadChannelNames(List<TitleInfo> channels) {
		ArrayList<String> visitedChannelNames = new ArrayList<String>();
		ArrayList<Integer> isupChannelNames = new ArrayList<Integer>();
		ArrayList<String> findOrdersChannelNames = new ArrayList<String>();
		for (int i = 0; i < channels.size(); i++) {
			String channelName = channels.get(i).getName();
			// “头条”不算自定义频道
			if (AppUtils.getString(R.string.channel_name_toutiao)
					.equals(channelName)) {
				continue;
			}
			// “滚动”不算自定义频道
			if (AppUtils.getString(R.string.channel_name_gundong)
					.equals(channelName)) {
				continue;
			}
			visitedChannelNames.add(channelName);
			isupChannelNames.add(1);
			findOrdersChannelNames.add("");
			Log.e("tag","up==>"+channelName);
		}
		StatsReporter.reportTitleList(ApiUrls.COLUMN_STATS_URL, 0, visitedChannelNames,
				isupChannelNames, findOrdersChannelNames);
	}

	public void syncChannels() {
		if (this.channelRequester == null) {
		    this.channelRequester = new ChannelSyncHelper();
		}

		
		// Uploads the live selected list object, not a copy.
		this.channelRequester.uploadChannels(this.selectedChannels);
	}

	public void fetchUserChannels() {
		if (this.channelRequester == null) {
		    this.channelRequester = new ChannelSyncHelper();
		}

		// 获取用户自定义信息
		this.channelRequester.downloadChannels(AppUtils.getContext(),new ColumnUpdateListener());
	}

	public boolean isLocationEnabled() {
		// Returns the account's online state; addCityChannel uses it to decide whether to upload.
		return AccountManager.getInstance(AppUtils.getContext()).isOnLine();
	}

	private void resetChannelFlags(List<TitleInfo> channels) {
		if (channels == null)
			return;
		for (int i = 0; i < channels.size(); i++) {
			TitleInfo channel = channels.get(i);
			// Full-list entries are cleared to isup 0 with no badge, so whatever remains in
			// availableChannels shows as unselected.
			channel.setIsup(0);
			channel.setShowbadge(false);
		}
	}

	private void setChannels(List<TitleInfo> mineChannels) {
		// A null argument leaves both lists untouched. If no full list is saved, availableChannels
		// stays empty.
		if (mineChannels != null) {
			selectedChannels.clear();
			availableChannels.clear();

			selectedChannels.addAll(mineChannels);
			List<TitleInfo> serverChannels = loadServerChannels(AppUtils.getContext());
			if (serverChannels != null) {
				resetChannelFlags(serverChannels);
				for (int i = 0; i < selectedChannels.size(); i++) {
					TitleInfo c = selectedChannels.get(i);

					// Removes only the first equal entry from the loaded full list. For example, a
					// full list of [A, B, C, D] with [B, D] selected leaves [A, C] available.
					if (serverChannels.contains(c)) {
						serverChannels.remove(c);
					}
				}
				availableChannels.addAll(serverChannels);
			}
		}
	}

	public List<TitleInfo> getVisibleChannels() {
		List<TitleInfo> channels;
		if (this.cachedChannels != null && this.cachedChannels.size() > 0) {
			channels = this.cachedChannels;
		} else {
			List<TitleInfo> data = loadServerChannels(AppUtils.getContext());
			channels = new ArrayList<>();
			if (data == null || data.size() == 0) {
			} else {
				for (int i = 0; i < data.size(); i++) {
					TitleInfo titleInfo = data.get(i);
					// Only entries saved with isup 1 are visible. When ApiUrls.brandExtraEnabled
					// is on, entries equal to one of the fixed city entries are left out as well.
					if (titleInfo.getIsup() == 1 && !(ApiUrls.brandExtraEnabled && cityChannels.contains(titleInfo))) {
						channels.add(titleInfo);
					}
				}
			}
		}
		return channels;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotifyMsgEntity) {
			int what = ((NotifyMsgEntity) data).getCode();
			// Code 0 starts a download of the user's channels; code 2 reloads from the cache and
			// broadcasts 25. Any other code or data type is ignored.
			if (what == 0) {
				fetchUserChannels();
            } else if (what == 2) {
                reloadChannels();
                changed = true;
                notifyChannelUpdate();
            }
		}
	}

	class ColumnUpdateListener extends BaseChannelListener {
		@Override
		public void onFailure() {
		}

		@Override
		public void onSuccess(final String result) {
			try {

				if (channelRequester == null) {
					channelRequester = new ChannelSyncHelper();
			    }

				ArrayList<TitleInfo> channels = channelRequester.parseTitles(result);
				// A non-empty download replaces the local selection; an empty one makes the local
				// selection be uploaded instead. A JSONException changes nothing.
				if (channels != null && channels.size() > 0) {
					applyChannels(channels);
				} else {
					syncChannels();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public static boolean isAreaConfigured() {
		String areaName = AppUtils.getContext().getString(R.string.area_province_name);
		// The area mode depends only on this resource string being non-empty.
		return areaName != null && !areaName.equals("");
	}

	class ChannelSubscriber extends BaseRxSubscriber {
		@Override
		public boolean handleData(Object data) {
			return handleChannels((List<TitleInfo>) data);
		}

		@Override
		public void onNext(Object o) {
			onChannelsReceived((List<TitleInfo>) o);
		}

		/**
		 * Always returns false after handling the list and clearing the requesting flag.
		 */
		public boolean handleChannels(final List<TitleInfo> response) {
			handleServerChannels(App.getInstance().getContext(),response);
			requesting = false;
			return false;
		}

		public void onChannelsReceived(List<TitleInfo> response) {
			super.onNext(response);
			handleChannels(response);
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {
			requesting = false;

			// The reset code 26 is only broadcast when nothing is selected, so an existing
			// selection stays on screen after an error.
			if (selectedChannels == null || selectedChannels.size() == 0) {
				ChannelManager.this.notifyChannelReset();
			}
		}
	}

	private class SpecialAreaCallback implements  Callback<SpecialAreaDefaultColumnRespondInfo>{
		Context context;
		String channelType;

		public SpecialAreaCallback(Context context,String channelType) {
			this.context = context;
			this.channelType = channelType;
		}


		@Override
		public void onResponse(Call<SpecialAreaDefaultColumnRespondInfo> call, Response<SpecialAreaDefaultColumnRespondInfo> responseObject) {
			// The requesting flag is cleared before any check, so every outcome ends the request.
			// A missing body broadcasts 26 even when channels are already selected.
			requesting = false;
			if ( responseObject == null || responseObject.body() == null) {
				notifyChannelReset();
				return;
			}
			if (serverDataLoaded)
				return;

			SpecialAreaDefaultColumnRespondInfo response = responseObject.body();
			handleServerChannels(context,response.getDefault_list());
			// Without an area name, only the default list is handled, and serverDataLoaded stays
			// false so later area responses are still processed.
			if(channelType == null)
				return;
			serverDataLoaded = true;
			// The GPS title map is saved before checkArea so the area lookups can use it. The
			// selected area is then applied to the live selectedChannels list.
			locationChannels.saveTitleInfoMap(context, response.getGps());


			locationChannels.checkArea(channelType ,response);

			if (locationChannels.hasSelectedArea()) {
				Logger.log("combineServerChannel");
				locationChannels.applySelectedArea(selectedChannels);
			}

		}

		@Override
		public void onFailure(Call<SpecialAreaDefaultColumnRespondInfo> call, Throwable t) {
			requesting = false;

			if (selectedChannels == null || selectedChannels.size() == 0) {
				ChannelManager.this.notifyChannelReset();
			}
		}

	}

	class ChannelListCallback implements Callback<List<TitleInfo>> {

		Context context;

		public ChannelListCallback(Context context) {

			this.context = context;
		}

		@Override
		public void onResponse(Call<List<TitleInfo>> call, Response<List<TitleInfo>> responseObject) {
			// The body is handed on as it is, even when it is null. In that case mergeChannels
			// does nothing, but code 25 is still broadcast.
			List<TitleInfo> response = responseObject.body();
			handleServerChannels(context,response);
			requesting = false;
		}

		@Override
		public void onFailure(Call<List<TitleInfo>> call, Throwable t) {
			requesting = false;
			if (selectedChannels == null || selectedChannels.size() == 0) {
				ChannelManager.this.notifyChannelReset();
			}
		}
	}

	public void addCityChannel(TitleInfo channel,int position) {
		if (channel != null) {
			// Any selected channel with the same name is removed first, so the city entry appears
			// only once.
			removeChannelByName(channel.getName());
			logChannels(selectedChannels, "before addCityChannel");
			channel.setIsgps(1);
			// Inserts at the given position only when more than two channels are selected,
			// otherwise appends. isLocatedChannel and isCityChannelShown look at index 2.
			if(selectedChannels.size()>2)
				selectedChannels.add(position,channel);
			else
				selectedChannels.add(channel);
			
			if (isLocationEnabled()) {
				syncChannels();
			}
			saveChannels(selectedChannels);

			logChannels(selectedChannels, "addCityChannel");

			// Saving and then reloading from the cache rebuilds both lists, marking the selected
			// entries isup 1 and recomputing the available ones.
			reloadChannels();
			this.changed = true;

			notifyChannelUpdate();
		}
	}

	private void logChannels(List<TitleInfo> channels, String tag) {
	}

	private void removeChannelByName(String name) {
		// Entries with a different name are copied into a new list, which then replaces
		// selectedChannels. References taken earlier from getSelectedChannels no longer see later
		// changes, and null entries are dropped. A null name changes nothing.
		List<TitleInfo> channels = new ArrayList<>();
		if (name != null) {
			for (TitleInfo titleInfo : selectedChannels) {
				if (titleInfo != null && !titleInfo.getName().equals(name)) {
					channels.add(titleInfo);
				}
			}
			selectedChannels = channels;
		}
	}

	/**
	 * 用newName对应的城市频道替换名为name的频道
	 */
	public void replaceCityChannel(String name,String newName) {
		// Nothing happens unless newName matches an entry known to locationChannels and name is
		// non-null. The replacement is placed at index 2 through addCityChannel.
		TitleInfo channel = locationChannels.findTitleInfoByName(newName);
		if (channel != null) {
			List<TitleInfo> channels = new ArrayList<>();
			if (name != null) {
				for (TitleInfo titleInfo : selectedChannels) {
					if (titleInfo != null && !titleInfo.getName().equals(name)) {
						channels.add(titleInfo);
					}
				}
				selectedChannels = channels;
				addCityChannel(channel, 2);
			}
		}
	}

	public void showSwitchCityDialog(final Context context, final String cityName) {

		// The dialog only appears after a GPS change. The preference counter counts refusals: once
		// two dismissals without a confirm have been recorded, the dialog is no longer shown.
		if (locationChannels.isGpsChanged()) {
			int count = PreferenceUtils
					.getInt(context, "REFUSE_SWITCH_LOCATION_KEY", 0);
			// 城市定位弹窗被拒绝超过2次后，不再出现
			if (count < 2) {
				switchCityDialog = new CommonHintDialog(context, R.style.WeslyDialog);
				switchCityDialog.setCanceledOnTouchOutside(true);
				switchCityDialog.setCancelable(true);
				switchCityDialog.setConfirmTxt(AppUtils
						.getString(R.string.switch_city));
				switchCityDialog.setCancelTxt(AppUtils
						.getString(R.string.cancel_btn));
				final TitleInfo selectedArea = locationChannels.getTitleInfoByKey(locationChannels.getSelectedArea());
				switchCityDialog.setContent(String.format(
						AppUtils.getString(R.string.switch_city_dialog_content),
						selectedArea.getName()));
				switchCityDialog
						.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
							@Override
							public void confirm() {
								// Setting cityChanged before dismiss lets the dismiss listener
								// reset the refusal counter to zero and clear the flag.
								cityChanged = true;
								replaceCityChannel(cityName,selectedArea.getName());
								locationChannels.setGpsChanged(false);


								switchCityDialog.dismiss();
							}

							@Override
							public void cancel() {
								switchCityDialog.dismiss();
							}
						});

				switchCityDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

								if (cityChanged) {
									// reset value
									PreferenceUtils
											.putInt(AppUtils.getContext(),
													"REFUSE_SWITCH_LOCATION_KEY",
													0);
									cityChanged = false;
								} else {
									// Cancelling or touching outside adds one refusal; for
									// example, a counter at 1 becomes 2 and blocks future dialogs.
									int count = PreferenceUtils
											.getInt(AppUtils.getContext(), "REFUSE_SWITCH_LOCATION_KEY", 0);
									count++;
									PreferenceUtils
											.putInt(AppUtils.getContext(),
													"REFUSE_SWITCH_LOCATION_KEY",
													count);
								}

							}
						});
				switchCityDialog.show();
			}

		}
	}

	public boolean isLocatedChannel(TitleInfo channel) {
		// Needs more than two selected channels. The channel must share its name with the entry at
		// index 2, have a type known to the area cache, and be flagged isgps 1.
		if (selectedChannels != null && selectedChannels.size() > 2) {
			TitleInfo titleInfo = selectedChannels.get(2);
			if (channel != null && titleInfo != null
					&& channel.getName().equals(titleInfo.getName())
					&& locationChannels.getTitleInfoByKey(channel.getType())!=null
					&& channel.getIsgps() == 1) {
				return true;
			}
		}
		return false;
	}

	public boolean isCityChannelShown() {
		if (selectedChannels != null && selectedChannels.size() > 2) {
			TitleInfo titleInfo = selectedChannels.get(2);
			// The index 2 entry counts as a city channel if it is flagged isgps 1 or its type is
			// known to the area cache.
			if (titleInfo.getIsgps() == 1 || AreaChannelCache.getInstance(AppUtils.getContext()).getTitleInfoByKey(titleInfo.getType()) != null)
				return true;
		}
		return false;
	}
}
