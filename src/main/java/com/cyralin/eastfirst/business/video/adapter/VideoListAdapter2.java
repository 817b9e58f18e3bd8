/*
 * Binds a list of video news entries to the rows of an XListView, each row showing a 16:9
 * thumbnail, title, duration, source, comment count and favorite, share, comment and cover
 * controls. One VideoItemView player is shared by all rows and tracked through playingPosition. A
 * cover tap records the row and points the player's share button at it, and the scroll listener
 * installed by the constructor stops and detaches the player once that row scrolls out of range.
 * Favorite toggles go through FavoritesManager, with a FavoriteCallback that updates the row icon
 * when the request completes. Sharing rebuilds a share URL, may first show a one-time login tip,
 * then opens a share dialog whose favorite item reuses the same toggle.
 */
package com.cyralin.eastfirst.business.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.OnItemViewClickListener;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.preference.FirstRunPreferences;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ClickUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastnews.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 类描述：视频列表 适配器
 */
public class VideoListAdapter2 extends BaseAdapter {

    private Context context;
    private List<NewsEntity> entities;
    /**
     * Index of the row that owns the shared player, or -1 for none. A cover click sets it, and the
     * scroll listener resets it to -1 when it stops a playing video.
     */
    private int playingPosition = -1;
    private boolean loadEnabled = true;
    private XListView listView;
    private VideoItemView videoPlayer;
    /**
     * Account id appended to the share URL. prepareShare updates it only while the account is
     * online, so otherwise it keeps whatever value it already held.
     */
    private String accid;
    /**
     * Written by prepareShare and read by showShareDialog, so prepareShare must run before the
     * dialog is built, including on the login-tip cancel path.
     */
    private String shareUrl;
    private OnCoverClickListener coverClickListener;
    private OnInfoClickListener infoClickListener;
    private LayoutInflater inflater;
    /**
     * Overwritten by bindView with the index of each row it binds, so it holds the most recently
     * bound index rather than any particular row.
     */
    private int position;

    /**
     * The list reference is kept so initScrollListener can attach to it. setOnScrollListener
     * replaces any scroll listener already set on that list.
     */
    public VideoListAdapter2(Context context, List<NewsEntity> entities, XListView listView, VideoItemView videoPlayer) {
        this.context = context;
        this.entities = entities;
        this.listView = listView;

        inflater = LayoutInflater.from(this.context);

        this.videoPlayer = videoPlayer;

        initScrollListener();
    }

    /**
     * 更新评论数据
     *
     * @param position
     * @param num
     */
    public void updateCommentCount(int position, int num) {
        // Positions at or beyond the list size are ignored. The count is written into the shared
        // entity, and notifyDataSetChanged rebinds the rows so the comment count text shows it.
        if (entities != null && entities.size() > position) {
            NewsEntity entity = entities.get(position);
            entity.setComment_count(num);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter reports zero rows instead of failing.
        if (entities == null || entities.size() == 0) {
            return 0;
        }
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, entities.get(position));
    }

    /**
     * Every value is reapplied on each call, because a recycled row still carries the previous
     * entry's theme, text, listeners and icons. The entity is read from the list again at this
     * position.
     */
    private View bindView(final int position, View view, final NewsEntity entity) {
        this.position = position;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            // Inflating with a null parent means the root layout params from the XML are not
            // resolved against the list.
            view = inflater.inflate(R.layout.layout_topvideo_video_item, null);

            holder.commentIcon = (ImageView) view.findViewById(R.id.iv_video_comment);
            holder.playIcon = (ImageView) view.findViewById(R.id.iv_video_play);
            holder.thumbView = (ImageView) view.findViewById(R.id.iv_video_thumb);
            holder.saveIcon = (ImageView) view.findViewById(R.id.iv_video_save);
            holder.shareIcon = (ImageView) view.findViewById(R.id.iv_video_share);
            holder.sourceText = (TextView) view.findViewById(R.id.tv_video_source);
            holder.commentCountText = (TextView) view.findViewById(R.id.tv_comment_number);
            holder.timeText = (TextView) view.findViewById(R.id.tv_video_time);
            holder.titleText = (TextView) view.findViewById(R.id.tv_video_title);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.layout_video);
            holder.infoLayout = (RelativeLayout) view.findViewById(R.id.layout_info);
            holder.coverLayout = (RelativeLayout) view.findViewById(R.id.layout_video_cover);
            holder.itemLine = view.findViewById(R.id.view_line);
            holder.gapView = view.findViewById(R.id.view_gap);
            holder.videoContainer = (FrameLayout) view.findViewById(R.id.layout_video_container);

