/*
 * Builds the personal-centre page as a LinearLayout that inflates view_main_user_page and connects
 * each row to an activity, a stored preference toggle or a background request. Construction
 * inflates the layout, loads the toggle drawables and runs initView, which also sets up the Meiguo
 * settings block; updateView then fills the avatar, nickname, bonus label, red dots and day or
 * night styling. State is shared with the rest of the app through BaseApplication.isNightMode,
 * AppUtils.textSize and many PreferenceUtils keys. Changes are broadcast as NotifyCenter codes,
 * and this page also observes NotifyCenter, refreshing its message dot on code 152. The host
 * supplies the channel list through init, calls onResume when the page comes back, and attach and
 * detach add and remove the download listener and the observer.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.message.view.activity.MessageActivity;
import com.cyralin.eastfirst.business.offdownload.data.OffLineDownLoadInfo;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.offdownload.view.activity.OffLineReadActivity;
import com.cyralin.eastfirst.business.ota.update.UpgradeManager;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.wechat.WeChatHelper;
import com.cyralin.eastfirst.common.data.local.MessageFactory;
import com.cyralin.eastfirst.common.data.local.db.dao.CacheDao;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptRegistry;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptListener;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.messaging.LuckyBagPromptDelegate;
import com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.FavoritesActivity;
import com.cyralin.eastfirst.common.view.activity.HistoryReadActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.activity.InviteFriendActivity;
import com.cyralin.eastfirst.common.view.activity.MineBonusActivity;
import com.cyralin.eastfirst.common.view.activity.OfflineFeedbackActivity;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.activity.SettingActivity;
import com.cyralin.eastfirst.common.view.activity.TaskCenterActivity;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.preference.FontSizePreference;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.analytics.PayRequester;
import com.cyralin.eastnews.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心
 */
