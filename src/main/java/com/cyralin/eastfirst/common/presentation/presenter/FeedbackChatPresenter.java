package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastfirst.common.domain.model.GetNewChatMessageResponse;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.SendChatMessageResponse;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.presentation.adapter.FeedbackChatAdapter;
import com.cyralin.eastfirst.common.view.FeedbackChatView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;
import com.cyralin.eastnews.R;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the feedback chat screen. It sends questions, loads a page of earlier messages,
 * and polls for follow-up replies on a Handler timer. Results are reported to the FeedbackChatView.
 */
public class FeedbackChatPresenter {
    Context context;
    private FeedbackChatView view;
    private FeedbackChatAdapter adapter;
    /**
     * The default is 10 s. The constructor replaces it with a preference value given in seconds,
     * multiplied by 1000.
     */
    private long roundTimeMs = 10 * 1000;
    private int retryCount;
    /**
     * The default is 4 * 60 * 60 = 14400. Polling stops once retryCount rounds of roundTimeMs
     * go past this many seconds.
     */
    private int maxTimeSec = 4 * 60 * 60;
    // Polls for new replies each round until the configured maximum is exceeded
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // retryCount is never reset in this class, so it keeps counting rounds across
                    // repeated startPolling calls.
                    retryCount++;
                    // No follow-up request is sent when the limit is passed, so nothing schedules
                    // message 0 again and the polling chain ends here.
                    if (retryCount * roundTimeMs > maxTimeSec * 1000L) {
                        if (context != null) {
                            MToast.makeText(context, context.getString(R.string.error_request_too_much), 1000).show();
                        }
                    } else {
                        // The next round is scheduled by pollCallback, not here. Each round
                        // therefore starts roundTimeMs after the previous response or failure,
                        // rather than at a fixed rate.
                        sendFollowUp();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Held only while the response body is read in the fetch and poll callbacks. It is released
     * before the view is called.
     */
    private Lock lock = new ReentrantLock();

    public FeedbackChatPresenter(Context context, FeedbackChatView view, FeedbackChatAdapter adapter) {
        this.context = context;
        this.view = view;
        this.adapter = adapter;
        // The preference is in seconds. With the default of 10, roundTimeMs becomes 10 * 1000 =
        // 10000 ms.
        roundTimeMs = PreferenceUtils.getInt(AppUtils.getContext(), "feedback_get_round_time", 10) * 1000;
        maxTimeSec = PreferenceUtils.getInt(AppUtils.getContext(), "feedback_get_time_max", 4 * 60 * 60);
    }

    /**
     * Anchor for fetchNewMessages. Returns "" when there is no adapter or the list is empty.
     * Unlike getLastCol, a null col on the first message is returned as null.
     */
    private String getFirstCol() {
        String col = "";
        if (adapter != null) {
            List<ChatMessage> list = adapter.getMessages();
            if (list != null && list.size() > 0) {
                col = list.get(0).getCol();
            }
        }
        return col;
    }

    /**
     * Anchor for sendFollowUp, taken from the last message. A missing list, an empty list and a
     * null col all give "".
     */
    private String getLastCol() {
        String col = "";
        if (adapter != null) {
            List<ChatMessage> list = adapter.getMessages();
            if (list != null && list.size() > 0) {
                col = list.get(list.size() - 1).getCol();
                if (col == null) {
                    col = "";
                }
            }
        }
        return col;
    }

    /**
     * Posts a question. accId stays null when the account is offline. The nickname falls back to
     * the default feedback name when offline or when the login has no nickname. The outcome
     * arrives in sendCallback.
     */
    public void sendQuestion(String question, String type) {
        String url = ApiUrls.subQuestionUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String accId = null;
        if (accountManager.isOnLine()) {
            accId = accountManager.getAccid();
        }
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
        String nickname = "";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            LoginInfo currentLoginInfo = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
            if (currentLoginInfo != null && !TextUtils.isEmpty(currentLoginInfo.getNickname())) {
                nickname = loginInfo.getNickname();
            } else {
                nickname = AppUtils.getString(R.string.feedback_default_name);
            }
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        FavoritesHolder.getInstance().fetchKeyFromNetwork();
        String udid = DeviceUtils.getDeviceId(App.getInstance().getConfigManager());
        String cna = BaseApplication.channelName;
        String appKey = AppConfig.appKey;
        String appSecret = AppConfig.appSecret;
        String qid = BaseApplication.qidInfo;
        String appId = AppConfig.appId;
        String phoneType = DeviceUtils.getDeviceModel(AppUtils.getContext());
        String SystemVersion = "Android" + DeviceUtils.getSystemVersion();
        String partnerId = AppConfig.partnerId;
        String imei = DeviceUtils.getImei(AppUtils.getContext());
        String ext = null;
        Call<SendChatMessageResponse> call = apiService.sendChatMessage(url, accId, appKey, appSecret, udid, qid, appId, phoneType, SystemVersion, partnerId, imei, question, cna, ext, type, nickname, NetworkUtils.getNetworkType());
        call.enqueue(sendCallback);
        Log.e("mwalker", "question = " + question);
    }

    /**
     * Requests a page of messages anchored at the first message in the adapter. The result is
     * delivered through fetchCallback.
     */
    public void fetchNewMessages() {
        String url = ApiUrls.getAnswerNewUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String accId = null;
        if (accountManager.isOnLine()) {
            accId = accountManager.getAccid();
        }
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
        String nickname = "";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            LoginInfo currentLoginInfo = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
            if (currentLoginInfo != null && !TextUtils.isEmpty(currentLoginInfo.getNickname())) {
                nickname = loginInfo.getNickname();
            } else {
                nickname = AppUtils.getString(R.string.feedback_default_name);
            }
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        FavoritesHolder.getInstance().fetchKeyFromNetwork();
        String udid = DeviceUtils.getDeviceId(App.getInstance().getConfigManager());
        String cna = BaseApplication.channelName;
        String s_col = getFirstCol();
        // Page size, sent as a string parameter.
        String num = "10";
        String ftype = null;
        String appKey = AppConfig.appKey;
        String appSecret = AppConfig.appSecret;
        String qid = BaseApplication.qidInfo;
        String appId = AppConfig.appId;
        String phoneType = DeviceUtils.getDeviceModel(AppUtils.getContext());
        String SystemVersion = "Android" + DeviceUtils.getSystemVersion();
        String partnerId = AppConfig.partnerId;
        String imei = DeviceUtils.getImei(AppUtils.getContext());
        Call<GetNewChatMessageResponse> call = apiService.fetchNewChatMessages(url, s_col, num, accId, appKey, appSecret, udid, qid, appId, phoneType, SystemVersion, partnerId, imei, cna, ftype, nickname, NetworkUtils.getNetworkType());
        call.enqueue(fetchCallback);
    }

    /**
     * One polling round. It asks for messages after the last known col. pollCallback schedules the
     * next round whether the request succeeds or fails.
     */
    public void sendFollowUp() {
        String url = ApiUrls.getAnswerUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String accId = null;
        if (accountManager.isOnLine()) {
            accId = accountManager.getAccid();
        }
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
        String nickname = "";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            LoginInfo currentLoginInfo = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
            if (currentLoginInfo != null && !TextUtils.isEmpty(currentLoginInfo.getNickname())) {
                nickname = loginInfo.getNickname();
            } else {
                nickname = AppUtils.getString(R.string.feedback_default_name);
            }
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        FavoritesHolder.getInstance().fetchKeyFromNetwork();
        String udid = DeviceUtils.getDeviceId(App.getInstance().getConfigManager());
        String cna = BaseApplication.channelName;
        String s_col = getLastCol();
        String appKey = AppConfig.appKey;
        String appSecret = AppConfig.appSecret;
        String qid = BaseApplication.qidInfo;
        String appId = AppConfig.appId;
        String phoneType = DeviceUtils.getDeviceModel(AppUtils.getContext());
        String SystemVersion = "Android" + DeviceUtils.getSystemVersion();
        String partnerId = AppConfig.partnerId;
        String imei = DeviceUtils.getImei(AppUtils.getContext());
        String ext = null;
        Call<GetNewChatMessageResponse> call = apiService.pollChatMessages(url, accId, appKey, appSecret, udid, qid, appId, phoneType, SystemVersion, partnerId, imei, s_col, cna, ext, nickname, NetworkUtils.getNetworkType());
        call.enqueue(pollCallback);
    }

    /**
     * Removing any pending round first means repeated calls never leave two rounds queued. The
     * first round runs after roundTimeMs, not immediately.
     */
    public void startPolling() {
        pollHandler.removeMessages(0);
        pollHandler.sendEmptyMessageDelayed(0, roundTimeMs);
    }

    /**
     * After this call pollHandler is null. A follow-up response still in flight then throws inside
     * pollCallback's try block and is caught, so polling does not restart. startPolling must not
     * be called after stopPolling.
     */
    public void stopPolling() {
        pollHandler.removeMessages(0);
        pollHandler = null;
    }

    /**
     * Any non-null body counts as success. The body's content is not inspected.
     */
    private Callback<SendChatMessageResponse> sendCallback = new Callback<SendChatMessageResponse>() {
        @Override
        public void onResponse(Call<SendChatMessageResponse> call, Response<SendChatMessageResponse> response) {
            try {
                SendChatMessageResponse re = response.body();
                if (re != null) {
                    view.onSendResult(true);
                } else {
                    view.onSendResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<SendChatMessageResponse> call, Throwable t) {
            try {
                view.onSendResult(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A missing body or empty data is passed on as a null list but still flagged true. Only a
     * transport failure reports false.
     */
    private Callback<GetNewChatMessageResponse> fetchCallback = new Callback<GetNewChatMessageResponse>() {
        @Override
        public void onResponse(Call<GetNewChatMessageResponse> call, Response<GetNewChatMessageResponse> response) {
            try {
                lock.lock();
                GetNewChatMessageResponse re = response.body();
                List<ChatMessage> list = null;
                if (re != null && re.getData() != null && re.getData().size() > 0) {
                    list = re.getData();
                }
                lock.unlock();
                view.onMessagesLoaded(list, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<GetNewChatMessageResponse> call, Throwable t) {
            try {
                view.onMessagesLoaded(null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An empty data list is normalised to null before reaching the view. Both outcomes reschedule
     * the next round, so network errors do not end polling; only the round limit does.
     */
    private Callback<GetNewChatMessageResponse> pollCallback = new Callback<GetNewChatMessageResponse>() {
        @Override
        public void onResponse(Call<GetNewChatMessageResponse> call, Response<GetNewChatMessageResponse> response) {
            try {
                lock.lock();
                GetNewChatMessageResponse re = response.body();
                List<ChatMessage> list = null;
                if (re != null) {
                    list = re.getData();
                    if (list == null || list.size() <= 0) {
                        list = null;
                    }
                }
                lock.unlock();
                view.onNewMessages(list);
                // Clearing first keeps a startPolling call made during the request from leaving a
                // second round pending.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, roundTimeMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<GetNewChatMessageResponse> call, Throwable t) {
            try {
                view.onNewMessages(null);
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, roundTimeMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