            // The holder stored in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //主题色设置
        if (BaseApplication.isNightMode) {
            holder.itemLine.setBackgroundColor(AppUtils.getColor(R.color.common_line_night));
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_night));
            holder.commentIcon.setImageResource(R.drawable.video_comment_night);
            holder.saveIcon.setImageResource(R.drawable.video_save_night);
            holder.shareIcon.setImageResource(R.drawable.video_share_night);
            holder.sourceText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text_night));
            holder.titleText.setTextColor(AppUtils.getColor(R.color.color_6));
            holder.commentCountText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text_night));
            holder.infoLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
        } else {
            holder.itemLine.setBackgroundColor(AppUtils.getColor(R.color.common_line_day));
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_day));
            holder.commentIcon.setImageResource(R.drawable.video_comment_day);
            holder.saveIcon.setImageResource(R.drawable.video_save_day);
            holder.shareIcon.setImageResource(R.drawable.video_share_day);
            holder.sourceText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text));
            holder.titleText.setTextColor(AppUtils.getColor(R.color.white));
            holder.commentCountText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text));
            holder.infoLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        }


        final NewsEntity item = entities.get(position);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = holder.videoLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        // The height is 9/16 of the screen width using integer division. For example, a 1080 px
        // wide screen gives 1080*9/16 = 607, with the .5 truncated.
        layoutParams.height = screenWidth * 9 / 16;
        holder.videoLayout.setLayoutParams(layoutParams);

        List<Image> list = item.getLbimg();
        String thumb = "";
        // Only the first image in the list is used as the thumbnail.
        if (list != null && list.size() > 0) {
            thumb = list.get(0).getSrc();
        }

        // When BaseApplication.isNightMode is set, night resources are used and the thumbnail is
        // dimmed to 70 percent.
        if (BaseApplication.isNightMode) {
            ViewHelper.setAlpha(holder.thumbView, 0.7f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.thumbView, thumb, R.drawable.video_detail_backgroud_night);
        } else {
            ViewHelper.setAlpha(holder.thumbView, 1f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.thumbView, thumb, R.drawable.video_detail_backgroud);
        }

        // The size is given in pixels converted from 17 dp, so the title keeps the same physical
        // size on any screen density.
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.dpToPx(AppUtils.getContext(), 17));
        holder.titleText.setText(item.getTopic());
        holder.timeText.setText(TimeFormatter.formatDuration(item.getVideoalltime()));
        GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black),
                10, 153);
        ShapeUtils.setBackground(holder.timeText, drawable);
        holder.sourceText.setText(item.getSource());
        // Concatenating with "" turns the int into text. An int passed straight to setText would
        // be read as a string resource id.
        holder.commentCountText.setText(item.getComment_count() + "");

        // The info area has its own listener. The comment icon reaches the same code through
        // performClick.
        holder.infoLayout.setOnClickListener(new ItemClickListener(position, holder));

        setClickListeners(position, holder);

        // The favorite state is looked up again on every bind, using a freshly converted
        // TopNewsInfo.
        updateFavoriteIcon(holder.saveIcon,
                FavoritesManager.getInstance().isFavorite(convertToTopNewsInfo(item)));

        // When the playing row is rebound, the player's single share listener is pointed at this
        // row's current holder, since the view may have been recycled.
        if (position == playingPosition) {
            setShareListener(entities.get(position), position, holder);
        }

        return view;
    }

    /**
     * 监听列表的滑动事件
     */
    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The allowed range is widened by one row above and narrowed by one row below. For
                // example, with first=3 and last=8, rows 2 through 7 keep the player and rows 1 or
                // 8 stop it. With playingPosition at -1, the check still passes once the first
                // visible position is 1 or more.
                int firstVPosition = listView.getFirstVisiblePosition();
                int lastVPosition = listView.getLastVisiblePosition() - 1;
                if (playingPosition < (firstVPosition - 1) || playingPosition > lastVPosition) {
                    // The code acts only when isSameContext reports that the player belongs to
                    // this adapter's context.
                    if (videoPlayer.isSameContext(context)) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.stop();
                            videoPlayer.enterFullScreen();
                            // playingPosition is reset only when a video was actually playing. A
                            // paused player is detached but keeps its row index.
                            playingPosition = -1;
                        }

                        ViewGroup parent = (ViewGroup) videoPlayer.getParent();

                        if (parent != null) {
                            // removeAllViews clears every child of the player's container, not
                            // just the player. openVideoDetail later uses a row's videoContainer
                            // child count to decide whether a video is showing there.
                            parent.removeAllViews();
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置分享监听
     *
     * @param newsEntity
     * @param posiion
     * @param holder
     */
    private void setShareListener(final NewsEntity newsEntity, final int posiion, final ViewHolder holder) {
        // The player holds a single share listener. It is set for the row that owns the player.
        videoPlayer.setOnShareListener(new VideoItemView.ShareListener() {
            @Override
            public void onShare() {
                prepareShare(newsEntity, posiion, holder);
            }
        });
    }

    /**
     * 点击效果设置
     *
     * @param position
     * @param holderchooseChannel
     */
    private void setClickListeners(final int position, final ViewHolder holderchooseChannel) {
        // Each control gets its own ItemClickListener instance on every bind, and onClick tells
        // the controls apart by view id.
        holderchooseChannel.commentIcon.setOnClickListener(new ItemClickListener(position, holderchooseChannel));
        holderchooseChannel.saveIcon.setOnClickListener(new ItemClickListener(position, holderchooseChannel));
        holderchooseChannel.shareIcon.setOnClickListener(new ItemClickListener(position, holderchooseChannel));
        holderchooseChannel.coverLayout.setOnClickListener(new ItemClickListener(position, holderchooseChannel));
    }

    /**
     * 点击事件监听
     */
    private class ItemClickListener implements View.OnClickListener {

        /**
         * This index is captured at bind time, but onClick reads entities.get(position) at click
         * time, so it sees whatever entry is at that index when the click happens.
         */
        private int position;
        private ViewHolder holder;

        public ItemClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_save:
                    ClickLog.report("111", "");
                    //收藏
                    toggleFavorite(entities.get(position), holder.saveIcon);
                    break;
                case R.id.iv_video_share:
                    ClickLog.report("112", "");
                    prepareShare(entities.get(position), position, holder);
                    break;
                case R.id.iv_video_comment:
                    ClickLog.report("110", "");
                    // The comment icon reuses the info area's click path, so both open the detail
                    // page and notify infoClickListener.
                    holder.infoLayout.performClick();
                    break;
                case R.id.layout_info:
                    openVideoDetail(position, holder);
                    if (infoClickListener != null) {
                        infoClickListener.onInfoClick();
                    }
                    break;
                case R.id.layout_video_cover:
                    // The shared player is claimed for this row before the host is notified, so
                    // the scroll listener and later rebinds treat this row as playing.
                    playingPosition = position;
                    setShareListener(entities.get(position), position, holder);
                    if (coverClickListener != null) {
                        coverClickListener.onCoverClick(position, holder);
                    }
                    break;
            }
        }
    }

    /**
     * @param newsEntityIst 要操作的实体
     * @param icon          收藏与取消收藏 显示的icon
     */
    private void toggleFavorite(final NewsEntity newsEntityIst, final ImageView icon) {

        // Without a network connection, only a toast is shown and the favorite state is left
        // unchanged.
        if (!NetworkUtils.isConnected(context)) {
            AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
        } else {
            TopNewsInfo topNewsInfo = convertToTopNewsInfo(newsEntityIst);
            if (!FavoritesManager.getInstance().isFavorite(topNewsInfo)) {
                // The static ShareDialog.isEnshrined flag is set before the request finishes.
                // FavoriteCallback.onError flips it back if the request fails.
                ShareDialog.isEnshrined = true;
                ClickLog.report("3", null);

                FavoritesManager.getInstance().addFavorite(topNewsInfo,
                        new FavoriteCallback(context, true, icon));
            } else {
                ShareDialog.isEnshrined = false;
                ClickLog.report("4", null);

                FavoritesManager.getInstance().removeFavorite(topNewsInfo,
                        new FavoriteCallback(context, false, icon));
            }
        }
    }

    /**
     * 转换
     *
     * @param newsEntity
     * @return
     */
    private TopNewsInfo convertToTopNewsInfo(NewsEntity newsEntity) {
        // Builds a new object on each call by copying the entity's fields. videonews is forced to
        // "1", and the date copied from the entity is overwritten below with the current time.
        TopNewsInfo topNewsInfo = new TopNewsInfo();

        topNewsInfo.setType(newsEntity.getType());
        topNewsInfo.setRecommendtype(newsEntity.getRecommendtype());
        topNewsInfo.setUrl(newsEntity.getUrl());
        topNewsInfo.setRowkey(newsEntity.getRowkey());
        topNewsInfo.setTopic(newsEntity.getTopic());
        topNewsInfo.setDate(newsEntity.getDate());
        topNewsInfo.setSource(newsEntity.getSource());
        topNewsInfo.setLbimg(newsEntity.getLbimg());
        topNewsInfo.setVideo_link(newsEntity.getVideo_link());
        topNewsInfo.setVideoalltime(newsEntity.getVideoalltime());
        topNewsInfo.setVideonews("1");
        topNewsInfo.setComment_count(newsEntity.getComment_count());
        topNewsInfo.setPreload(newsEntity.getPreload());

        long collectTime = System.currentTimeMillis();
        Date date = new Date(collectTime);
        // Without an explicit locale or time zone, the pattern is formatted with the device
        // defaults, giving minute precision.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sfd.format(date);
        topNewsInfo.setDate(time);

        return topNewsInfo;
    }

    /**
     * 准备分享
     *
     * @param newsEntity
     * @param position
     * @param holder
     */
    protected void prepareShare(final NewsEntity newsEntity, final int position, final ViewHolder holder) {
        // Any query string is cut from the entry URL and fixed parameters are appended. For
        // example, "a/b.html?x=1" becomes "a/b.html?ttaccid=" followed by accid, then
        // "&apptypeid=" and AppConfig.appTypeId, then the fr parameter.
        shareUrl = newsEntity.getUrl();

        AccountManager accountManager = AccountManager.getInstance(context);

        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(context);

        // The login info is fetched in every case, but accid is taken from it only while the
        // account is online.
        if (accountManager.isOnLine()) {
            accid = loginInfo.getAccid();
        }
        if (!TextUtils.isEmpty(shareUrl) && shareUrl.contains("?")) {
            shareUrl = shareUrl.substring(
                    0, shareUrl.indexOf("?"));
        }

        shareUrl = shareUrl + "?ttaccid=" + accid + "&apptypeid=" + AppConfig.appTypeId + "&fr=" + (String) null;

        shareVideo(newsEntity, position, holder);
    }

    /**
     * 分享视频
     */
    private void shareVideo(final NewsEntity item, final int position, final ViewHolder holder) {

        // The dialog opens at once unless needsLogin shows the login tip. In that case the dialog
        // waits for the tip's cancel callback.
        if (!needsLogin(item, position, holder)) {
            showShareDialog(item, position, holder);
        }
    }

    /**
     * Returns true only when the user is offline and the one-time tip was just shown. An offline
     * user who has already seen the tip gets false, so sharing continues without login.
     */
    private boolean needsLogin(final NewsEntity item, final int position, final ViewHolder holder) {
        boolean isLogin = AccountManager.getInstance(context).isOnLine();
        if (!isLogin) {
            return showLoginTip(item, position, holder);
        } else {
            return false;
        }
    }

    /**
     * 显示分享dialog
     *
     * @param item
     * @param position
     * @param holder
     */
    private void showShareDialog(final NewsEntity item, final int position, final ViewHolder holder) {
        TopNewsInfo topNewsInfo = convertToTopNewsInfo(item);
        // The favorite state shown in the dialog is read again from FavoritesManager each time the
        // dialog opens.
        boolean isEnshrined = FavoritesManager.getInstance().isFavorite(topNewsInfo);
        DefaultShareHandler shareDialog = new DefaultShareHandler(context, "5");
        shareDialog.setTitle(AppUtils.getString(com.cyralin.eastnews.R.string.app_name));
        shareDialog.setText(item.getTopic());
        shareDialog.setSubTitle(item.getTopic());
        if (item.getLbimg() != null && item.getLbimg().size() > 0) {
            shareDialog.setImageUrl(item.getLbimg().get(0)
                    .getSrc());
        }
        shareDialog.setShareTypeImage();
        // Uses the shareUrl field built by the most recent prepareShare call.
        shareDialog.setUrl(shareUrl);
        shareDialog.setFrom(0);
        shareDialog.setPopupContent(item.getUrl());
        shareDialog.setPopupTitle("video");
        // The dialog's favorite item calls back into toggleFavorite for this row's entry and icon.
        shareDialog.setOnItemClickListener(new EnshrineClickListener(position, holder));
        shareDialog.setEnshrined(isEnshrined);
        shareDialog.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }

    private boolean showLoginTip(final NewsEntity item, final int position, final ViewHolder holder) {
        boolean result = false;
        FirstRunPreferences preferences = FirstRunPreferences.getInstance(context);
        // The first-share flag is cleared before the tip is shown, so later calls skip the tip and
        // return false.
        if (preferences.isFirstShare()) {
            preferences.setFirstShare(false);
            ShareLoginTipDialog shareLoginTipDialog = new ShareLoginTipDialog(context);
            shareLoginTipDialog.setOnDialogListener(new ShareLoginTipDialog.OnDialogListener() {
                @Override
                public void OnLogin() {
                    // The context is cast to Activity, so this path needs the adapter to be built
                    // with an Activity context. Login is started with request code 1.
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, 1);
                    ((Activity) context).overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }

                @Override
                public void OnCancel() {
                    // Cancelling the tip falls back to sharing without login.
                    showShareDialog(item, position, holder);
                }
            });
            shareLoginTipDialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Only the tv_enshrine item is handled. Clicks on any other dialog view id are ignored.
     */
    class EnshrineClickListener implements OnItemViewClickListener {
        private int position;
        private ViewHolder holder;

        public EnshrineClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view, Object extra) {
            switch (view.getId()) {
                case R.id.tv_enshrine:
                    toggleFavorite(entities.get(position), holder.saveIcon);
                    break;
            }
        }

    }

    /**
     * favorited holds the state being requested: true when adding, false when removing. The
     * context argument is not stored.
     */
    private class FavoriteCallback extends BaseRxSubscriber {
        private boolean favorited;
        private ImageView icon;

        public FavoriteCallback(Context context, boolean favorited,
                                ImageView icon) {
            this.icon = icon;
            this.favorited = favorited;
        }

        @Override
        public boolean handleData(Object result) {
            // The result is cast to Boolean before being passed to the typed overload, so a
            // non-Boolean result throws ClassCastException.
            return handleData((Boolean) result);
        }

        public boolean handleData(Boolean aBoolean) {
            return false;
        }

        @Override
        public void onError(Throwable e) {
            // On failure, the static dialog flag is restored to the state it had before the
            // request.
            ShareDialog.isEnshrined = !favorited;
        }

        @Override
        public void onCompleted() {
            // On completion, the icon switches to the requested state and a matching success toast
            // is shown.
            if (favorited) {
                updateFavoriteIcon(icon, favorited);
                AppUtils.showToast(AppUtils.getString(R.string.favorites_success));
            } else {
                updateFavoriteIcon(icon, favorited);
                AppUtils.showToast(
                        AppUtils.getString(
                                R.string.favorites_cancel_success));
            }
        }
    }

    /**
     * 更新收藏状态icon
     */
    private void updateFavoriteIcon(ImageView icon, boolean favorite) {
        // Picks one of four icons from the favorite state and the night mode flag.
        if (favorite) {
            if (BaseApplication.isNightMode) {
                icon.setImageResource(R.drawable.beauty_item_favorited_night);
            } else {
                icon.setImageResource(R.drawable.beauty_item_favorited);
            }
        } else {
            if (BaseApplication.isNightMode) {
                icon.setImageResource(R.drawable.beauty_item_favorite_night);
            } else {
                icon.setImageResource(R.drawable.beauty_item_favorite);
            }
        }
    }

    /**
     * 跳转视频详情页
     *
     * @param position
     */
    private void openVideoDetail(int position, ViewHolder holder) {
        // When ClickUtils.canClick returns false, no detail page opens. The caller still notifies
        // infoClickListener afterwards.
        if(ClickUtils.canClick()){
            NewsEntity item = (NewsEntity) getItem(position);
            // The entry's miniimg list must not be null, because its size is passed to the
            // constructor.
            TopNewsInfo video = new TopNewsInfo(item.getDate(), 0, item.getLbimg(), item.getMiniimg(),
                    item.getMiniimg().size(), "", item.getSource(), "", item.getTopic(), item.getType(),
                    item.getUrl(), 0, 0, 0, 0, "-1", "", item.getPreload());
            video.setVideo_link(item.getVideo_link());
            video.setVideonews(item.getVideonews());
            video.setVideoalltime(item.getVideoalltime());
            video.setComment_count(item.getComment_count());
            // A preload of 0 opens the general news detail page. Any other value opens the video
            // detail page, with comments shown only when the row's videoContainer has no children.
            if (item.getPreload() == 0) {
                NewsJumpUtils.openNewsDetail(context, video, "" + position, item.getType(), "videoList");
            } else {
                int count = holder.videoContainer.getChildCount();
                boolean showComment = true;
                if (count > 0) {
                    //有视频播放
                    showComment = false;
                }
                NewsJumpUtils.openVideoDetail(context, video, showComment, "" + position, item.getType(), "videoList");
            }
        }
    }

    public void setCoverClickListener(OnCoverClickListener coverClickListener) {
        this.coverClickListener = coverClickListener;
    }

    /**
     * Called after playingPosition and the player's share listener have been set for the tapped
     * row. It receives that row's position and holder.
     */
    public interface OnCoverClickListener {
        void onCoverClick(int position, ViewHolder holder);
    }

    public void setInfoClickListener(OnInfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    /**
     * Called on each info-area click after openVideoDetail, including the clicks that
     * ClickUtils.canClick blocks.
     */
    public interface OnInfoClickListener{
        void onInfoClick();
    }


    /**
     * Public and static so that OnCoverClickListener implementations outside the adapter can read
     * the row's views.
     */
    public static class ViewHolder {
        public View gapView;
        public View itemLine;
        public ImageView thumbView;
        public ImageView playIcon;
        public TextView sourceText;
        public TextView commentCountText;
        public TextView titleText;
        public TextView timeText;
        public ImageView commentIcon;
        public ImageView saveIcon;
        public ImageView shareIcon;
        public RelativeLayout videoLayout;
        public RelativeLayout infoLayout;
        public RelativeLayout coverLayout;
        public FrameLayout videoContainer;
    }

}