@SuppressLint("NewApi") public class MainUserPage extends LinearLayout
		implements DailyTaskManager.DailyTaskListener, LuckyBagPromptListener, Observer {

  /**
   * Last formatted size of the external "offline" directory, stored by showCacheSize so the clear
   * row can put the same text back on its label without measuring the directory again.
   */
  private CharSequence cacheSize;
  /**
   * Same text as the "headtag" preference key that initView, updateView and the avatar click use
   * literally to show the head hint only once.
   */
  public static final String HEAD_TAG = "headtag";
  /**
   * Same text as the "lucky_hont_tag" preference key written when the treasure row is tapped and
   * read in initView.
   */
  public static final String LUCKY_HONT_TAG = "lucky_hont_tag";

  private RelativeLayout mRlNightMode, mRlDownloadMode, mRlTitle, mRlFeedback,mRlNoImage,
      mRlHistoryRead, mRlTaskCenter, mRlInviteFriends;
  private LinearLayout mRlFavorite;
  private LinearLayout mRlIntegral ;
  private LinearLayout mRlMall ;
  private RelativeLayout mRlNotify ;
  private View mVLineFavoriteTop1, mVLineFavoriteTop2, mVLineNoImageBottom,
      mVLineIntegralBottom, mVLineMallBottom, mVLineNightTop, mVLineNightBottom,
      mVLineSecSpanFir, mVLineSecSpanSec, mVLineFeedbackBottom, mVLineHistoryReadBottom,
      mVLineInviteFriendsBottom, mVLineDownloadBottom,mVLineNotifyBottom,mVLineFeedBottom;
  private TextView mTvGiveIntegral, mTvNotShowImg, mTvLoginTip, mTvFavorite,mTvNoImage,
      mTvTaskCenter, mTvSignEarn, mTvDowningProgress;
  private TextView mTvNotify, mTvIntegral, mTvMall,mTvNight,mTvFeedback, mTvHistoryRead,
      mTvInviteFriends,mTvDownload;
  private TextView mMeiguoTitle, mTvMeiguoFeedback, mMeiguoFontSize, mMeiguoFontSet,mTvMeiguoClearSize,
      mTvMeiguoClearBuffer, mTvMeiguoVersion, mTvMeiguoVersionNumber;
  private TextView mTvSina,mTvWx,mTvQQ,mTvBouns;
  private TextView mTvDownload_Ok;
  private TextView mTvDownload_cancel;
  private RelativeLayout mRlMeiguoClear, mRlMeiguoFeedback, mRlMeiguoVersion, mMeiguoFont;
  private ImageView iv_notify, iv_integral, iv_mall, iv_download, iv_night, iv_no_image,
  	iv_feedback, iv_favorite, iv_invite_friends, iv_history_read, iv_task_center, icon_integral;
  private Drawable mNightModeOff, mNightModeOn , mDefaultUsrImage;
  private ArrayList<TitleInfo> userChannelList;
  private ImageView mForwardNotify, mForwardDownload, mForwardSetting, mForwardInvite,
      mForwardHistoryRead,mForwardTaskCenter,mForwardFeedback, mForwardNoImage;
  private ImageView mIvDownfinished, mIvLucklyBagPrompt, mIvNight, mIvTaskPoint, mIvLuckyDespoilTreasure,
      mIvLuckyHont,mIvHontImage;
  private ImageView img_newMsg,mIvInvitePoint,mIvUsrImage,mIvNoImage;
  private ImageView mIvMeiguoFeedback;
  private ImageView mIvSetting;
  private LinearLayout mLlDespoilTreasure,mLlMeiGuoTouTiao,mLlMine;
  private View mLlBG;
  /**
   * Created lazily by showLoadingDialog and then reused; onKeyUp dismisses it on back, and the
   * third-party login callbacks dismiss it on success or error.
   */
  private WProgressDialogWithNoBg mProgressDialog;
  private Context mContext;
  /**
   * Guard for the mall row: set to true on the UI thread before the request thread starts, then
   * replaced by that request's boolean result.
   */
  private boolean isRlMallClicked;
  private String[] mFontSizeItemName;
  /**
   * Replaced by a new popup each time the font row is tapped; only the newest popup's dismiss
   * listener refreshes the label.
   */
  private FontSizePopupWindow mFontSizePopupWindow;
  /**
   * Set when the font popup is dismissed so that the next updateItemFontSize reports the chosen
   * size once and then clears it again.
   */
  private boolean ischangesizeclicked;
  /**
   * Prompt registry built in the constructor; initView registers this page with it, which lets
   * displeyLucklyBagPrompt be called on the page.
   */
  private LuckyBagPromptRegistry mLucklyBag;
  /**
   * True while the bag image replaces the sign-earn text; while it is set, updateDailyTaskView
   * leaves the text and icon alone.
   */
  private boolean mIsLucklyBagPrompt;
  /**
   * Records whether the last count of unfinished daily tasks was above zero;
   * updateSignEarnTextColor picks the highlight colour from it.
   */
  private boolean mDailyTaskUnfinished;
  /**
   * Assigned only in the one-argument constructor; the avatar and task-centre clicks post a
   * hidenLucklyBagPrompt through it with a 2000 ms delay.
   */
  private Handler mHandler;
  /**
   * Assigned in updateView when a user is logged in; the other methods call
   * AccountManager.getInstance directly.
   */
  private AccountManager manager;
  private RelativeLayout mLayoutWX, mLayoutSina, mLayoutQQ, mLayoutTitleBar;
  private LinearLayout mLayoutThirdLogin;
  private boolean bonusRequestIdle = true;
  public static final int UPDATA_UI = 1;
  // 无网
  public static final int NONE = 0;
  // wifi网络
  public static final int WIFI = 1;
  // 流量网络
  public static final int MOBILE = 2;
  /**
   * Static and overwritten on every getNetworkState call, so all instances and callers share the
   * last manager fetched.
   */
  public static ConnectivityManager connManager = null;
  public static NetworkInfo.State stat = null;

  /**
   * Keeps the download progress label and the finished dot in step with OffDownloadManager. It is
   * added in the one-argument constructor and again on each attach, and removed on detach.
   */
  OffDownloadManager.OffDownloadListener
      mDownloadChangeListener = new OffDownloadManager.OffDownloadListener() {
    // A finished article only keeps the in-progress text on the label; the finished dot is
    // rechecked only at channel and overall completion.
    @Override public void singelNewsFinished(OffLineDownLoadInfo offLineDownLoadInfo) {
      mTvDowningProgress.setText("正在下载");
    }

    @Override
    public void singelChannelFinished(OffLineDownLoadInfo offLineDownLoadInfo) {
      mTvDowningProgress.setText("正在下载");
      showHasOffLineContent();
    }

    @Override
    public void allChannelFinished(OffLineDownLoadInfo offLineDownLoadInfo) {
      // Empty text clears the progress label once every channel is done, and the dot is refreshed
      // from the manager's stored content state.
      mTvDowningProgress.setText("");
      showHasOffLineContent();
    }
  };
  /**
   * Binds the Meiguo settings rows and fills their values. The order matters: mTvMeiguoClearSize
   * must be bound before showCacheSize writes to it, and mFontSizeItemName must be loaded before
   * updateItemFontSize indexes into it. The listeners are attached last, once every row they touch
   * is bound.
   */
  private void initMeiGuoView(){
    mLlMeiGuoTouTiao = (LinearLayout) findViewById(R.id.ll_meiguo);
    mMeiguoTitle = (TextView) findViewById(R.id.tv_meiguo_titleBar);
    mMeiguoFont = (RelativeLayout) findViewById(R.id.rl_meiguo_font);
    mMeiguoFontSet = (TextView) findViewById(R.id.tv_meiguo_font_setting);
    mMeiguoFontSize = (TextView) findViewById(R.id.tv_meiguo_font_size);
    mRlMeiguoFeedback = (RelativeLayout) findViewById(R.id.rl_meiguo_feedBack);
    mTvMeiguoFeedback = (TextView) findViewById(R.id.tv_meiguo_feedback);
    mIvMeiguoFeedback = (ImageView) findViewById(R.id.iv_meiguo_forward_feedback);
    mRlMeiguoClear = (RelativeLayout) findViewById(R.id.rl_meiguo_clear);
    mTvMeiguoClearBuffer = (TextView) findViewById(R.id.tv_meiguo_clear_buffer);
    mTvMeiguoClearSize = (TextView) findViewById(R.id.tv_meiguo_clear_size);

    // Reads mContext, so both constructors set mContext before calling initView, which leads here.
    showCacheSize();

    mRlMeiguoVersion = (RelativeLayout) findViewById(R.id.rl_meiguo_current_version);
    mTvMeiguoVersion = (TextView) findViewById(R.id.tv_meiguo_current_version);
    mTvMeiguoVersionNumber = (TextView) findViewById(R.id.tv_meiguo_about_version);
    // Version label is the letter V followed by DeviceUtils.getVersionName; onResume rebuilds it
    // the same way.
    String version = "V" + DeviceUtils.getVersionName(mContext);
    mTvMeiguoVersionNumber.setText(version);
    mFontSizeItemName = getResources().getStringArray(R.array.font_size_item_name);
    updateItemFontSize();
    setMeiguoListeners();
  }



  /**
   * Attaches the click handlers for the four Meiguo rows: font size, feedback, clearing the cache
   * and checking the version.
   */
  private void setMeiguoListeners(){

    mMeiguoFont.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onFontSize();
      }
    });

    mRlMeiguoFeedback.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickLog.report("50",null);
        // The cast requires the page to be built with an Activity context, and every other
        // navigation handler on this page casts the same way.
        Activity activity = (Activity) mContext;
        activity.startActivity(new Intent(mContext,OfflineFeedbackActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    mRlMeiguoClear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickLog.report("25",null);
        // Puts the last measured size back on the label before the confirm dialog opens, without
        // measuring the directory again.
        mTvMeiguoClearSize.setText(cacheSize);
        // The inflated dialog's OK and cancel views are stored in fields, and
        // setDownloadItemListener reads those fields, so it must run after they are bound.
        View view1 = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.popup_download_clear_meiguo, null);
        mTvDownload_Ok = (TextView) view1.findViewById(R.id.download_clear_ok);
        mTvDownload_cancel = (TextView) view1.findViewById(R.id.download_clear_cancel);
        final Dialog dialog = new Dialog(mContext, R.style.WeslyDialog);
        dialog.setContentView(view1);
        dialog.show();
        setDownloadItemListener(dialog);
      }
    });
    mRlMeiguoVersion.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickLog.report("12",null);
        manageVersion();
      }
    });
  }

  /**
   * Opens the popup and refreshes the label at once from the stored index; the size chosen in the
   * popup is applied later by the dismiss listener.
   */
  private void onFontSize(){
    showFontsizePopupWindow();
    updateItemFontSize();
  }

  private void showFontsizePopupWindow(){

    // The activity's decor view serves as the popup's parent, which is one more place that needs
    // an Activity context.
    View parent = ((Activity)mContext).getWindow().getDecorView();
    int  swidth = DeviceUtils.getScreenWidth(mContext);
    int  sheight = DeviceUtils.getScreenHeight(mContext);
    // Integer.MIN_VALUE is passed for both size arguments, and setSize then gives the popup the
    // full screen width and height before showCenter.
    mFontSizePopupWindow = new FontSizePopupWindow(mContext,parent,Integer.MIN_VALUE,Integer.MIN_VALUE);
    mFontSizePopupWindow.setSize(swidth, sheight);
    mFontSizePopupWindow.showCenter();
    // Dismissal is the only path that sets ischangesizeclicked, so the click report for a font
    // change is sent once for each popup that closes.
    mFontSizePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        ischangesizeclicked = true;
        updateItemFontSize();
      }
    });
  }

  /**
   * Applies the stored font index to three places: the row label, the "text_size" preference and
   * the static AppUtils.textSize. For example, a stored index of 2 shows mFontSizeItemName[2],
   * stores AppUtils.TEXT_SIZE_BIG in both places and, just after a popup dismissal, reports event
   * "10" with "big".
   */
  private void updateItemFontSize(){
    int pos = FontSizePreference.getInstance(mContext).getFontSize();
    // An out-of-range stored index leaves the label, the "text_size" pref and AppUtils.textSize
    // all unchanged.
    if(pos >= mFontSizeItemName.length || pos < 0){
      return;
    }
    // The range check above keeps pos within the label array. If that array has more than four
    // entries, indexes 4 and up reach this line and get a null name.
    String fontSize = getFontSizeName(pos);
    mMeiguoFontSize.setText(mFontSizeItemName[pos]);
    PreferenceUtils.put(mContext, "text_size", getFontSizeValue(pos));
    AppUtils.textSize = getFontSizeValue(pos);
    if (ischangesizeclicked) {
      ClickLog.report("10", fontSize);
      ischangesizeclicked = false;
    }
  }

  /**
   * Maps the indexes 0 to 3 to the names sent with the font click report; any other index returns
   * null.
   */
  private String getFontSizeName(int pos){
    String fontSize = null;
    switch (pos){
      case 0:
        fontSize = "small";
        break;
      case 1:
        fontSize = "mid";
        break;
      case 2:
        fontSize = "big";
        break;
      case 3:
        fontSize = "biggest";
        break;
      default:
        break;
    }
    return fontSize;
  }

  /**
   * An index outside 0 to 3 falls back to AppUtils.TEXT_SIZE_MIDDLE.
   */
  private int getFontSizeValue(int pos){
    int size = AppUtils.TEXT_SIZE_MIDDLE;
    switch (pos){
      case 0:
        size = AppUtils.TEXT_SIZE_SMALL;
        break;
      case 1:
        size = AppUtils.TEXT_SIZE_MIDDLE;
        break;
      case 2:
        size = AppUtils.TEXT_SIZE_BIG;
        break;
      case 3:
        size = AppUtils.TEXT_SIZE_BIGGEST;
        break;
      default:
        break;
    }
    return size;
  }

  /**
   * Measures the external "offline" directory and caches the text in cacheSize. A size of zero or
   * less, or any exception thrown by CacheWriter, leaves the text at "0M", so the label shows a
   * value even when the measure fails.
   */
  private void showCacheSize(){
    File RootDir = this.mContext.getExternalFilesDir("offline");
    String result = "0M";
    try {
      long size = CacheWriter.getDirSize(RootDir);
      result = size > 0 ? CacheWriter.formatSize(size) : "0M";
    } catch (Exception e) {
      e.printStackTrace();
    }
    cacheSize = result;
    mTvMeiguoClearSize.setText(result);
  }

  /**
   * OK clears three stores in order: the cache files through onClearBuffer, then StringPrefsUtils,
   * then CacheDao. The dialog is dismissed only after all three; cancel only dismisses.
   */
  private void setDownloadItemListener(final Dialog dialog){
    mTvDownload_Ok.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        ClickLog.report("25", null);
        onClearBuffer();
        clearSP();
        clearDB();
        dialog.dismiss();
      }
    });

    mTvDownload_cancel.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Measures the offline directory before clearWebViewCache deletes it, so the toast reports how
   * much was removed rather than what is left. The toast text is the clear-success string, then
   * the formatted size, then the cache string.
   */
  @TargetApi(Build.VERSION_CODES.FROYO) private void onClearBuffer() {
    File RootDir = this.mContext.getExternalFilesDir("offline");
    String result = "0M";
    try {
      result = CacheWriter.formatSize(CacheWriter.getDirSize(RootDir));
    } catch (Exception e) {
      e.printStackTrace();
    }

    clearWebViewCache();
    String text =
        getResources().getString(R.string.setting_activity_clear_success) + result + getResources()
            .getString(R.string.setting_activity_cache);
    // Set to "0M" directly instead of measuring again, because the directory has just been
    // deleted.
    mTvMeiguoClearSize.setText("0M");
    MToast toast= MToast.makeText(mContext,text, Toast.LENGTH_SHORT);
    // Centres the toast vertically with no offset, in place of the default toast position.
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.show();
  }

  /**
   * Protected, so a subclass can change what clearing the cache also wipes from preferences.
   */
  protected void clearSP() {
    StringPrefsUtils.clear(mContext);
  }

  private void clearDB() {
    CacheDao.getInstance(mContext).clear();
  }

  /**
   * Deletes two named app databases, the app-private "cache" directory, the webviewCache folder
   * under the cache directory and the external "offline" directory. A failure while deleting the
   * databases is printed and skipped, so the directory deletions still run.
   */
  @SuppressLint("NewApi") public void clearWebViewCache() {
    try {
      mContext.deleteDatabase("webview.db");
      mContext.deleteDatabase("webviewCache.db");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Context.getDir creates the directory if it is missing, so the exists check below finds it
    // and deleteFile removes it again.
    File appCacheDir = new File(mContext.getDir("cache", 0).getPath());
    File webviewCacheDir = new File(mContext.getCacheDir().getAbsolutePath() + "/webviewCache");
    if (webviewCacheDir.exists()) {
      deleteFile(webviewCacheDir);
    }

    if (appCacheDir.exists()) {
      deleteFile(appCacheDir);
    }

    // getExternalFilesDir returns null when external storage is not available, and that case ends
    // the method here without touching the offline directory.
    File rootDir = mContext.getExternalFilesDir("offline");
    if (rootDir == null || !rootDir.exists()) {
      return;
    }

    deleteFile(rootDir);
  }

  /**
   * Deletes depth first: every child is deleted before its directory, because File.delete does not
   * remove a directory that still has entries. A missing or null file returns at once. For a plain
   * file the final delete runs a second time, returns false and changes nothing.
   */
  public void deleteFile(File file) {
    if (file == null || !file.exists()) {
      return;
    }
    if (file.isFile()) {
      file.delete();
    } else if (file.isDirectory()) {
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++) {
        deleteFile(files[i]);
      }
    }
    file.delete();
  }

  /**
   * Shows the connection-failed toast when no network is available. It returns silently when
   * BaseApplication.isDfttChannel is set. Otherwise it starts an update check through
   * UpgradeManager, built with the activity and 1.
   */
  private void manageVersion() {
    if(!NetworkUtils.isNetworkAvailable(mContext)){
      AppUtils.showToast(getResources().getString(R.string.net_connect_failed));
      return;
    }
    if(BaseApplication.isDfttChannel){
      return;
    }
    Activity act = (Activity) mContext;
    UpgradeManager manager = new UpgradeManager(act,1);
    manager.checkForUpdate();
  }

  /**
   * Inflating with attachToRoot true makes the layout's views children of this page, which
   * findViewById in initView depends on. The download listener and the NotifyCenter observer are
   * added here, and onAttachedToWindow adds them again.
   */
  public MainUserPage(Context context) {
    super(context);
    LayoutInflater mLayoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mLayoutInflater.inflate(R.layout.view_main_user_page,this,true);
    OffDownloadManager.getInstance().addListener(mDownloadChangeListener);
    mContext = context;
    // Created before initView because initView registers this page with the delegate as its prompt
    // listener.
    mLucklyBag = new LuckyBagPromptDelegate();
    // The toggle drawables have to exist before any updateNightView, which sets them on the night
    // and no-image toggles.
    loadNightModeDrawables();
    initView();
    updateRedPoint();
    // A Handler made with no arguments binds to the Looper of the constructing thread, here the UI
    // thread, so the delayed hide runs where views may be changed.
    mHandler = new Handler();
    NotifyCenter.getInstance().addObserver(this);
  }

  /**
   * This constructor also calls updateView. It creates no handler, and registers the download
   * listener and the NotifyCenter observer only while the page is attached.
   */
  public MainUserPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater mLayoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mLayoutInflater.inflate(R.layout.view_main_user_page,this,true);
    mContext = context;
    mLucklyBag = new LuckyBagPromptDelegate();
    loadNightModeDrawables();
    initView();
    // Fills the avatar, texts and styling at once; this needs the night drawables loaded two lines
    // earlier.
    updateView();
    updateRedPoint();
  }

  /**
   * Stores the list by reference; the download row passes whatever list was stored last as the
   * "userChannelList" extra.
   */
  public void init(ArrayList<TitleInfo> channelList) {
    userChannelList = channelList;
  }

  /**
   * Refreshes the Meiguo font label, cache size and version, and makes the avatar drawable fully
   * opaque again. When a user is online, a bonus above 10 marks "invite_push_first_points" once. A
   * later bonus of 10 or less, with that mark set and "invite_push_points_reduce" unset, posts the
   * points-reduce notice. For example, a bonus of 12 and then 8 gives one notice.
   */
  public void onResume(){
    if(AppConfig.isMeiguoVersion()){
      updateItemFontSize();
      showCacheSize();
      String version = "V" + DeviceUtils.getVersionName(mContext);
      mTvMeiguoVersionNumber.setText(version);
    }
    if(mIvUsrImage != null) {
      // setAlpha(255) on the drawable itself is full opacity, separate from the view alpha that
      // updateNightView sets through ViewHelper.
      Drawable background = mIvUsrImage.getDrawable();
      if(background != null){
        background.setAlpha(255);
      }
    }

    AccountManager manager = AccountManager.getInstance(mContext.getApplicationContext());
    if (manager.isOnLine()) {
      LoginInfo login = manager.getCurrentLoginInfo(mContext.getApplicationContext());
      if(login != null){
        Logger.debug("@@ curInfo.getBonus()"+login.getBonus());
        // getBonus is compared as a float with 10.0f, so exactly 10 takes the else branch.
        if(login.getBonus() > 10.0f) {
          if (!PreferenceUtils.getBoolean(mContext.getApplicationContext(), "invite_push_first_points",
              Boolean.valueOf(false))) {
            PreferenceUtils.put(mContext.getApplicationContext(), "invite_push_first_points",
                Boolean.valueOf(true));
          }
        }else{
          if(!PreferenceUtils.getBoolean(mContext.getApplicationContext(), "invite_push_points_reduce",
                  Boolean.valueOf(false))){
            if(PreferenceUtils.getBoolean(mContext.getApplicationContext(), "invite_push_first_points",
                Boolean.valueOf(false))) {
              pushPointsReduceNotice();
            }
          }
        }
      }
    }
  }

  /**
   * 判断网络是否可用，如果可用，判断是 wifi 还是 mobile
   */
  public static int getNetworkState(Context context) {
    int state = NONE;
    connManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // mobile data network
    NetworkInfo.State mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        .getState();
    if (mobile == NetworkInfo.State.CONNECTED
        || mobile == NetworkInfo.State.CONNECTING) {
      return MOBILE;
    }
    // wifi
    NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        .getState();
    if (wifi == NetworkInfo.State.CONNECTED
        || wifi == NetworkInfo.State.CONNECTING) {
      return WIFI;
    }

    return state;
  }

  /**
   * Fetches the two toggle images once; toggleNightMode and updateNightView reuse these same
   * Drawable objects.
   */
  public void loadNightModeDrawables() {
    mNightModeOff =
        getResources().getDrawable(R.drawable.down_day_off);
    mNightModeOn =
        getResources().getDrawable(R.drawable.down_night_open);
  }

  /**
   * BaseApplication.isNightMode serves as the night mode flag here, with true meaning night. Each
   * branch flips it, saves "mode" as "day" or "night", swaps the toggle image and posts event 17.
   */
  public void toggleNightMode() {
    if (BaseApplication.isNightMode) {
      ClickLog.report("24", "nomal");
      BaseApplication.isNightMode = false;
      PreferenceUtils.put(AppUtils.getAppContext(), "mode", "day");
      mIvNight.setImageDrawable(mNightModeOff);
      NotifyCenter.getInstance().notifyObservers(17);
    } else {
      ClickLog.report("24", "Night");
      BaseApplication.isNightMode = true;
      PreferenceUtils.put(AppUtils.getAppContext(), "mode", "night");
      mIvNight.setImageDrawable(mNightModeOn);
      NotifyCenter.getInstance().notifyObservers(17);
    }
  }

  /**
   * Restyles the whole page for BaseApplication.isNightMode. setNoImageRes runs after both
   * branches so the no-image toggle follows the "image_mode" preference, replacing the day
   * branch's off image. updateSignEarnTextColor runs last because both branches give mTvSignEarn a
   * fixed colour, and the final call replaces it with the colour for the current daily-task state.
   */
  @SuppressLint("ResourceAsColor") public void updateNightView() {
    if (BaseApplication.isNightMode) {
      mRlTitle.setBackgroundResource(R.color.main_red_night);
      mLlBG.setBackgroundResource(R.color.main_red_night);
      img_newMsg.setImageResource(R.drawable.sharp_red_oval_night);
      mIvInvitePoint.setImageResource(R.drawable.sharp_red_oval_night);
      mIvTaskPoint.setImageResource(R.drawable.sharp_red_oval_night);
      mIvDownfinished.setImageResource(R.drawable.sharp_red_oval_night);
      mIvNight.setImageDrawable(mNightModeOn);
      mTvLoginTip.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
      mTvQQ.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
      mTvSina.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
      mTvWx.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
      mTvQQ.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(R.drawable.login_qq_white_night), null, null, null);
      mTvSina.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(R.drawable.login_sina_white_night), null, null, null);
      mTvWx.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(R.drawable.login_wx_white_night), null, null, null);
      mTvSignEarn.setTextColor(AppUtils.getColor(R.color.dragdown_font_night));
      mTvGiveIntegral.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
      mTvNotShowImg.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
      mTvDowningProgress.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
      mIvSetting.setImageResource(R.drawable.set_btn_night);
      mTvBouns.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(R.drawable.mine_bouns_night), null, null, null);

      // Only the night branch sets the six forward arrows; the day branch leaves them as they are.
      setForwardImage(R.drawable.ic_usr_page_item_forward_night);
      setItemTextColor(R.color.font_list_item_title_night);
      setItemBackgroud(R.drawable.bg_item_selector_night);
      setLineColor(R.color.mine_line_night);
      // The row icons get 0.6 at night and 1.0 by day through setIconAlpha.
      setIconAlpha(0.6F);
      // Avatar view alpha is 0.8 at night and 1.0 by day, separate from the 0.6 used for the row
      // icons.
      com.nineoldandroids.view.ViewHelper.setAlpha(mIvUsrImage,0.8F);
    } else {
      mRlTitle.setBackgroundResource(R.drawable.personal_center_titleframe);
      mLlBG.setBackgroundResource(R.color.color_f4f4f4);
      img_newMsg.setImageResource(R.drawable.sharp_red_oval);
      mIvInvitePoint.setImageResource(R.drawable.sharp_red_oval);
      mIvTaskPoint.setImageResource(R.drawable.sharp_red_oval);
      mIvDownfinished.setImageResource(R.drawable.sharp_red_oval);
      mIvNight.setImageDrawable(mNightModeOff);
      mIvNoImage.setImageDrawable(mNightModeOff);
      mTvLoginTip.setTextColor(AppUtils.getColor(R.color.tab_text_color_selected_day));
      mTvQQ.setTextColor(AppUtils.getColor(R.color.tab_text_color_selected_day));
      mTvSina.setTextColor(AppUtils.getColor(R.color.tab_text_color_selected_day));
      mTvWx.setTextColor(AppUtils.getColor(R.color.tab_text_color_selected_day));
      mTvQQ.setCompoundDrawablesWithIntrinsicBounds(
          getResources().getDrawable(R.drawable.login_qq_white), null, null, null);
      mTvSina.setCompoundDrawablesWithIntrinsicBounds(
          getResources().getDrawable(R.drawable.login_sina_white), null, null, null);
      mTvWx.setCompoundDrawablesWithIntrinsicBounds(
          getResources().getDrawable(R.drawable.login_wx_white), null, null, null);
      mTvSignEarn.setTextColor(AppUtils.getColor(R.color.main_red_day));
      mTvGiveIntegral.setTextColor(AppUtils.getColor(R.color.color_7));
      mTvNotShowImg.setTextColor(AppUtils.getColor(R.color.color_7));
      mTvDowningProgress.setTextColor(AppUtils.getColor(R.color.main_red_day));
      mIvSetting.setImageResource(R.drawable.set_btn_day);
      mTvBouns.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(R.drawable.mine_bouns), null, null, null);
      setItemTextColor(R.color.font_list_item_title_day2);
      // Favourite, integral and mall labels get a second day colour here, on top of the shared one
      // set just above.
      setItemTextColorForTop(R.color.font_list_item_title_day1);
      setItemBackgroud(R.drawable.bg_item_selector);
      setLineColor(R.color.mine_line_day);
      setIconAlpha(1.0F);
      com.nineoldandroids.view.ViewHelper.setAlpha(mIvUsrImage,1.0F);
    }
    setNoImageRes();
    updateSignEarnTextColor();
  }

  /**
   * Chooses one of four images from the "image_mode" preference and the night flag. For example,
   * image_mode true at night gives down_night_open, and false by day gives down_day_off.
   */
  private void setNoImageRes() {
    if (PreferenceUtils.getBoolean(mContext, "image_mode", Boolean.valueOf(false))) {
      if (BaseApplication.isNightMode) {
        mIvNoImage.setImageResource(R.drawable.down_night_open);
      } else {
        mIvNoImage.setImageResource(R.drawable.down_day_open);
      }
    } else {
      if (BaseApplication.isNightMode) {
        mIvNoImage.setImageResource(R.drawable.down_night_off);
      } else {
        mIvNoImage.setImageResource(R.drawable.down_day_off);
      }
    }
  }

  /**
   * Applies one view alpha through ViewHelper to fourteen row and status icons, among them the
   * treasure icons and icon_integral.
   */
  private void setIconAlpha(float alpha){
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_notify, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_integral, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_mall, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(mIvLuckyDespoilTreasure, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(mIvLuckyHont, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_download, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_night, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_no_image, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_feedback, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_favorite, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_invite_friends, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_history_read, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(iv_task_center, alpha);
    com.nineoldandroids.view.ViewHelper.setAlpha(icon_integral, alpha);
  }


  /**
   * Sets the same arrow image on six forward icons.
   */
  private void setForwardImage(int resId) {
    mForwardHistoryRead.setImageResource(resId);
    mForwardTaskCenter.setImageResource(resId);
    mForwardFeedback.setImageResource(resId);
    mForwardInvite.setImageResource(resId);
    mForwardDownload.setImageResource(resId);
    mForwardNotify.setImageResource(resId);
  }

  /**
   * Shows the invite red dot until the "sync_contact" preference is true, and hides it after that.
   */
  public void updateRedPoint(){
    if(PreferenceUtils.getBoolean(AppUtils.getAppContext(), "sync_contact", Boolean.valueOf(false))) {
      mIvInvitePoint.setVisibility(View.GONE);
    }else{
      mIvInvitePoint.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets one text colour on the eight lower-row labels.
   */
  private void setItemTextColor(int resId) {
    mTvNotify.setTextColor(AppUtils.getColor(resId));
    mTvNight.setTextColor(AppUtils.getColor(resId));
    mTvNoImage.setTextColor(AppUtils.getColor(resId));
    mTvDownload.setTextColor(AppUtils.getColor(resId));
    mTvFeedback.setTextColor(AppUtils.getColor(resId));
    mTvInviteFriends.setTextColor(AppUtils.getColor(resId));
    mTvHistoryRead.setTextColor(AppUtils.getColor(resId));
    mTvTaskCenter.setTextColor(AppUtils.getColor(resId));
  }

  /**
   * Sets one colour on the three top labels (favourite, integral and mall), which only the day
   * branch of updateNightView styles apart from the rest.
   */
  private void setItemTextColorForTop(int resId) {
    mTvFavorite.setTextColor(AppUtils.getColor(resId));
    mTvIntegral.setTextColor(AppUtils.getColor(resId));
    mTvMall.setTextColor(AppUtils.getColor(resId));
  }

  /**
   * Sets one background on twelve row containers, including the treasure row.
   */
  private void setItemBackgroud(int resId) {
    mRlFavorite.setBackgroundResource(resId);
    mRlTaskCenter.setBackgroundResource(resId);
    mRlNotify.setBackgroundResource(resId);
    mRlIntegral.setBackgroundResource(resId);
    mRlMall.setBackgroundResource(resId);
    mLlDespoilTreasure.setBackgroundResource(resId);
    mRlDownloadMode.setBackgroundResource(resId);
    mRlNightMode.setBackgroundResource(resId);
    mRlNoImage.setBackgroundResource(resId);
    mRlFeedback.setBackgroundResource(resId);
    mRlInviteFriends.setBackgroundResource(resId);
    mRlHistoryRead.setBackgroundResource(resId);
  }

  /**
   * Sets one background colour on fifteen divider views.
   */
  private void setLineColor(int resId) {
    mVLineSecSpanFir.setBackgroundResource(resId);
    mVLineSecSpanSec.setBackgroundResource(resId);
    mVLineFavoriteTop1.setBackgroundResource(resId);
    mVLineFavoriteTop2.setBackgroundResource(resId);
    mVLineIntegralBottom.setBackgroundResource(resId);
    mVLineMallBottom.setBackgroundResource(resId);
    mVLineNightTop.setBackgroundResource(resId);
    mVLineDownloadBottom.setBackgroundResource(resId);
    mVLineNightBottom.setBackgroundResource(resId);
    mVLineNoImageBottom.setBackgroundResource(resId);
    mVLineFeedbackBottom.setBackgroundResource(resId);
    mVLineHistoryReadBottom.setBackgroundResource(resId);
    mVLineInviteFriendsBottom.setBackgroundResource(resId);
    mVLineNotifyBottom.setBackgroundResource(resId);
    mVLineFeedBottom.setBackgroundResource(resId);
  }

  /**
   * Binds every view, attaches the click handlers and sets the first visibility of the
   * preference-driven rows: the treasure hint, the treasure row, the head hint and the invite row.
   * At the end it shows either the Meiguo block or the regular mine block. updateView fills texts
   * and images separately.
   */
  public void initView() {
    initMeiGuoView();
    mLlMine = (LinearLayout) findViewById(R.id.ll_mine);
    mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
    mLlBG = findViewById(R.id.rl_bg);
    mIvUsrImage = (ImageView) findViewById(R.id.iv_usr_image);
    mIvHontImage = (ImageView) findViewById(R.id.iv_hont_image);
    mTvLoginTip = (TextView) findViewById(R.id.tv_login_tip);
    mTvLoginTip.setOnClickListener(loginTipClickListener);
    mTvSignEarn = (TextView) findViewById(R.id.tv_sign_earn_integral);
    mTvGiveIntegral = (TextView) findViewById(R.id.tv_give_integral);
    mTvNotShowImg = (TextView) findViewById(R.id.tv_not_show_img);
    mIvLucklyBagPrompt = (ImageView) findViewById(R.id.icon_lucklybag);
    mTvFavorite = (TextView) findViewById(R.id.tv_favorite);
    mTvNotify = (TextView) findViewById(R.id.tv_notify);
    mTvIntegral = (TextView) findViewById(R.id.tv_wallet);
    mTvMall = (TextView) findViewById(R.id.tv_mall);
    mTvDownload = (TextView) findViewById(R.id.tv_download_toggle);
    mTvNight = (TextView) findViewById(R.id.tv_night_toggle);
    mTvNoImage = (TextView) findViewById(R.id.tv_no_image);
    mTvFeedback = (TextView) findViewById(R.id.tv_feedback);
    mTvInviteFriends = (TextView) findViewById(R.id.tv_invite_friends);
    mTvHistoryRead = (TextView) findViewById(R.id.tv_history_read);
    mTvTaskCenter = (TextView) findViewById(R.id.tv_task_center);
    mTvDowningProgress = (TextView) findViewById(R.id.tv_downing);
    mRlFavorite = (LinearLayout) findViewById(R.id.rl_favorite);
    mRlNightMode = (RelativeLayout) findViewById(R.id.rl_night_mode);
    mRlNoImage = (RelativeLayout) findViewById(R.id.rl_night_no_image);
    mIvNight = (ImageView) findViewById(R.id.iv_night_toggle);
    mIvNoImage = (ImageView) findViewById(R.id.forward_no_image); //流量再次点击 箭头
    mRlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
    mRlDownloadMode = (RelativeLayout) findViewById(R.id.rl_download_mode);
    mRlIntegral = (LinearLayout) findViewById(R.id.rl_integral);
    mRlMall = (LinearLayout) findViewById(R.id.rl_mall);
    mRlNotify = (RelativeLayout) findViewById(R.id.rl_notify);
    mRlInviteFriends = (RelativeLayout) findViewById(R.id.rl_invite_friends);
    mRlHistoryRead = (RelativeLayout) findViewById(R.id.rl_history_read);
    mRlTaskCenter = (RelativeLayout) findViewById(R.id.rl_task_center);
    mVLineSecSpanFir = findViewById(R.id.line_second_span_first);
    mVLineSecSpanSec = findViewById(R.id.line_second_span_second);
    mVLineFavoriteTop1 = findViewById(R.id.line_favorite_top1);
    mVLineFavoriteTop2 = findViewById(R.id.line_favorite_top2);
    mVLineHistoryReadBottom = findViewById(R.id.line_history_read_bottom);
    mVLineInviteFriendsBottom = findViewById(R.id.line_invite_friends_bottom);
    mVLineNotifyBottom = findViewById(R.id.line_notify_bottom);
    mVLineFeedBottom = findViewById(R.id.line_feed_bottom);
    mVLineIntegralBottom = findViewById(R.id.line_integral_bottom);
    mVLineMallBottom = findViewById(R.id.line_mall_bottom);
    mVLineDownloadBottom = findViewById(R.id.line_download_bottom);
    mVLineNightTop = findViewById(R.id.line_night_top);
    mVLineNightBottom = findViewById(R.id.line_night_bottom);
    mVLineNoImageBottom = findViewById(R.id.line_no_image_bottom);
    mVLineFeedbackBottom = findViewById(R.id.line_feedback_bottom);
    iv_notify = (ImageView) findViewById(R.id.iv_notify);
    iv_integral = (ImageView) findViewById(R.id.iv_wallet);
    iv_mall = (ImageView) findViewById(R.id.iv_mall);
    iv_download = (ImageView) findViewById(R.id.iv_download);
    iv_night = (ImageView) findViewById(R.id.iv_night_icon);
    iv_no_image = (ImageView) findViewById(R.id.iv_no_image); //流量模式 开关
    iv_feedback = (ImageView) findViewById(R.id.iv_feedback);
    iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
    iv_invite_friends = (ImageView) findViewById(R.id.iv_invite_friends);
    iv_history_read = (ImageView) findViewById(R.id.iv_history_read);
    iv_task_center = (ImageView) findViewById(R.id.iv_task_center);
    icon_integral = (ImageView) findViewById(R.id.icon_integral);
    mForwardHistoryRead = (ImageView) findViewById(R.id.forward_history_read);
    mForwardTaskCenter = (ImageView) findViewById(R.id.forward_task_center);
    mForwardFeedback = (ImageView) findViewById(R.id.forward_feedback);
    mForwardInvite = (ImageView) findViewById(R.id.forward_invite_friends);
    mForwardDownload = (ImageView) findViewById(R.id.tv_download_mall);
    mForwardNotify = (ImageView) findViewById(R.id.forward_notify);
    mForwardSetting = (ImageView) findViewById(R.id.forward_setting);
    img_newMsg = (ImageView) findViewById(R.id.img_newmsg);
    mIvTaskPoint = (ImageView) findViewById(R.id.iv_task_point);
    mIvInvitePoint = (ImageView) findViewById(R.id.img_invite_read_point);
    mIvDownfinished = (ImageView) findViewById(R.id.iv_down_finished);
    mLayoutQQ = (RelativeLayout) findViewById(R.id.layout_qq);
    mLayoutWX = (RelativeLayout) findViewById(R.id.layout_wechat);
    mLayoutSina = (RelativeLayout) findViewById(R.id.layout_sina);
    mLayoutThirdLogin = (LinearLayout) findViewById(R.id.layout_third_part);
    mLayoutQQ.setOnClickListener(new ThirdLoginClickListener());
    mLayoutWX.setOnClickListener(new ThirdLoginClickListener());
    mLayoutSina.setOnClickListener(new ThirdLoginClickListener());
    mTvBouns = (TextView) findViewById(R.id.tv_bonus);
    mIvSetting = (ImageView) findViewById(R.id.iv_setting);
    mTvSina = (TextView) findViewById(R.id.tv_sina);
    mTvWx = (TextView) findViewById(R.id.tv_wechat);
    mTvQQ= (TextView) findViewById(R.id.tv_qq);
    mLayoutTitleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
    // On API 19 and above the title bar gets a 25dp top margin; below that the top margin is 0.
    // Both cases use 12dp on the sides.
    if(Build.VERSION.SDK_INT >= 19){
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutTitleBar.getLayoutParams();
      params.setMargins(DensityUtils.dp2px(mContext,12),DensityUtils.dp2px(mContext,25),DensityUtils.dp2px(mContext,12),0);
      mLayoutTitleBar.setLayoutParams(params);
    }else {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutTitleBar.getLayoutParams();
      params.setMargins(DensityUtils.dp2px(mContext,12),0,DensityUtils.dp2px(mContext,12),0);
      mLayoutTitleBar.setLayoutParams(params);
    }

    mLlDespoilTreasure = (LinearLayout) findViewById(R.id.ll_despoil_treasure);
    mIvLuckyDespoilTreasure = (ImageView) findViewById(R.id.iv_despoil_treasure);
    mIvLuckyHont = (ImageView) findViewById(R.id.iv_hont_lucky);
    // Tapping the treasure row hides the hint and stores "lucky_hont_tag" as true, so the check
    // below leaves the hint as the layout sets it on later builds.
    mLlDespoilTreasure.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("219", null);
        mIvLuckyHont.setVisibility(View.GONE);
        PreferenceUtils.put(mContext, "lucky_hont_tag", Boolean.valueOf(true));
        Intent intent = new Intent(mContext, IntegralActivity.class);
        intent.putExtra("source", IntegralActivity.SOURCE);
        mContext.startActivity(intent);
      }
    });

    // Only makes the hint visible; when the key is true this code does not change the hint's
    // visibility.
    if (!PreferenceUtils.getBoolean(mContext, "lucky_hont_tag", Boolean.valueOf(false))) {
      mIvLuckyHont.setVisibility(View.VISIBLE);
    }
    // Treasure row appears only while "lucky_despoil_treasure" is true.
    if (PreferenceUtils.getBoolean(getContext(), "lucky_despoil_treasure", Boolean.valueOf(false))) {
      mLlDespoilTreasure.setVisibility(View.VISIBLE);
    } else {
      mLlDespoilTreasure.setVisibility(View.GONE);
    }

    // Head hint is shown once for an online user: the key is written as true right away, so later
    // initView calls leave it alone.
    boolean isOnline = AccountManager.getInstance(mContext).isOnLine();
    if (!PreferenceUtils.getBoolean(mContext, "headtag", Boolean.valueOf(false)) && isOnline) {
        mIvHontImage.setVisibility(View.VISIBLE);
        PreferenceUtils.put(mContext, "headtag", Boolean.valueOf(true));
    }

    updateMessagePoint();
    showHasOffLineContent();
    // Registers this page as listener, which lets the delegate show the bag prompt through
    // displeyLucklyBagPrompt.
    mLucklyBag.registerPromptListener(this);
    mDefaultUsrImage = getResources().getDrawable(R.drawable.image_usr_default);
    //邀请好友
    if(ApiUrls.featureEnabled) {
      if(PreferenceUtils.getBoolean(getContext(), "invite_friends", Boolean.valueOf(false))) {
        mRlInviteFriends.setVisibility(View.VISIBLE);
      }else{
        mRlInviteFriends.setVisibility(View.GONE);
      }
    }else {
      mRlInviteFriends.setVisibility(View.GONE);
    }
    mRlInviteFriends.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickLog.report("45", null);
        showShare();
      }
    });
    // Always schedules the bag prompt to hide 2000 ms after the tap. Online, it marks "headtag" as
    // seen and opens the personal centre with the current LoginInfo in a Bundle. Offline, it
    // starts LoginActivity for result with request code 1, the same as the login tip.
    mIvUsrImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            hidenLucklyBagPrompt();
          }
        }, 2000L);
        Activity activity = (Activity) mContext;
        if (AccountManager.getInstance(mContext).isOnLine()) {
          ClickLog.report("119", "");
          PreferenceUtils.put(mContext,"headtag", Boolean.valueOf(true));
          mIvHontImage.setVisibility(View.GONE);
          Intent intent = new Intent(mContext, PersonageCentreActivity.class);
          LoginInfo loginInfo =
              AccountManager.getInstance(mContext)
                  .getCurrentLoginInfo(mContext);
          Bundle bundle = new Bundle();
          bundle.putSerializable("loginInfo", loginInfo);
          intent.putExtras(bundle);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
          ClickLog.report("215", "");
          activity.startActivityForResult(new Intent(mContext, LoginActivity.class), 1);
          activity.overridePendingTransition(R.anim.slide_in_from_bottom,
                  R.anim.slide_out_to_bottom);
        }
      }
    });

    mRlFavorite.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("8", null);
        Activity activity = (Activity) mContext;
        activity.startActivity(new Intent(mContext, FavoritesActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    // toggleNightMode swaps only the toggle image and saves the mode, so updateNightView must
    // follow to restyle the rest of the page.
    mIvNight.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        toggleNightMode();
        updateNightView();
      }
    });

    //流量再次点击
    mIvNoImage.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("164", null);
        if (PreferenceUtils.getBoolean(mContext, "image_mode", Boolean.valueOf(false))) {
          PreferenceUtils.put(mContext, "image_mode", Boolean.valueOf(false));
        } else {
          PreferenceUtils.put(mContext, "image_mode", Boolean.valueOf(true));
        }
        setNoImageRes();

        NotifyCenter.getInstance().notifyObservers(-3);
      }
    });

    // SettingActivity.itemLimit is the request code the host activity receives its result with.
    mIvSetting.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("49", null);
        Activity activity = (Activity) mContext;
        activity.startActivityForResult(new Intent(mContext, SettingActivity.class),
            SettingActivity.itemLimit);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    mRlFeedback.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("50", null);
        Activity activity = (Activity) mContext;
        activity.startActivity(new Intent(mContext, OfflineFeedbackActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    mRlHistoryRead.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("46", null);
        Activity activity = (Activity) mContext;
        activity.startActivity(new Intent(mContext, HistoryReadActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });

    // Hides the bag prompt 2000 ms later, and only when the prompt was showing at the time of the
    // tap.
    mRlTaskCenter.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("47", null);
        Activity activity = (Activity) mContext;
        activity.startActivity(new Intent(mContext, TaskCenterActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        if (mIsLucklyBagPrompt) {
          mHandler.postDelayed(new Runnable() {
            @Override public void run() {
              hidenLucklyBagPrompt();
            }
          }, 2000L);
        }
      }
    });

    // Taps are ignored while isRlMallClicked is true. The flag is set before the thread starts, so
    // a quick second tap does nothing. The request result then becomes the flag: false lets the
    // next tap run again, and true keeps later taps ignored.
    mRlMall.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (!isRlMallClicked) {
          ClickLog.report("23", null);
          isRlMallClicked = true;
          new Thread() {
            @Override public void run() {
              PayRequester requester = new PayRequester(mContext);
              isRlMallClicked = requester.request(ApiConstants.autoLoginUrl);
            }
          }.start();
        }
      }
    });
