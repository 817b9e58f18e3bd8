/*
 * Keeps the app's single in-memory account record, loads it from the cache when the singleton is
 * built, and writes it back through saveAccountInfo after changes. The record maps platform
 * numbers to login entries, and the entry for the current platform decides whether the user counts
 * as online, which accid is exposed and what the anchor data falls back to. Older cached record
 * types are converted into the current shape on load and then saved again. Each save posts a
 * statistic and notifies observers with a mark number. A blacklist callback logs the user out when
 * the server answers with a false status.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.AccountPollingBlackListModel;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号管理类：    包括管理账号、退出、登录等操作统一入口
 */

public class AccountManager {

    private static AccountManager instance;
    private Context appContext;
    private AccountInfo accountInfo;
    /**
     * Set only when the cache held the legacy record type; getCurrentLoginInfo reads it whenever
     * accountInfo is null.
     */
    private com.oa.eastfirst.domain.AccountInfo oldAccountInfo;
    private AccountPollingBlackListModel pollingBlackListModel;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Returns -1 when no account is loaded; otherwise returns the key that picks the current login
     * entry from the account map.
     */
    public int getCurPlatform() {
        return accountInfo != null ? accountInfo.getCurPlatform() : -1;
    }

    public String getEncryptedAccid() {
        return NumberUtils.encrypt(getAccid());
    }

    /**
     * Loading runs on whichever thread first calls getInstance, before the blacklist model exists.
     */
    private AccountManager(Context context) {
        appContext = context.getApplicationContext();
        loadAccountInfo(appContext);
        pollingBlackListModel = new AccountPollingBlackListModel();
    }

    /**
     * 从本地读取新账户信息数据,若读取不到就从老数据中加载,老数据找不到那就没办法了
     **/
    private synchronized void loadAccountInfo(Context context) {
        // The cached object can be one of three classes, and each branch below turns it into
        // accountInfo; if nothing is cached, accountInfo stays null and the user reads as offline.
        Object userObj = CacheWriter.read(context, "type_open_app", "data", "user");
        if (userObj != null) {

            StatisticsReporter.postStatistics("READ_ACCOUNT_INFO", "success", "");
            //启动时可能LoginInfo对象以前的兼容版本
            if (userObj instanceof LoginInfo) {
                // A bare LoginInfo is wrapped in a new record under platform 1, marked online with
                // auto login, and saved with mark 10.
                LoginInfo loginInfo = (LoginInfo) userObj;
                loginInfo.setPlatform(1);
                loginInfo.setBinding(true);
                accountInfo = new AccountInfo();
                // With an empty accid the method returns early, leaving an empty record in memory
                // that is not written back.
                if (TextUtils.isEmpty(loginInfo.getAccid())) {
                    return;
                }
                accountInfo.setAccid(loginInfo.getAccid());
                accountInfo.setOnLine(true);
                accountInfo.setNeedAutoLogin(true);
                accountInfo.setCurPlatform(1);
                accountInfo.putLoginInfo(loginInfo);
                saveAccountInfo(context, accountInfo, 10);

            } else if (userObj instanceof AccountInfo) {
                // Current format is used as is; ensureAnchorInfo then fills in a missing anchor
                // user.
                accountInfo = (AccountInfo) userObj;
                ensureAnchorInfo();
            } else if (userObj instanceof com.oa.eastfirst.domain.AccountInfo) {
                // Must be assigned before conversion: while accountInfo is still null,
                // convertOldAccountInfo finds the current login through getCurrentLoginInfo, which
                // builds it from this legacy record.
                oldAccountInfo = (com.oa.eastfirst.domain.AccountInfo) userObj;
                convertOldAccountInfo(userObj);
                // The cached user entry is removed before any save; if conversion produced no
                // record, none is written back and only oldAccountInfo stays in memory.
                CacheWriter.remove(context, "data", "user");

                if (accountInfo != null) {
                    saveAccountInfo(context, accountInfo, 3);
                }
            }
        }
        StatisticsReporter.postStatistics("READ_ACCOUNT_INFO", "fail", "");
    }

