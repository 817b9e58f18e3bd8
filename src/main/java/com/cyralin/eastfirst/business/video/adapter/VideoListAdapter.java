/*
 * Turns a list of NewsEntity objects into rows for an XListView. Ordinary entries become video
 * rows with a 16:9 thumbnail, title, duration, source, tag labels and comment, save and share
 * buttons, while entries typed "divider_flag" become a centered banner showing the channel's last
 * refresh time. One VideoItemView is shared with the host: a tap on a cover stores that row in
 * playingPosition, and a scroll listener detaches and stops the player once that row leaves the
 * screen. Taps go through ItemClickListener by view id, either to detail screens, the host's
 * listeners, FavoritesManager or the share flow. The share flow builds a share URL, then shows
 * either a one-time login tip or the share dialog.
 */
package com.cyralin.eastfirst.business.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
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
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.OnViewClickListener;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Video rows are bound through a ViewHolder kept in each row's tag; divider rows are built fresh
 * on every call.
 */
public class VideoListAdapter extends BaseAdapter{

    private Context context;
    private List<NewsEntity> entities;
    private XListView listView;
    private TitleInfo titleInfo;
    private View.OnClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Adapter position of the row whose cover was last tapped; -1 means no row is tracked.
     */
    private int playingPosition = -1;
    /**
     * Player owned by the caller and shared across rows; this adapter only moves, stops and
     * attaches listeners to it.
     */
    private VideoItemView videoPlayer;
    private OnCoverClickListener coverClickListener;
    private OnInfoClickListener infoClickListener;
    /**
     * Scratch lists filled by buildTags and read right away by addTagViews for the row being
     * bound; both are cleared before each fill.
     */
    private List<Boolean> tagVisible = new ArrayList<>();
    private List<Integer> tagIcons = new ArrayList<>();

    /**
     * Last known account id; it changes only when prepareShare runs while the user is online, so
     * later shares while offline reuse the old value.
     */
    private String accid;
    /**
     * Set by prepareShare and read by showShareDialog, so a share must always go through
     * prepareShare first.
     */
    private String shareUrl;