//  积分收益
    mRlIntegral.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ClickLog.report("9", null);
        if(isLogin()){
          Activity activity = (Activity) mContext;
          activity.startActivity(new Intent(mContext, MineBonusActivity.class));
          activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else{
          Activity activity = (Activity) mContext;
          Intent intent = new Intent(mContext, LoginActivity.class);
          intent.putExtra("from", 1);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
      }
    });

    // Writes hasContent false and hides the finished dot before NotifyCenter code 50 is posted,
    // then opens offline reading with the channel list stored by init.
    mRlDownloadMode.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        saveHasOffLineContentState();
        mIvDownfinished.setVisibility(View.INVISIBLE);

        NotifyCenter.getInstance().notifyObservers(50);

        ClickLog.report("89", null);
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, OffLineReadActivity.class);
        intent.putExtra("userChannelList", userChannelList);
        activity.startActivity(intent);
      }
    });

    mRlNotify.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        ClickLog.report("21", null);  // 查看 推送消息 页面点击量
        String comment_key;//key:accid+"_comment_key"
        String zan_key;//key:accid+"_zan_key"
        // Builds the keys the same way as updateMessagePoint and passes both flags to
        // MessageActivity as the "comment" and "zan" extras.
        if (AccountManager.getInstance(AppUtils.getAppContext()).isOnLine()) {
          comment_key = AccountManager.getInstance(
              AppUtils.getAppContext()).getAccid() + "_comment_key";
          zan_key = AccountManager.getInstance(
              AppUtils.getAppContext()).getAccid() + "_zan_key";
        } else {
          comment_key = "default_comment_key";
          zan_key = "default_zan_key";
        }
        boolean cmtBoolean =
            PreferenceUtils.getBoolean(mContext, comment_key, Boolean.valueOf(false));
        boolean zanBoolean = PreferenceUtils.getBoolean(mContext, zan_key, Boolean.valueOf(false));
        Intent intent = new Intent(mContext, MessageActivity.class);
        intent.putExtra("comment", cmtBoolean);
        intent.putExtra("zan", zanBoolean);
        mContext.startActivity(intent);
      }
    });

    // AppConfig.isMeiguoVersion decides which block is shown: the Meiguo settings block or the
    // regular mine block, never both.
    if(AppConfig.isMeiguoVersion()){
      mLlMeiGuoTouTiao.setVisibility(VISIBLE);
      mLlMine.setVisibility(GONE);
    }else {
      mLlMeiGuoTouTiao.setVisibility(GONE);
      mLlMine.setVisibility(VISIBLE);
    }
  }

  /**
   * Logged in, it loads the head icon and nickname from the display login info, shows the bonus
   * label and hides the third-party login layout. Logged out, it shows the third-party layout, the
   * default image and the sign-in text. Both cases refresh the message and download dots and the
   * daily-task text. Any exception from the daily-task step is printed and skipped, and
   * updateNightView still runs last.
   */
  public void updateView() {
    if (isLogin()) {
      manager = AccountManager.getInstance(mContext);
      // Uses getDisplayLoginInfo here, while the avatar click and requestBonus use
      // getCurrentLoginInfo.
      LoginInfo curInfo = manager.getDisplayLoginInfo(mContext);
      AccountManager.getInstance(mContext).loadHeadIcon(
          mIvUsrImage, curInfo);
      mTvLoginTip.setText(curInfo.getNickname());
      mTvBouns.setVisibility(VISIBLE);
      if(!PreferenceUtils.getBoolean(mContext,"headtag", Boolean.valueOf(false))) {
        mIvHontImage.setVisibility(View.VISIBLE);
      }
      mLayoutThirdLogin.setVisibility(GONE);
    } else {
      mIvHontImage.setVisibility(View.GONE);
      mTvBouns.setVisibility(GONE);
      initThirdPartView();
      mIvUsrImage.setImageResource(R.drawable.mine_login);
      mTvLoginTip.setText("手机登录/注册");

    }

    updateMessagePoint();

    showHasOffLineContent();
    try {
      if (isLogin()){
        // Logged in, this page is handed to DailyTaskManager as listener; logged out,
        // updateDailyTaskView counts the unfinished tasks directly.
        DailyTaskManager.getInstance().setListener(mContext,this);
      }
      else {
        updateDailyTaskView();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    updateNightView();
  }

  /**
   * INVISIBLE rather than GONE keeps the dot's space in the layout, so the row does not shift when
   * the dot toggles.
   */
  private void showHasOffLineContent() {
    if (OffDownloadManager.getInstance().hasOffLineContent()) {
      mIvDownfinished.setVisibility(View.VISIBLE);
    } else {
      mIvDownfinished.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Writes "hasContent" false to the "eastnews_offline_download_setting" preferences; commit
   * writes it before returning, unlike apply.
   */
  private void saveHasOffLineContentState() {
    SharedPreferences sp = AppUtils.getAppContext()
        .getSharedPreferences("eastnews_offline_download_setting", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("hasContent", false);
    // 提交所有存入的数据
    editor.commit();
  }

  /**
   * Acts only when logged out, opening LoginActivity for result with request code 1 and the bottom
   * slide animation; when logged in the tip does nothing.
   */
  private View.OnClickListener loginTipClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!isLogin()) {
        ClickLog.report("215", "");
        Activity activity = (Activity) mContext;
        activity.startActivityForResult(new Intent(mContext, LoginActivity.class), 1);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
      }
    }
  };

  /**
   * Goes through the application context, so the answer does not depend on which activity hosts
   * the page.
   */
  private boolean isLogin() {
    return AccountManager.getInstance(mContext.getApplicationContext())
        .isOnLine();
  }

  /**
   * Logged in, it opens InviteFriendActivity; otherwise LoginActivity with "from" set to 3. The
   * integral row uses "from" 1.
   */
  protected void showShare() {
    if(isLogin()){
      Activity activity = (Activity) mContext;
      activity.startActivity(new Intent(mContext,InviteFriendActivity.class));
      activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }else{
      Activity activity = (Activity) mContext;
      Intent intent = new Intent(mContext, LoginActivity.class);
      intent.putExtra("from", 3);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
  }

  @Override public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
  }

  /**
   * Paired with onDetachedFromWindow, so a page created from XML observes downloads and
   * NotifyCenter only while attached.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    OffDownloadManager.getInstance().addListener(mDownloadChangeListener);
    NotifyCenter.getInstance().addObserver(this);
  }

  @Override protected void onDetachedFromWindow() {
    // Both registrations are removed before super, so no callback reaches this page after it is
    // detached.
    OffDownloadManager.getInstance().removeListener(mDownloadChangeListener);
    NotifyCenter.getInstance().deleteObserver(this);
    super.onDetachedFromWindow();
  }

  /**
   * Hides the task dot and sets the all-finished text first, then raises mIsLucklyBagPrompt and
   * swaps the sign-earn text and icon for the bag image.
   */
  @Override public void displeyLucklyBagPrompt() {
    hideDailyTaskPrompt();
    mIsLucklyBagPrompt = true;
    mTvSignEarn.setVisibility(View.GONE);
    icon_integral.setVisibility(View.GONE);
    mIvLucklyBagPrompt.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing unless the prompt is showing. It clears the flag before calling
   * updateDailyTaskView, because that method skips its work while the flag is set.
   */
  public void hidenLucklyBagPrompt() {
    if (mIsLucklyBagPrompt) {
      mIsLucklyBagPrompt = false;
      mTvSignEarn.setVisibility(View.VISIBLE);
      icon_integral.setVisibility(View.VISIBLE);
      mIvLucklyBagPrompt.setVisibility(View.GONE);
      updateDailyTaskView();
    }
  }

  /**
   * Counts the unfinished tasks. For example, a count of 3 formats un_finished_daily_prompt with
   * 3, hides icon_integral and marks the state as unfinished. A count of 0 shows icon_integral and
   * the all-finished text. The text colour is recomputed either way.
   */
  @Override public void updateDailyTaskView() {
    if (!mIsLucklyBagPrompt) {
      int count = DailyTaskManager.getInstance().countUnfinishedTaskList(mContext);
      if (count > 0) {
        mDailyTaskUnfinished = true;
        String prompt =
            String.format(mContext.getString(R.string.un_finished_daily_prompt), count);
        mTvSignEarn.setText(prompt);
        icon_integral.setVisibility(View.GONE);
      } else {
        mDailyTaskUnfinished = false;
        icon_integral.setVisibility(View.VISIBLE);
        hideDailyTaskPrompt();
      }
      updateSignEarnTextColor();
    }
  }

  private void updateSignEarnTextColor() {
    // Night and unfinished give dragdown_font_night; night and finished give
    // sub_catalog_detail_night; day and unfinished give main_red_day; day and finished give
    // sub_catalog_detail_day.
    int color = BaseApplication.isNightMode ? mDailyTaskUnfinished ? AppUtils.getColor(
        R.color.dragdown_font_night) : AppUtils.getColor(R.color.sub_catalog_detail_night)
        : mDailyTaskUnfinished ? AppUtils.getColor(R.color.main_red_day) : AppUtils.getColor(
            R.color.sub_catalog_detail_day);
    mTvSignEarn.setTextColor(color);
  }

  /**
   * Hides only the task dot and sets the all-finished string; it does not change
   * mDailyTaskUnfinished or the text colour.
   */
  public void hideDailyTaskPrompt() {
    mIvTaskPoint.setVisibility(GONE);
    mTvSignEarn.setText(R.string.all_finished_daily_prompt);
  }

  /**
   * Runs only when AppConfig.appTypeId is "DFTT" or "TTKB". On a new thread it adds one message
   * with id "bonus_" plus the current milliseconds and notify id 1. Only then does it set
   * "invite_push_points_reduce", so if creating or adding the message throws, the flag stays false
   * and the next onResume tries again.
   */
  private void pushPointsReduceNotice(){

    if(AppConfig.appTypeId.equals("DFTT")||AppConfig.appTypeId.equals("TTKB")) {
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  try {
                    String curTime = MessageInfo.formatTime(System.currentTimeMillis());
                    String defaultNewId = "bonus_" + System.currentTimeMillis();
                    int notifyId = 1;
                    MessageInfo item = MessageFactory.create(defaultNewId,
                            notifyId, "InviteFriendMessageInfo", AppUtils.getString(R.string.invite_push_points_reduce_title),
                            AppUtils.getString(R.string.invite_push_points_reduce_content), false, curTime, "", "", 0);
                    MessageManager.getInstance(mContext).addMessage(item);
                    PreferenceUtils.put(mContext.getApplicationContext(), "invite_push_points_reduce",
                            Boolean.valueOf(true));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
      ).start();
    }
  }


  /**
   * Builds the dialog on first use with outside-touch cancel turned off, then shows the same
   * instance on every later call.
   */
  private void showLoadingDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = WProgressDialogWithNoBg.createDialog(mContext);
      mProgressDialog.setCanceledOnTouchOutside(false);
    }
    mProgressDialog.show();
  }

  /**
   * Does nothing when the dialog was never created or is already hidden, so success and error
   * paths can both call it.
   */
  private void dismissLoadingDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }


  /**
   * When ApiUrls.featureEnabled is off, the whole third-party layout is hidden. When it is on, the
   * WeChat row follows WeChatHelper.isWeChatAvailable, the QQ row follows
   * WeChatHelper.isSsoLoginSupported, and the Sina row keeps its layout visibility.
   */
  private void initThirdPartView() {
    if (ApiUrls.featureEnabled) {
      mLayoutThirdLogin.setVisibility(VISIBLE);
      if (WeChatHelper.isWeChatAvailable()) {
        mLayoutWX.setVisibility(VISIBLE);
      } else {
        mLayoutWX.setVisibility(GONE);
      }
      if (WeChatHelper.isSsoLoginSupported((Activity) mContext)) {
        mLayoutQQ.setVisibility(VISIBLE);
      } else {
        mLayoutQQ.setVisibility(GONE);
      }
    }else{
      mLayoutThirdLogin.setVisibility(GONE);
    }
  }

  /**
   * Every callback dismisses the loading dialog that the third-party click handler showed before
   * calling login.
   */
  ThirdLoginListener thirdLoginCallBack = new ThirdLoginListener() {
    @Override
    public void onSuccess(LoginInfo userInfo) {
      AppUtils.showToast("登录成功");
      dismissLoadingDialog();
    }

    @Override
    public void onError(int thirdPartyType, int errorCode) {
      dismissLoadingDialog();
      // Error codes 2, 3 and 4 all show the account-bind message. Code -1 picks a failure text by
      // platform type, using the same 5, 4 and 3 that ThirdLoginClickListener passes for Sina,
      // WeChat and QQ; any other type shows an empty toast. Codes -3 and -2 have their own toasts,
      // and other codes show nothing.
      if (errorCode == 3 || errorCode == 4 || errorCode == 2) {
        AppUtils.showToast(getResources().getString(R.string.login_account_bind));
      } else if (errorCode == -1) {
        String text = "";
        switch (thirdPartyType) {
          case 5:
            text = "微博登录失败";
            break;
          case 4:
            text = "微信登录失败";
            break;
          case 3:
            text = "QQ登录失败";
            break;
        }
        AppUtils.showToast(text);
      } else if (errorCode == -3) {
        AppUtils.showToast("授权取消");
      } else if (errorCode == -2) {
        AppUtils.showToast("授权失败");
      }
    }
  };

  /**
   * Each outcome, whether success, any error overload or no network, must reset
   * bonusRequestIdle. Otherwise requestBonus() stays blocked for the life of this view.
   */
  class GetAllBonusDispose extends DialogResponseCallback {

    /**
     * requestBonus passes null as the loading dialog, so no dialog is tied to the bonus fetch.
     */
    public GetAllBonusDispose(Context context,
                              Dialog loadingDialog) {
      super(context, loadingDialog);
    }

    @Override
    public boolean OnSucess(Object object) {
      // A result that is not a LoginInfo leaves the label at the in-progress text set by
      // requestBonus, but the guard is still reset below.
      if (object instanceof LoginInfo) {
        LoginInfo curInfo = (LoginInfo) object;
        try {
          int bonus = curInfo.getBonus();
          // Concatenating with an empty string turns the int into label text; any exception while
          // reading it shows "--" in its place.
          mTvBouns.setText("" + bonus);
        }catch (Exception e){
          mTvBouns.setText("--");
          e.printStackTrace();
        }
      }
      bonusRequestIdle = true;
      return super.OnSucess();
    }

    @Override
    public boolean onError(int reason) {
      bonusRequestIdle = true;
      mTvBouns.setText("--");
      return super.onError(reason);
    }

    @Override
    public boolean onError(String msg) {
      bonusRequestIdle = true;
      mTvBouns.setText("--");
      return super.onError(msg);
    }

    @Override
    public boolean onError() {
      bonusRequestIdle = true;
      mTvBouns.setText("--");
      return super.onError();
    }

    @Override
    public boolean onNotWorkError() {
      bonusRequestIdle = true;
      mTvBouns.setText("--");
      return super.onNotWorkError();
    }
  }


	/**
	 * Does nothing for a logged-out user, so the bonus label keeps its text and the guard is left
	 * as it is.
	 */
	public void requestBonus() {
		if (AccountManager.getInstance(mContext).isOnLine() ) {
			// bonusRequestIdle works as an in-flight guard. It is cleared when a fetch is sent,
			// and every callback of GetAllBonusDispose sets it back to true. Calls made while a
			// fetch is pending are dropped, so at most one bonus request runs at a time.
			if(bonusRequestIdle) {
        BonusFetcher managerBonus =
            new BonusFetcher();
        managerBonus.fetchBonus(
            mContext,
            AccountManager.getInstance(mContext).getCurrentLoginInfo(
                mContext),
            new MainUserPage.GetAllBonusDispose(mContext, null));
        mTvBouns.setText("获取中...");
        // Cleared only after the request is handed to BonusFetcher. The next requestBonus() does
        // nothing until a success or error callback resets the flag.
        bonusRequestIdle = false;
      }
		}
	}

	private void updateMessagePoint(){
		// Per-account keys are the account's getAccid() followed by "_comment_key" or "_zan_key".
		// Logged-out users share the default keys. The notify click handler builds the same keys,
		// so both places must change together.
		String comment_key;//key:accid+"_comment_key"
		String zan_key;//key:accid+"_zan_key"
		if (AccountManager.getInstance(AppUtils.getAppContext())
				.isOnLine()) {
			comment_key = AccountManager.getInstance(
					AppUtils.getAppContext()).getAccid() + "_comment_key";
			zan_key = AccountManager.getInstance(
					AppUtils.getAppContext()).getAccid() + "_zan_key";
		} else {
			comment_key = "default_comment_key";
			zan_key = "default_zan_key";
		}

		// The dot stays hidden only when there are no unread messages and both stored flags are
		// false. For example, zero unread with the comment flag true still shows the dot.
		if(MessageManager.getInstance(mContext).getUnreadCount() <= 0 &&
				!PreferenceUtils.getBoolean(mContext, comment_key, Boolean.valueOf(false)) &&
				!PreferenceUtils.getBoolean(mContext, zan_key, Boolean.valueOf(false))){
			img_newMsg.setVisibility(View.INVISIBLE);
		}else{
			img_newMsg.setVisibility(View.VISIBLE);
		}
	}

  /**
   * Back while the loading dialog is showing dismisses it, clears the pending subscriptions
   * through SubscriptionManager and consumes the key; any other key, or back with no dialog
   * showing, goes to the superclass.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean onKeyUp  = false;
    if(keyCode == KeyEvent.KEYCODE_BACK){
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        SubscriptionManager.getInstance().clearSubscriptions();
        onKeyUp = true;
      }else{
        onKeyUp = super.onKeyUp(keyCode,event);
      }
    }else{
      onKeyUp = super.onKeyUp(keyCode,event);
    }
    return onKeyUp;
  }

  @Override
  public void update(Observable observable, Object o) {
   // The argument is cast to NotifyMsgEntity; code 152 refreshes the message dot and every other
   // code is ignored.
   int type = ((NotifyMsgEntity)o).getCode();
    if (type == 152) {
      updateMessagePoint();
    }
  }

  /**
   * Shared by the three third-party layouts and told apart by view id. Without a connection it
   * shows the network-error toast and starts nothing. Otherwise it shows the loading dialog before
   * calling login with type 4, 3 or 5, and thirdLoginCallBack dismisses the dialog.
   */
  private class ThirdLoginClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      if (NetworkUtils.isConnected(mContext)) {
        showLoadingDialog();
        switch (v.getId()) {
          case R.id.layout_wechat:
            ClickLog.report("212",null);
            ThirdLoginManager.getInstance().login((Activity) mContext, 4,
                true, thirdLoginCallBack);
            break;
          case R.id.layout_qq:
            ClickLog.report("214",null);
            ThirdLoginManager.getInstance().login((Activity) mContext, 3,
                true, thirdLoginCallBack);
            break;
          case R.id.layout_sina:
            ClickLog.report("213",null);
            ThirdLoginManager.getInstance().login((Activity) mContext, 5,
                true, thirdLoginCallBack);
            break;
        }
      }else{
        AppUtils.showToast(mContext.getResources().getString(R.string.load_network_error_no_refresh));
      }
    }
  }

}