    /**
     * 确保AccountInfo的数据完整性
     */
    private synchronized void ensureAnchorInfo() {
        // Builds an anchor user from the current login's accid and account name only when the
        // anchor has no user yet. It writes the record straight to the cache, without the
        // statistic or observer notification that saveAccountInfo sends. Nothing changes when
        // there is no current login.
        LoginInfo loginInfo = getCurrentLoginInfo(AppUtils.getAppContext());
        if (loginInfo != null) {
            LiveCenterInfo anchorInfo = accountInfo.getAnchorInfo();
            if (anchorInfo == null) {
                anchorInfo = new LiveCenterInfo();
            }
            if (anchorInfo.getUserinfo() == null) {
                LiveUserInfo userInfo = new LiveUserInfo();
                userInfo.setAccid(loginInfo.getAccid());
                userInfo.setAccountname(loginInfo.getAccount());
                anchorInfo.setUserinfo(userInfo);
                accountInfo.setAnchorInfo(anchorInfo);

                CacheWriter.write(AppUtils.getAppContext(), "data", "user", accountInfo);
            }
        }
    }

    /**
     * accountInfo is rebuilt only when a current login can be derived from the legacy record;
     * otherwise it stays null.
     */
    private void convertOldAccountInfo(Object obj) {
        com.oa.eastfirst.domain.AccountInfo oldAccountInfo = (com.oa.eastfirst.domain.AccountInfo) obj;
        if (oldAccountInfo != null) {
            LoginInfo loginInfo = getCurrentLoginInfo(appContext);
            if (loginInfo != null) {
                accountInfo = new AccountInfo();
                accountInfo.setAccid(oldAccountInfo.getAccid());
                accountInfo.setOnLine(true);
                accountInfo.setNeedAutoLogin(true);
                accountInfo.setCurPlatform(oldAccountInfo.getCurPlatform());

                loginInfo.setPlatform(oldAccountInfo.getCurPlatform());
                loginInfo.setBinding(true);
                accountInfo.putLoginInfo(loginInfo);
                // Overrides the true set above, so the legacy online state is the one that sticks.
                accountInfo.setOnLine(oldAccountInfo.isOnLine());

                Map<Integer, LoginInfo> accountMap = new HashMap<>();
                if (oldAccountInfo.getAccountMap() != null) {

                    Set<Map.Entry<Integer, com.oa.eastfirst.domain.LoginInfo>> entrys = oldAccountInfo.getAccountMap().entrySet();
                    for (Map.Entry<Integer, com.oa.eastfirst.domain.LoginInfo> entry : entrys) {
                        com.oa.eastfirst.domain.LoginInfo oldLoginInfo = entry.getValue();
                        // Each legacy entry is copied field by field into a new LoginInfo under
                        // its old key.
                        LoginInfo tempLogininfo = new LoginInfo(oldLoginInfo.getMsg(),
                                oldLoginInfo.getAccount(),
                                oldLoginInfo.getNickname(),
                                oldLoginInfo.getPassword(),
                                oldLoginInfo.isRemPwd(),
                                oldLoginInfo.getSex(),
                                oldLoginInfo.getEmail(),
                                oldLoginInfo.getFigureurl(),
                                oldLoginInfo.getStat(),
                                oldLoginInfo.getAccid(),
                                oldLoginInfo.getPlatform(),
                                oldLoginInfo.getToken(),
                                oldLoginInfo.getRegDate(),
                                oldLoginInfo.getBirthday(),
                                oldLoginInfo.getBonus());

                        // The copied bonus is then replaced with the current login's bonus, so
                        // every copied entry ends up with that same value.
                        tempLogininfo.setBonus(loginInfo.getBonus());
                        accountMap.put(entry.getKey(), tempLogininfo);
                    }
                }
                accountInfo.setAccountMap(accountMap);
            }
        }
    }


    /**
     * Creates the instance on first call without locking; only the first caller's context is used,
     * reduced to the application context.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 获取用户指定的登记信息
     **/
    public LoginInfo getLoginInfo(int platform) {
        return accountInfo == null ? null : accountInfo.getAccountMap().get(platform);
    }

    /**
     * 用户获取用户直播间信息
     */
    public LiveCenterInfo getAnchorInfo() {
        return accountInfo == null ? null : accountInfo.getAnchorInfo();
    }