    public VideoListAdapter(Context context, TitleInfo titleInfo, List<NewsEntity> entities, XListView listView,
                            VideoItemView player) {
        this.context = context;
        this.entities = entities;
        this.listView = listView;
        this.titleInfo = titleInfo;
        inflater = LayoutInflater.from(context);
        videoPlayer = player;
        // The scroll listener is attached to the list in the constructor, so the list must already
        // exist when the adapter is built.
        setupScrollListener();
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // List positions appear to run one ahead of adapter positions, hence the "- 1"
                // below. With playingPosition 3 and visible list positions 2 to 6, the range is 1
                // to 5 and playback continues. Once the first visible position is 6, 3 is below 5
                // and the player is stopped.
                int firstPos = listView.getFirstVisiblePosition();
                int lastPos = listView.getLastVisiblePosition();
                boolean shouldStop = playingPosition < firstPos - 1 || playingPosition > lastPos - 1;
                // isSameContext keeps adapters in other screens from acting on a player that
                // currently belongs to a different context.
                if (shouldStop && videoPlayer.isSameContext(context)) {
                    ViewGroup parent = (ViewGroup) videoPlayer.getParent();
                    if (parent != null) {
                        // Clearing the parent detaches the player from whatever row container held
                        // it, even if that container is being recycled.
                        parent.removeAllViews();
                    }
                    // playingPosition is reset only when the player was actually playing; a paused
                    // player stays tracked.
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.stop();
                        videoPlayer.enterFullScreen();
                        playingPosition = -1;
                    }
                }
            }
        });
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Two types match getItemViewType: 0 for video rows and 1 for divider rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an entry whose type equals "divider_flag" is type 1. A null list or a null entry
        // falls back to type 0.
        return entities == null
                || entities.get(position) == null
                || !"divider_flag".equals(entities.get(position).getType())
                ? 0
                : 1;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so getView is never called with a null list.
        return (entities == null || entities.size() == 0) ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each type has its own binder; the list recycler only hands back convertViews of the same
        // type.
        switch (getItemViewType(position)) {
            case 0:
                convertView = bindVideoItem(position, convertView,  entities.get(position));
                break;
            case 1:
                convertView = createDividerView(position, convertView, entities.get(position));
                break;
        }
        return convertView;
    }

    /**
     * Builds or reuses a video row and rebinds every view on each call. Theme, visibility and
     * listeners are all set again because a recycled row keeps whatever the previous entry left on
     * it.
     */
    private View bindVideoItem(int position, View convertView, NewsEntity news) {

        ViewHolder holder;

        // First use of this recycled slot: inflate the layout and cache its child views in a
        // holder, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_topvideo_video_item, null);
            holder.commentIcon = convertView.findViewById(R.id.iv_video_comment);
            holder.playIcon = convertView.findViewById(R.id.iv_video_play);
            holder.thumbImage = convertView.findViewById(R.id.iv_video_thumb);
            holder.saveIcon = convertView.findViewById(R.id.iv_video_save);
            holder.shareIcon = convertView.findViewById(R.id.iv_video_share);
            holder.sourceText = convertView.findViewById(R.id.tv_video_source);
            holder.commentCountText = convertView.findViewById(R.id.tv_comment_number);
            holder.timeText = convertView.findViewById(R.id.tv_video_time);
            holder.titleText = convertView.findViewById(R.id.tv_video_title);
            holder.videoLayout = convertView.findViewById(R.id.layout_video);
            holder.infoLayout = convertView.findViewById(R.id.layout_info);
            holder.coverLayout = convertView.findViewById(R.id.layout_video_cover);
            holder.hotWordLayout = convertView.findViewById(R.id.layout_hot_word);
            holder.dividerLine = convertView.findViewById(R.id.view_line);
            holder.gapView = convertView.findViewById(R.id.view_gap);
            holder.videoContainer = (FrameLayout) convertView.findViewById(R.id.layout_video_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Night mode is read on every bind, so recycled rows pick up a theme change made since
        // they were created.
        if(BaseApplication.isNightMode) {
            holder.dividerLine.setBackgroundColor(AppUtils.getColor(R.color.common_line_night));
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_night));
            holder.commentIcon.setImageResource(R.drawable.video_comment_night);
            holder.saveIcon.setImageResource(R.drawable.video_save_night);
            holder.shareIcon.setImageResource(R.drawable.video_share_night);
            holder.sourceText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text_night));
            holder.commentCountText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text_night));
            holder.titleText.setTextColor(AppUtils.getColor(R.color.color_6));
            holder.infoLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
        } else {
            holder.dividerLine.setBackgroundColor(AppUtils.getColor(R.color.common_line_day));
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_day));
            holder.commentIcon.setImageResource(R.drawable.video_comment_day);
            holder.saveIcon.setImageResource(R.drawable.video_save_day);
            holder.shareIcon.setImageResource(R.drawable.video_share_day);
            holder.sourceText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text));
            holder.commentCountText.setTextColor(AppUtils.getColor(R.color.beauty_item_bottom_text));
            holder.titleText.setTextColor(AppUtils.getColor(R.color.white));
            holder.infoLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        }

        // Same entry as the news parameter, since getView passes entities.get(position).
        NewsEntity newsInfo = entities.get(position);

        int width = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams params = holder.videoLayout.getLayoutParams();
        params.width = width;
        // 16:9 height derived from screen width, e.g. 1080 px wide gives 1080 * 9 / 16 = 607 px
        // after integer division.
        params.height = (width * 9) / 16;
        holder.videoLayout.setLayoutParams(params);

        // With no list images, the loader gets an empty path and shows only the placeholder.
        String path = "";
        List<Image> imageList = newsInfo.getLbimg();
        if(imageList != null && imageList.size() > 0) {
            path = imageList.get(0).getSrc();
        }
        if(BaseApplication.isNightMode) {
            // Night mode also dims the thumbnail to 70% opacity; day mode restores full opacity
            // for recycled rows.
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.thumbImage, 0.7f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.thumbImage, path, R.drawable.video_detail_backgroud_night);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.thumbImage, 1f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.thumbImage, path, R.drawable.video_detail_backgroud);
        }


        // The gap is hidden when a divider row follows, so the divider separates the rows on its
        // own. The last row has no following entry, so its gap is always shown.
        if(position + 1 < entities.size()) {
            NewsEntity nextEntity = entities.get(position + 1);
            if("divider_flag".equals(nextEntity.getType())) {
                holder.gapView.setVisibility(View.GONE);
            } else {
                holder.gapView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.gapView.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(newsInfo.getTopic());
        // Text size is set in px after converting 17 sp, which matches a direct 17 sp setting.
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(AppUtils.getContext(), 17));
        holder.timeText.setText(TimeFormatter.format(newsInfo.getVideoalltime()));

        // Duration badge background is black with alpha 153 of 255 (about 60%) and corner value
        // 10.
        ShapeUtils.setBackground(holder.timeText, ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153));
        holder.sourceText.setText(newsInfo.getSource());


        // A zero comment count shows no number rather than "0".
        if(newsInfo.getComment_count() == 0) {
            holder.commentCountText.setText("");
        } else {
            holder.commentCountText.setText(""+newsInfo.getComment_count());
        }

        // New listeners are created on every bind so each carries the current position and holder;
        // reusing old ones would act on a stale entry.
        holder.infoLayout.setOnClickListener(new ItemClickListener(position, holder));
        setupClickListeners(position,holder);
        addTagViews(news, holder.hotWordLayout);

        // toTopNewsInfo builds a fresh lookup object per bind; the save icon reflects
        // FavoritesManager's answer at bind time.
        setFavoriteIcon(holder.saveIcon, FavoritesManager.getInstance().isFavorite(toTopNewsInfo(newsInfo)));
        if(AppConfig.isVideoActionsHidden()) {
            holder.commentIcon.setVisibility(View.GONE);
            holder.commentCountText.setVisibility(View.GONE);
            holder.saveIcon.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
        } else {
            holder.commentIcon.setVisibility(View.VISIBLE);
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.saveIcon.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
        }

        // Re-registered on each bind; the listener reads playingPosition only when a share
        // happens, so re-registering does not change its behavior.
        setupShareListener();

        return convertView;
    }

    /**
     * Always builds a new banner and ignores convertView. The text is the relative time of the
     * stored refresh timestamp for this channel type, with 0 as the default when nothing was
     * saved, wrapped in a blue font tag and rendered through Html.fromHtml.
     */
    private View createDividerView(int position, View convertView, NewsEntity newsInfo) {
        LinearLayout layout = new LinearLayout(context);
        TextView textView = new TextView(context);
        long timestamp = PreferenceUtils.getLong(context.getApplicationContext(), "video_channel_refresh_time"+titleInfo.getType(), 0);
        String textColor = "<font color=" + "#54AAEB"+ ">" + AppUtils.getRelativeTime(timestamp) + "</font>";
        if(BaseApplication.isNightMode){
            layout.setBackgroundResource(R.color.beauty_item_bg_night);
        }else{
            layout.setBackgroundResource(R.color.common_big_line_day);
        }
        textView.setText(Html.fromHtml(textColor));
        textView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)(BaseApplication.density * 35));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(textView, params);
        // Banner taps go to the listener set by setClickListener; nothing happens if none was set.
        layout.setOnClickListener(itemClickListener);
        return layout;
    }

    private void setupShareListener() {
        // Share button on the player: shares the tracked entry. The holder may be null when that
        // row is off screen, since getVisibleHolder returns null for rows with no child view.
        videoPlayer.setOnShareListener(new VideoItemView.ShareListener() {
            @Override
            public void onShare() {
                if(playingPosition >= 0) {
                    NewsEntity newsEntity = entities.get(playingPosition);
                    ViewHolder holder = getVisibleHolder(playingPosition);
                    prepareShare(newsEntity, playingPosition, holder);
                }

            }
        });
    }

    /**
     * All four views share ItemClickListener, which dispatches on the clicked view's id.
     */
    private void setupClickListeners(int position, ViewHolder holder) {
        holder.commentIcon.setOnClickListener(new ItemClickListener(position, holder));
        holder.saveIcon.setOnClickListener(new ItemClickListener(position, holder));
        holder.shareIcon.setOnClickListener(new ItemClickListener(position, holder));
        holder.coverLayout.setOnClickListener(new ItemClickListener(position, holder));
    }


    @SuppressLint("ResourceAsColor")
    private void addTagViews(NewsEntity newsInfo, LinearLayout linearLayout) {
        buildTags(newsInfo);
        linearLayout.removeAllViews();
        for (int i = 0; i < tagVisible.size(); i++) {
            if(tagVisible.get(i)) {
                TextView textView = new TextView(AppUtils.getContext());
                textView.setTextSize(8);
                AppUtils.setTagStyle(textView, tagIcons.get(i), BaseApplication.isNightMode);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 3, 0);
                linearLayout.addView(textView, params);
            }
        }
    }

    /**
     * Adds one code per flag equal to "1", in a fixed order: 0 (isadv), 1 (hotnews), 2 (isvideo),
     * 5 (isJian), 6 (isnxw, skipped when the type is "nuanwen"). Every entry added here is marked
     * visible.
     */
    private void buildTags(NewsEntity newsInfo) {
        tagVisible.clear();
        tagIcons.clear();
        if("1".equals(newsInfo.getIsadv())) {
            tagVisible.add(true);
            tagIcons.add(0);
        }
        if("1".equals(newsInfo.getHotnews())) {
            tagVisible.add(true);
            tagIcons.add(1);
        }
        if("1".equals(newsInfo.getIsvideo())) {
            tagVisible.add(true);
            tagIcons.add(2);
        }

        if("1".equals(newsInfo.getIsJian())) {
            tagVisible.add(true);
            tagIcons.add(5);
        }

        if("1".equals(newsInfo.getIsnxw()) && !"nuanwen".equals(newsInfo.getType())) {
            tagVisible.add(true);
            tagIcons.add(6);
        }
    }

    /**
     * Flips the favorite state of an entry. With no network it shows a toast and returns without
     * changing anything.
     */
    private void toggleFavorite(NewsEntity newsInfo, ImageView imageView) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
            return;
        }
        TopNewsInfo topNewsInfo = toTopNewsInfo(newsInfo);
        if (!FavoritesManager.getInstance().isFavorite(topNewsInfo)) {
            // ShareDialog.isEnshrined is set to the new state before the request finishes;
            // FavoriteCallback.onError sets it back if the request fails.
            ShareDialog.isEnshrined = true;
            ClickLog.report("3",null);
            // The callback carries the new state so onCompleted can set the matching icon and
            // toast.
            FavoritesManager.getInstance().addFavorite(topNewsInfo,
                    new FavoriteCallback(true, imageView));
        } else {
            ShareDialog.isEnshrined = false;
            ClickLog.report("4",null);
            FavoritesManager.getInstance().removeFavorite(topNewsInfo,
                    new FavoriteCallback(false, imageView));
        }
    }

    /**
     * Copies the fields needed for favorites and sharing into a TopNewsInfo. The entity's date is
     * copied first but then replaced with the current time.
     */
    private TopNewsInfo toTopNewsInfo(NewsEntity newsInfo) {
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setType(newsInfo.getType());
        topNewsInfo.setRecommendtype(newsInfo.getRecommendtype());
        topNewsInfo.setUrl(newsInfo.getUrl());
        topNewsInfo.setRowkey(newsInfo.getRowkey());
        topNewsInfo.setTopic(newsInfo.getTopic());
        topNewsInfo.setSource(newsInfo.getSource());
        topNewsInfo.setDate(newsInfo.getDate());
        topNewsInfo.setLbimg(newsInfo.getLbimg());
        topNewsInfo.setVideo_link(newsInfo.getVideo_link());
        topNewsInfo.setVideoalltime(newsInfo.getVideoalltime());
        topNewsInfo.setVideonews(newsInfo.getVideonews());
        topNewsInfo.setComment_count(newsInfo.getComment_count());
        topNewsInfo.setPreload(newsInfo.getPreload());

        long systemCurrentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(systemCurrentTime);
        // Current time in "yyyy-MM-dd HH:mm" form, e.g. a quarter past two in the afternoon shows
        // as HH:mm "14:15".
        topNewsInfo.setDate(sdf.format(date));

        return topNewsInfo;
    }

    /**
     * Builds shareUrl from the entry's url: any query is cut at the first "?" (so "a.html?b=1"
     * becomes "a.html"), then the account id, app type and a fixed "fr" parameter are appended. It
     * then hands off to the login-tip or share-dialog step.
     */
    private void prepareShare(NewsEntity newsInfo, int position, ViewHolder holder) {
        shareUrl = newsInfo.getUrl();
        AccountManager accountManager = AccountManager.getInstance(context);
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(context);
        if (accountManager.isOnLine()) {
            accid = loginInfo.getAccid();
        }

        if (!TextUtils.isEmpty(shareUrl) && shareUrl.contains("?")) {
            shareUrl = shareUrl.substring(0,
                    shareUrl.indexOf("?"));
        }

        // Java string concatenation turns a null value into the text "null", so an accid that was
        // never set and the fr value both appear as "null".
        shareUrl = shareUrl + "?ttaccid=" + accid + "&apptypeid=" + AppConfig.appTypeId + "&fr=" + null;

        shareOrShowLogin(newsInfo, position, holder);
    }


    /**
     * The login tip takes priority; the share dialog opens here only when no tip was shown.
     */
    private void shareOrShowLogin(final NewsEntity newsInfo, final int position,
                                  final ViewHolder holder) {
        if(!showLoginTipIfNeeded(newsInfo, position, holder)) {
            showShareDialog(newsInfo, position, holder);
        }
    }

    /**
     * Returns true only when the user is offline and the one-time tip was actually shown.
     */
    private boolean showLoginTipIfNeeded(final NewsEntity newsInfo, final int position, final ViewHolder holder) {
        AccountManager accountManager = AccountManager.getInstance(context);
        if (!accountManager.isOnLine()) {
            if(showLoginTip(newsInfo, position, holder)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Favorite state is checked again at dialog time so the dialog's save item matches the current
     * state. A tap on that item comes back through EnshrineClickListener and calls toggleFavorite.
     */
    private void showShareDialog(NewsEntity newsInfo, int position, ViewHolder holder) {
        TopNewsInfo topNewsInfo = toTopNewsInfo(newsInfo);
        boolean isFavorite = FavoritesManager.getInstance().isFavorite(topNewsInfo);
        DefaultShareHandler dialogHandler = new DefaultShareHandler(context, "5");
        dialogHandler.setTitle(AppUtils.getString(com.cyralin.eastnews.R.string.app_name));
        dialogHandler.setText(newsInfo.getTopic());
        dialogHandler.setSubTitle(newsInfo.getTopic());
        // The first list image is used when there is one; otherwise the image url is empty.
        List<Image> shareImages = newsInfo.getLbimg();
        dialogHandler.setImageUrl(shareImages != null && shareImages.size() > 0 ? shareImages.get(0).getSrc() : "");
        dialogHandler.setShareTypeImage();
        dialogHandler.setUrl(shareUrl);
        dialogHandler.setFrom(0);
        dialogHandler.setPopupContent(newsInfo.getUrl());
        dialogHandler.setPopupTitle("video");
        dialogHandler.setOnItemClickListener(new EnshrineClickListener(position, holder));
        dialogHandler.setEnshrined(isFavorite);
        dialogHandler.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }

    /**
     * The flag is cleared before the dialog is shown, so the tip appears at most once even if the
     * dialog is dismissed without a choice.
     */
    private boolean showLoginTip(final NewsEntity newsInfo, final int position, final ViewHolder holder) {
        boolean result = false;
        FirstRunPreferences firstRunPreferences = FirstRunPreferences.getInstance(context);
        // the login tip is shown only once
        if(firstRunPreferences.isShareEnabled()) {
            firstRunPreferences.setShareEnabled(false);
            ShareLoginTipDialog dialog = new ShareLoginTipDialog(context);
            dialog.setOnDialogListener(new ShareLoginTipDialog.OnDialogListener() {

                @Override
                public void OnLogin() {
                    // Requires the adapter's context to be an Activity, since LoginActivity is
                    // started for result with request code 1. Choosing login does not open the
                    // share dialog afterwards.
                    Activity act = (Activity) context;
                    Intent intent = new Intent(context, LoginActivity.class);
                    act.startActivityForResult(intent, 1);
                    act.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }

                @Override
                public void OnCancel() {
                    // Cancelling the tip continues straight to sharing.
                    showShareDialog(newsInfo, position, holder);
                }
            });
            dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Picks one of four drawables from the favorite state and the current theme.
     */
    private void setFavoriteIcon(ImageView saveIcon, boolean isFavorite) {
        if(isFavorite) {
            if(BaseApplication.isNightMode) {
                saveIcon.setImageResource(R.drawable.beauty_item_favorited_night);
            } else {
                saveIcon.setImageResource(R.drawable.beauty_item_favorited);
            }
        } else {
            if(BaseApplication.isNightMode) {
                saveIcon.setImageResource(R.drawable.beauty_item_favorite_night);
            } else {
                saveIcon.setImageResource(R.drawable.beauty_item_favorite);
            }
        }
    }

    /**
     * Listener for the share dialog; only the tv_enshrine item is handled, and other items are
     * left to the dialog.
     */
    class EnshrineClickListener implements OnViewClickListener {

        private int position;
        private ViewHolder holder;

        public EnshrineClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(final View view, final Object object) {
            switch (view.getId()) {
                case R.id.tv_enshrine:
                    // Uses the position and holder captured when the dialog opened, not the row
                    // currently shown at that position.
                    toggleFavorite(entities.get(position), holder.saveIcon);
                    break;
            }
        }
    }

    /**
     * Maps an adapter position to an on-screen row by adding the one-row offset and subtracting
     * the first visible position. For example, index 3 with first visible 2 gives child 2. It
     * returns null when the row is above or below the screen.
     */
    private ViewHolder getVisibleHolder(int index) {
        int realIndex = index + 1 - listView.getFirstVisiblePosition();
        if(realIndex >= 0) {
            View view = listView.getChildAt(realIndex);
            if(view != null) {
                return (ViewHolder) view.getTag();
            }
        }
        return null;
    }

    /**
     * Opens the detail screen for a row, but returns early when ClickUtils.canClick says no.
     * Entries with preload 0 open the news detail; other entries open the video detail.
     */
    private void reportVideoClick(int position, ViewHolder holder) {
        if (!ClickUtils.canClick()) {
            return;
        }
        NewsEntity nowNews = (NewsEntity) getItem(position);
        // Calls nowNews.getMiniimg().size() directly, so the entry's mini image list is expected
        // to be non-null.
        TopNewsInfo topNewsInfo = new TopNewsInfo(nowNews.getDate(), 0, nowNews.getLbimg(), nowNews.getMiniimg(),
                nowNews.getMiniimg().size(), "", nowNews.getSource(), "", nowNews.getTopic(), nowNews.getType(),
                nowNews.getUrl(), 0, 0, 0, 0, "-1", "", nowNews.getPreload());
        topNewsInfo.setVideo_link(nowNews.getVideo_link());
        topNewsInfo.setVideonews(nowNews.getVideonews());
        topNewsInfo.setVideoalltime(nowNews.getVideoalltime());
        topNewsInfo.setComment_count(nowNews.getComment_count());

        if(nowNews.getPreload() == 0) {
            NewsJumpUtils.openNewsDetail(context, topNewsInfo, position + "", nowNews.getType(), "videoList");
        } else {
            // Passes whether the row's video container has no children, i.e. whether the player is
            // not attached to this row.
            boolean containerEmpty = holder.videoContainer.getChildCount() <= 0;
            NewsJumpUtils.openVideoDetail(context, topNewsInfo, containerEmpty, position + "", nowNews.getType(), "videoList");
        }
    }

    /**
     * Dispatches by view id. Each instance holds the position and holder from the bind that
     * created it.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private VideoListAdapter.ViewHolder holder;

        public ItemClickListener(int position, VideoListAdapter.ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_share:
                    ClickLog.report("112","");
                    prepareShare(entities.get(position), position, holder);
                    break;
                case R.id.iv_video_comment:
                    ClickLog.report("110","");
                    // The comment icon reuses the info area's path, so it opens the detail and
                    // notifies the info listener the same way.
                    holder.infoLayout.performClick();
                    break;
                case R.id.iv_video_save:
                    ClickLog.report("111","");
                    toggleFavorite(entities.get(position), holder.saveIcon);
                    break;
                case R.id.layout_info:
                    reportVideoClick(position, holder);
                    if(infoClickListener != null) {
                        infoClickListener.onInfoClicked();
                    }
                    break;
                case R.id.layout_video_cover:
                    // Stored before notifying the host so the scroll listener and the player's
                    // share button see the new row at once.
                    playingPosition = position;
                    if(coverClickListener != null) {
                        coverClickListener.onCoverClicked(position, holder);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the result of an add or remove request. isFavorite is the state that was requested,
     * not the state before the change.
     */
    private class FavoriteCallback extends BaseRxSubscriber<Boolean> {

        private boolean isFavorite;
        private ImageView imageView;

        public FavoriteCallback(boolean isFavorite, ImageView imageView) {
            this.imageView = imageView;
            this.isFavorite = isFavorite;
        }

        @Override
        public boolean handleData(Boolean result) {
            return false;
        }

        @Override
        public void onCompleted() {
            // On completion the icon and toast follow the requested state; FavoritesManager is not
            // asked again.
            setFavoriteIcon(imageView, isFavorite);
            if(isFavorite) {
                AppUtils.showToast(AppUtils.getString(R.string.favorites_success));
            } else {
                AppUtils.showToast(AppUtils.getString(R.string.favorites_cancel_success));
            }
        }

        @Override
        public void onError(Throwable e) {
            // Restores the dialog flag to the state before the toggle; the save icon has not
            // changed yet, so it is left as is.
            ShareDialog.isEnshrined = !isFavorite;
        }
    }

    /**
     * Views cached per video row and stored in the row's tag. The holder is also passed to the
     * host through OnCoverClickListener.
     */
    public static class ViewHolder {
        public ImageView commentIcon;
        public ImageView playIcon;
        public ImageView thumbImage;
        public ImageView saveIcon;
        public ImageView shareIcon;
        public TextView sourceText;
        public TextView commentCountText;
        public TextView timeText;
        public TextView titleText;
        public RelativeLayout videoLayout;
        public RelativeLayout infoLayout;
        public RelativeLayout coverLayout;
        public LinearLayout hotWordLayout;
        public FrameLayout videoContainer;
        public View dividerLine;
        public View gapView;
    }

    /**
     * Called after a cover tap, once playingPosition already holds that position.
     */
    public interface OnCoverClickListener {
        void onCoverClicked(int position, ViewHolder holder);
    }

    /**
     * Called after reportVideoClick for taps on the info area, including those forwarded from the
     * comment icon.
     */
    public interface OnInfoClickListener {
        void onInfoClicked();
    }

    public void setCoverClickListener(OnCoverClickListener coverClickListener) {
        this.coverClickListener = coverClickListener;
    }

    public void setInfoClickListener(OnInfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }
}