    /**
     * 保存用户直播间信息
     */
    public synchronized void setAnchorInfo(LiveCenterInfo anchorInfo) {
        // Ignored unless both an account and an anchor with a user exist. A blank account name or
        // accid on that user is filled from the current login. The record is then cached directly,
        // with no observer notification.
        if (null != accountInfo && anchorInfo != null) {
            LiveUserInfo userInfo = anchorInfo.getUserinfo();
            if (userInfo != null) {
                LoginInfo loginInfo = getCurrentLoginInfo(AppUtils.getAppContext());
                if (loginInfo != null && TextUtils.isEmpty(userInfo.getAccountname())) {
                    userInfo.setAccountname(loginInfo.getAccount());
                }
                if (loginInfo != null && TextUtils.isEmpty(userInfo.getAccid())) {
                    userInfo.setAccid(loginInfo.getAccid());
                }
                accountInfo.setAnchorInfo(anchorInfo);
                CacheWriter.write(AppUtils.getAppContext(), "data", "user", accountInfo);
            }
        }
    }


    /**
     * 保存账户信息
     */
    public synchronized void saveAccountInfo(Context context, AccountInfo info, int mark) {

        // Outside debug builds, entries under platforms 4, 5 and 3 are dropped before saving, so
        // release builds write none of them through this method.
        if (!ApiUrls.isDebug) {
            Map<Integer, LoginInfo> accountMap = info.getAccountMap();
            if (accountMap.containsKey(4)) {
                accountMap.remove(4);
            }
            if (accountMap.containsKey(5)) {
                accountMap.remove(5);
            }
            if (accountMap.containsKey(3)) {
                accountMap.remove(3);
            }
        }

        // info must become the live record first, because getCurrentLoginInfo and the anchor check
        // below read the field, not the parameter.
        setAccountInfo(info);

        //确保CENTERINFO的数据完整性
        LoginInfo loginInfo = getCurrentLoginInfo(AppUtils.getAppContext());
        // Does the same anchor fill-in as ensureAnchorInfo, but the change is persisted by the
        // write below.
        if (loginInfo != null) {
            LiveCenterInfo anchorInfo = accountInfo.getAnchorInfo();
            if (anchorInfo == null) {
                anchorInfo = new LiveCenterInfo();
            }
            if (anchorInfo.getUserinfo() == null) {
                LiveUserInfo userInfo = new LiveUserInfo();
                userInfo.setAccid(loginInfo.getAccid());
                userInfo.setAccountname(loginInfo.getAccount());
                anchorInfo.setUserinfo(userInfo);
                accountInfo.setAnchorInfo(anchorInfo);
            }
        }

        // Whatever CacheWriter.write returns becomes the statistic's value; observers are notified
        // afterwards either way.
        StatisticsReporter.postStatistics("SAVE_ACCOUNT_INFO", String.valueOf(CacheWriter.write(context, "data", "user", info)), "");

        Logger.info("initAccountInfo saveAccountInfo:" + mark);
        // Observers get the mark as passed: 2 from logout, 9 from removeLoginInfo, -1 from
        // setNeedAutoLogin, and 10 or 3 from loading.
        NotifyCenter.getInstance().notifyObservers(mark);
    }


    public String getAccid() {
        // Null whenever isOnLine is false, including when a record exists but has no entry for its
        // current platform.
        return isOnLine() ? accountInfo.getAccid() : null;
    }

    /**
     * 当前登录的令牌（快捷登录时服务器下发的自动登录令牌）
     */
    public String getAccountToken() {
        LoginInfo loginInfo = getCurrentLoginInfo(appContext);
        return loginInfo == null ? null : loginInfo.getQuickToken();
    }


    public boolean isNeedAutoLogin() {
        return accountInfo == null ? false : accountInfo.isNeedAutoLogin();
    }


    public void setNeedAutoLogin(boolean needAutoLogin) {

        // Precondition: an account must be loaded, since accountInfo is dereferenced directly.
        accountInfo.setNeedAutoLogin(needAutoLogin);
        saveAccountInfo(appContext, accountInfo, -1);
    }

    /**
     * 增加用户信息
     */
    public void saveLoginInfo(Context context, LoginInfo loginInfo, int mark) {

        // Creates a record if none exists. Only marks 1 and 0 also switch the current platform to
        // the login's platform; other marks just add the entry.
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        accountInfo.putLoginInfo(loginInfo);

        if (mark == 1 || mark == 0) {
            accountInfo.setCurPlatform(loginInfo.getPlatform());
        }

        saveAccountInfo(context, accountInfo, mark);
    }

    public void removeLoginInfo(Context context, int platform) {
        // Precondition: an account must be loaded.
        accountInfo.removeLoginInfo(platform);

        saveAccountInfo(context, accountInfo, 9);

    }

    public void setAccountInfo(AccountInfo info) {
        this.accountInfo = info;
    }

    public boolean isOnLine() {
        // Needs both a current-platform entry and the stored online flag; a record flagged online
        // but missing that entry reads as offline.
        if (accountInfo == null || getCurrentLoginInfo(appContext) == null) {
            return false;
        }
        return accountInfo.isOnLine();
    }


    public boolean hasAccount() {
        // Stays true after logout, which only clears the online flag and keeps the accid.
        return accountInfo != null && accountInfo.getAccid() != null ? true : false;
    }


    public void logout(Context context) {
        // Mark 13 also turns auto login off.
        logout(context, 13);
    }

    /**
     * 注销
     */
    public void logout(Context context, int mark) {

        if (null == accountInfo) {
            return;
        }

        if (mark == 13) {
            accountInfo.setNeedAutoLogin(false);
        }

        // The record stays in memory and in the cache with online set to false. It is always saved
        // with mark 2, whatever mark the caller passed.
        PreferenceUtils.put(context, "userRank", "");
        StatisticsReporter.postStatistics("LOGINE_OUT", "success", "loginOut");
        accountInfo.setOnLine(false);
        saveAccountInfo(context, accountInfo, 2);
        onLogoutCleanup();
    }

    /**
     * 获取用于展示的登录信息
     */
    public LoginInfo getDisplayLoginInfo(Context context) {
        if (accountInfo == null) {
            return null;
        }

        int curPlatform = accountInfo.getCurPlatform();
        // Returns null unless a current login exists, even when other entries are stored.
        LoginInfo displayLogin = getCurrentLoginInfo(context);
        if (displayLogin == null) {
            return null;
        }

        Map<Integer, LoginInfo> accountMap = accountInfo.getAccountMap();
        // An entry under platform 4 is returned outright, whatever the current platform is.
        if (accountMap.containsKey(4)) {
            displayLogin = accountMap.get(4);
            return displayLogin;
        } else {
            // With current platform 1, any entry from another platform replaces the platform-1
            // login. Among several such entries, the one whose regDate sorts greater as a string
            // is kept. Any other current platform returns its own entry unchanged.
            if (curPlatform == 1) {
                Set<Map.Entry<Integer, LoginInfo>> entries = accountMap.entrySet();

                for (Map.Entry<Integer, LoginInfo> entry : entries) {
                    LoginInfo info = entry.getValue();
                    if (info.getPlatform() != 1) {
                        if (displayLogin.getPlatform() == 1) {
                            displayLogin = info;
                        } else {
                            String regDate = displayLogin.getRegDate();
                            String regDate2 = info.getRegDate();
                            if (regDate2.compareTo(regDate) > 0) {
                                displayLogin = info;
                            }
                        }
                    }
                }

                // Only a platform-1 login reaches here: its avatar URL is chosen by sex (1, 2 or
                // other), and an account equal to the nickname is masked.
                if (displayLogin.getPlatform() == 1) {
                    int sex = displayLogin.getSex();
                    if (sex == 1) {
                        displayLogin.setFigureurl("http://images.newsapp.example/ttapp/boy.png");
                    } else if (sex == 2) {
                        displayLogin.setFigureurl("http://images.newsapp.example/ttapp/girl.png");
                    } else {
                        displayLogin.setFigureurl("http://images.newsapp.example/ttapp/default.png");
                    }

                    String nickName = displayLogin.getNickname();
                    String account = displayLogin.getAccount();
                    if (!TextUtils.isEmpty(account)) {
                        if (account.equals(nickName)) {
                            String source = displayLogin.getAccount();
                            // Keeps characters 0–2 and 7–10, so "12345678901" becomes
                            // "123****8901"; the account must be at least 11 characters long.
                            String replace = source.substring(0, 3) + "****" + source.substring(7, 11);
                            displayLogin.setNickname(replace);
                        }
                    }
                }
            } else {
                return displayLogin;
            }
        }

        return displayLogin;
    }


    public void loadHeadIcon(ImageView imageView, LoginInfo loginInfo) {
        String figureurl = loginInfo.getFigureurl();
        // Outside debug builds the URL is blanked, so a local drawable is shown. Non-1 platforms
        // get headicon_default; platform 1 gets headico_boy, headico_girl or headicon_default for
        // sex 1, 2 or other.
        figureurl = ApiUrls.isDebug ? figureurl : "";
        if (TextUtils.isEmpty(figureurl)) {
            if (loginInfo.getPlatform() != 1) {
                imageView.setImageResource(R.drawable.headicon_default);
            } else {
                int sex = loginInfo.getSex();
                imageView.setImageResource(sex == 1 ? R.drawable.headico_boy : (sex == 2 ? R.drawable.headico_girl : R.drawable.headicon_default));
            }
        } else {
            ImageLoader.loadThumbnailWithPlaceholder(
                    appContext, imageView, figureurl,
                    R.drawable.headicon_default);
        }
    }

    public LoginInfo getCurrentLoginInfo(Context context) {
        // With a current record, this returns its map entry for the current platform, or null when
        // that entry is absent.
        if (accountInfo != null) {
            int platform = accountInfo.getCurPlatform();
            return accountInfo.getAccountMap().get(platform);
        } else if (oldAccountInfo != null) {
            int platform = oldAccountInfo.getCurPlatform();
            com.oa.eastfirst.domain.LoginInfo loginInfo = oldAccountInfo.getAccountMap().get(platform);
            // Legacy fallback: a new LoginInfo copy is built on every call, and only when the
            // legacy entry has a non-null nickname.
            if (loginInfo != null && loginInfo.getNickname() != null) {
                LoginInfo newloginInfo = new LoginInfo(oldAccountInfo.getAccountMap().get(platform).getMsg(),
                        oldAccountInfo.getAccountMap().get(platform).getAccount(),
                        oldAccountInfo.getAccountMap().get(platform).getNickname(),
                        oldAccountInfo.getAccountMap().get(platform).getPassword(),
                        oldAccountInfo.getAccountMap().get(platform).isRemPwd(),
                        oldAccountInfo.getAccountMap().get(platform).getSex(),
                        oldAccountInfo.getAccountMap().get(platform).getEmail(),
                        oldAccountInfo.getAccountMap().get(platform).getFigureurl(),
                        oldAccountInfo.getAccountMap().get(platform).getStat(),
                        oldAccountInfo.getAccountMap().get(platform).getAccid(),
                        oldAccountInfo.getAccountMap().get(platform).getPlatform(),
                        oldAccountInfo.getAccountMap().get(platform).getToken(),
                        oldAccountInfo.getAccountMap().get(platform).getRegDate(),
                        oldAccountInfo.getAccountMap().get(platform).getBirthday(),
                        oldAccountInfo.getAccountMap().get(platform).getBonus());
                return newloginInfo;
            }
        }
        return null;
    }


    public Map<Integer, LoginInfo> getAccountMap(Context context) {
        return accountInfo == null ? null : accountInfo.getAccountMap();
    }

    /**
     * 在服务器上验证是否已拉黑
     */
    public void startPolling() {
        // Sends one blacklist query for getAccid(), which is null when offline; blackListCallback
        // handles the answer.
        pollingBlackListModel.pollingBlackList(getAccid(), blackListCallback);
    }

    /**
     * 退出清理工作
     */
    private void onLogoutCleanup() {
    }

    /**
     * 定时拉黑回掉
     */
    private Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            // Runs the same query as startPolling.
            pollingBlackListModel.pollingBlackList(getAccid(), blackListCallback);
        }
    };

    /**
     * 黑名单查询回调，被拉黑时注销
     */
    private Callback<SimpleHttpResposeEntity> blackListCallback = new Callback<SimpleHttpResposeEntity>() {
        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
            if (response != null) {
                SimpleHttpResposeEntity body = response.body();
                // A body with a false status triggers logout with mark 13, which also turns auto
                // login off. A null body, a true status or a failed call change nothing.
                if (body != null && !body.isStatus()) {
                    logout(appContext, 13);
                }
            }
        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {

        }
    };
}
