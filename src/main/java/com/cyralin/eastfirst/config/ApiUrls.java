/*
 * Central table of server endpoint strings, a few key names and runtime switches. Most URL fields
 * join a scheme, a host field read from AppConfig and a fixed path when the class first
 * initializes, so each captures that host once and does not follow later AppConfig changes. Fields
 * containing %s are templates for String.format, e.g. formatting userReviewsUrl with "7" gives
 * ".../comment/api/v4/7/userreviews". Some already carry a query string, such as hotWordsUrl with
 * "?type=now", so any extra parameter must start with "&". Fields without final may be reassigned
 * by other code at runtime; final ones stay fixed for the process.
 */
package com.cyralin.eastfirst.config;

public class ApiUrls {

    /**
     * Holds a key name rather than an address, so unlike the URL fields below it does not depend
     * on any AppConfig host.
     */
    public static String notifyUrlKey = "notify_url";

    /**
     * These three switches start false and, as non-final statics, hold whatever value other code
     * last assigned for the life of the process; nothing in this class sets them.
     */
    public static boolean brandFeatureEnabled = false;
    public static boolean brandExtraEnabled = false;
    public static boolean flagThree = false;
    //动态获取主列表列表
    public static String pjsonUrl = "http://" + AppConfig.newsHost + "/pjson";

    //动态获取新闻池列表
    public static String newsPoolUrl = "http://" + AppConfig.newsPoolHost + "/newspool";

    //动态获取离线列表
    public static String offlineUrl = "http://" + AppConfig.newsPoolHost + "/offline";

    //动态获取分栏列表
    public static String columns02Url = "http://" + AppConfig.columnsHost + "/columns02";

    //获取key的相关信息
    public static String getKeyUrl = "http://" + AppConfig.keyHost + "/getkey/key";

    //排行榜
    public static String newsRankRealtimeUrl = "http://" + AppConfig.newsHost + "/newsranklist/realtime";

    /**
     * The three ranking lists share newsHost and differ only in the last path segment: realtime,
     * sevendays or thirtydays.
     */
    public static String newsRankSevenDaysUrl = "http://" + AppConfig.newsHost + "/newsranklist/sevendays";

    public static String newsRankThirtyDaysUrl = "http://" + AppConfig.newsHost + "/newsranklist/thirtydays";

    //极光推送消息状态反馈
    public static String jpushStatusUrl = "http://" + AppConfig.pushStatusHost + "/jpush/status";

    //top新闻列表
    public static String pjsonTopUrl = "http://" + AppConfig.newsHost + "/pjson/top";

    //全文本的相似度检索
    public static String fenciSimilarUrl = "http://" + AppConfig.pushStatusHost + "/fenci/similar";

    /**
     * For this and the next endpoint the android platform is part of the path itself, unlike
     * sendMsgConfigUrl, which passes it as a query parameter.
     */
    public static String startTtggUrl = "http://" + AppConfig.apiHost + "/startttgg/android";

    public static String secondTtggUrl = "http://" + AppConfig.apiHost + "/secondttgg/android";

    //意见反馈提交
    public static String feedbackSuggestUrl = "http://" + AppConfig.apiHost + "/feedback/suggest";
    //注册激活给用户发信息
    public static String sendMsgRegActiveUrl = "http://" + AppConfig.apiHost + "/sendmsg/reg_active";
    //排行榜
    public static String topListUrl = "http://" + AppConfig.apiHost + "/toplistv2";
    //我的排名
    public static String topListSelfUrl = "http://" + AppConfig.apiHost + "/toplistv2/self";
    //消息配置
    public static String sendMsgConfigUrl = "http://" + AppConfig.apiHost + "/sendmsg/config?plantform=android";
    //个人填邀请码
    public static String typeInvitationCodeUrl = "http://" + AppConfig.apiHost + "/invitation/type_invitation_code";
    //判断邀请是否能够进行
    public static String canTypeCodeUrl = "http://" + AppConfig.apiHost + "/invitation/can_type_code";
    //看新闻任务
    public static String taskReadNewsUrl = "http://" + AppConfig.apiHost + "/taskfinish/read_news";
    //反馈任务
    public static String taskFirstFeedbackUrl = "http://" + AppConfig.apiHost + "/taskfinish/first_feedback";
    //绑定任务
    public static String taskBindUrl = "http://" + AppConfig.apiHost + "/taskfinish/bind_the";

    //签到任务
    public static String signUrl = "http://" + AppConfig.apiHost + "/sign";


    //天气页面url
    public static String weatherPageUrl = "http://forecast.example/toutiao/%s.html";


    //统计启动
    public static String statOnlineUrl = "http://" + AppConfig.statisticsHost + "/appstatistics/online";

    //统计安装
    public static String statInstallUrl = "http://" + AppConfig.statisticsHost + "/appstatistics/install";
    //统计点击
    public static String statClickUrl = "http://" + AppConfig.statisticsHost + "/appstatistics/click";
    //统计分享
    public static String statShareUrl = "http://" + AppConfig.statisticsHost + "/appstatistics/share";
    //统计小米推送
    public static String statMipushUrl = "http://" + AppConfig.statisticsHost + "/appstatistics/mipush";

    //全网搜索
    public static String appSearchUrl = "http://" + AppConfig.searchHost + "/search_all/appsearch";

    //热词接口
    public static String hotWordsUrl = "http://" + AppConfig.searchHost + "/hotwords/hot" + "?type=now";

    //app升级版本号
    public static String updateInfoUrl = "https://" + AppConfig.secureApiHost + "/android/updateinfov2.dat";

    //获取最新升级地址
    public static String softwareUpdateUrl = "https://" + AppConfig.secureApiHost + "/software/update";
    //app使用时长统计
    public static String useTimeUrl = "http://" + AppConfig.useTimeHost + "/android/tongji/usetime.dat";

    /**
     * Built on appOnlineHost, a separate field from the statisticsHost used by statOnlineUrl, so
     * the two online reports can go to different servers.
     */
    public static String appOnlineUrl = "http://" + AppConfig.appOnlineHost + "/apponline/online";

    //收藏入口
    public static String collectionPutUrl = "http://" + AppConfig.collectionHost + "/collection/putnews";

    //删除收藏入口
    public static String collectionDeleteUrl = "http://" + AppConfig.collectionHost + "/collection/delete";

    //获取收藏列表
    public static String collectionGetUrl = "http://" + AppConfig.collectionHost + "/collection/getnews";

    //获取收藏最新列表
    public static String collectionIncreaseUrl = "http://" + AppConfig.collectionHost + "/collection/getincrease";

    /**
     * Sign info here and the month sign info in UrlConstants both sit under /sign on apiHost, next
     * to signUrl.
     */
    public static String signInfoUrl = "http://" + AppConfig.apiHost + "/sign/get_sign_info";

    public static String messageListUrl = "http://" + AppConfig.apiHost + "/messagelist/blend_with_directional";

    public static String hongbaoFirstLoginUrl = "http://" + AppConfig.apiHost + "/hongbao/first_login";

    public static String rssUrl = "http://" + AppConfig.apiHost + "/news/rssv2";

    /**
     * Copies AppConfig.defaultPageUrl whole instead of composing scheme, host and path, so its
     * format is whatever that field holds when this class initializes.
     */
    public static String defaultUrl = AppConfig.defaultPageUrl;

    public static String orderStatUrl = "http://" + AppConfig.orderStatHost + "/api/statistics/order.php";

    public static String globalConfigUrl = "http://" + AppConfig.apiHost + "/global/config";

    //赞接口
    public static final String pjsonZanUrl = "http://" + AppConfig.voteHost + "/pjson/zan";
    //踩接口
    public static final String pjsonCaiUrl = "http://" + AppConfig.voteHost + "/pjson/cai";
    //添加新闻检查接口
    public static final String moreNewsCheckUrl = "http://" + AppConfig.moreNewsHost + "/morenews/checknews";
    //获取wap展现使用的数据接口
    public static final String wapDataUrl = "http://" + AppConfig.wapDataHost + "/getwapdata/data";
    //获取在线人数接口
    public static final String onlineUrl = "http://" + AppConfig.onlineCountHost + "/online/online";
    //获取css小文件组合的地址接口
    public static final String allCssUrl = "http://" + AppConfig.cssHost + "/app/allcss";
    //获取新评论接口
    public static final String commentReplyUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/comment/reply";
    //获取旧评论接口
    public static final String commentReplyFormatUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/%s/commentreply";
    //新评论列表
    public static final String commentUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/comment";
    //根据最大id获取评论
    public static final String commentToUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/comment/to";
    //顶评论
    public static final String dingToUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/ding/to";
    //评论投诉
    public static final String commentReportUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/report";

    //我的评论列表地址
    public static final String userReviewsUrl = "http://" + AppConfig.commentHost + "/comment/api/v4/%s/userreviews";

    /**
     * Shares apiHost with the commission URLs that follow; among them commissionDetailUrl ends in
     * "/page/", so a page number is appended, e.g. 3 gives
     * ".../commission/detail_with_page/page/3".
     */
    public static final String machineFilterUrl = "http://" + AppConfig.apiHost + "/specialapi/android_machine_filter";
    //提成信息
    public static final String commissionUrl = "http://" + AppConfig.apiHost + "/commission";

    //提成明细
    public static final String commissionDetailUrl = "http://" + AppConfig.apiHost + "/commission/detail_with_page/page/";

    /**
     * take and take_present are sibling paths under /commission, both on apiHost.
     */
    public static final String commissionTakeUrl = "http://" + AppConfig.apiHost + "/commission/take";

    public static final String commissionTakePresentUrl = "http://" + AppConfig.apiHost + "/commission/take_present";

    //视频
    public static final String videoColumnsUrl = "http://" + AppConfig.videoHost + "/app_video/columns";
    /**
     * The video list, more-videos and relevant-video URLs build on videoHost together with the
     * columns URL above, so that one AppConfig field moves all four.
     */
    public static final String videoListUrl = "http://" + AppConfig.videoHost + "/app_video/getvideos";
    //点击加载更多
    public static final String moreVideosUrl = "http://" + AppConfig.videoHost + "/app_video/morevideos";

    /**
     * s_window and its log endpoint sit under /activityv2 on apiHost and differ only by the _log
     * suffix.
     */
    public static final String sWindowUrl = "http://" + AppConfig.apiHost + "/activityv2/s_window";

    public static final String sWindowLogUrl = "http://" + AppConfig.apiHost + "/activityv2/s_window_log";
    //评论
    public static final String taskPinglunUrl = "http://" + AppConfig.apiHost + "/taskfinish/pinglun";
    //首次准确度命中
    public static final String taskFirstAccurateOrderUrl = "http://" + AppConfig.apiHost + "/taskfinish/first_accurate_order";
    /**
     * adHost also backs LIST_AD_URL and AD_TRACK_REPORT_URL further down, so these three ad
     * endpoints move together.
     */
    public static final String adMethodUrl = "http://" + AppConfig.adHost + "/admethod/appad";
    //wap页的地址接口
    public static final String wapShowUrl = "http://" + AppConfig.wapStatHost + "/getwapdata/show";
    //wap页点击事件统计地址接口
    public static final String wapClickUrl = "http://" + AppConfig.wapStatHost + "/getwapdata/click";

    //周签到
    public static final String userStatusUrl = "http://" + AppConfig.apiHost + "/user/status";
    /**
     * The weekly present and its take endpoint follow the user status URL above on apiHost and
     * differ only by the /take suffix.
     */
    public static final String weekPresentUrl = "http://" + AppConfig.apiHost + "/weekpresent";
    public static final String weekPresentTakeUrl = "http://" + AppConfig.apiHost + "/weekpresent/take";

    /**
     * Uses videoActHost, not the wapStatHost of the show and click URLs above, although all three
     * share the /getwapdata/ path.
     */
    public static final String wapVideoActUrl = "http://" + AppConfig.videoActHost + "/getwapdata/videoact";
    //奥运会
    public static final String olympicUrl = "http://" + AppConfig.apiHost + "/olympic";

    /**
     * The newsoperate endpoints take their hosts from five different AppConfig fields
     * (newsCloseHost here, reasonHost, questionHost, answerHost and newAnswerHost), so repointing
     * one does not move the others.
     */
    public static final String newsOperateCloseUrl = "http://" + AppConfig.newsCloseHost + "/newsoperate/close";

    /**
     * Shares the /duobao path prefix with ApiConstants.duobaoUrl but takes its host from
     * redPacketHost instead of duobaoHost.
     */
    public static final String redPacketGuideUrl = "http://" + AppConfig.redPacketHost + "/duobao/redPacketGuide";

    public static final String soundUrl = "http://" + AppConfig.apiHost + "/sound";
    //直播
    public static final String liveCreateRoomUrl = "http://" + AppConfig.liveHost + "/liveshow/createRoom";
    //完结直播
    public static final String liveFinishRoomUrl = "http://" + AppConfig.liveHost + "/liveshow/finishRoom";
    //用户权限
    public static final String liveUserAuthorityUrl = "http://" + AppConfig.liveHost + "/liveshow/getuserauthority";
    //上传图片
    public static final String liveUploadPortraitUrl = "http://" + AppConfig.liveHost + "/liveshow/uploadportrait";
    //注册主播
    public static final String liveRegistUrl = "http://" + AppConfig.liveHost + "/liveshow/registlive";
    //直播历史预览列表
    public static final String liveHistoryUrl = "http://" + AppConfig.liveHost + "/liveshow/history";
    //直播关注列表
    public static final String liveFollowListUrl = "http://" + AppConfig.liveHost + "/liveshow/followlist";
    //直播粉丝列表
    public static final String liveFansListUrl = "http://" + AppConfig.liveHost + "/liveshow/fanslist";
    //关注或取消关注
    public static final String liveFollowOrCancelUrl = "http://" + AppConfig.liveHost + "/liveshow/followOrcancel";
    //当前用户信息
    public static final String liveUserInfoUrl = "http://" + AppConfig.liveHost + "/liveshow/getliveuserinfo";
    //其他用户信息
    public static final String liveOtherUserInfoUrl = "http://" + AppConfig.liveHost + "/liveshow/getotheruserinfo";
    //直播间观众列表
    public static final String liveAudienceInfoUrl = "http://" + AppConfig.liveHost + "/liveshow/getaudienceinfo";
    //直播间清除历史记录
    public static final String liveDelVisitorHisUrl = "http://" + AppConfig.liveHost + "/liveshow/delvisiterhis";

    /**
     * Every liveshow endpoint in this class, including REPORT_URL and ROOM_EVENT_URL near the end,
     * builds on liveHost, so that single AppConfig field points the whole live feature at one
     * server.
     */
    public static final String liveVisitorNumUrl = "http://" + AppConfig.liveHost + "/liveshow/visiternum";

    //直播间列表
    public static final String liveRoomsUrl = "http://" + AppConfig.liveHost + "/liveshow/liveRooms";
    //进房间
    public static final String liveEnterUrl = "http://" + AppConfig.liveHost + "/liveshow/enter";
    //出房间
    public static final String liveOutRoomUrl = "http://" + AppConfig.liveHost + "/liveshow/outroom";
    //点赞
    public static final String liveClickLikeUrl = "http://" + AppConfig.liveHost + "/liveshow/clicklike";
    //直播流
    public static final String liveRoomInfoUrl = "http://" + AppConfig.liveHost + "/liveshow/roomInfoByRoomkey";

    /**
     * subreason and getreason share reasonHost and the /newsoperate/ prefix, differing only in the
     * last segment.
     */
    public static final String subReasonUrl = "http://" + AppConfig.reasonHost + "/newsoperate/subreason";

    public static final String getReasonUrl = "http://" + AppConfig.reasonHost + "/newsoperate/getreason";

    /**
     * The bdshow and bdclick reports use bdStatHost, a field separate from the statisticsHost
     * behind most other /appstatistics/ URLs.
     */
    public static final String statBdShowUrl = "http://" + AppConfig.bdStatHost + "/appstatistics/bdshow";

    public static final String statBdClickUrl = "http://" + AppConfig.bdStatHost + "/appstatistics/bdclick";
    /**
     * The two contacts URLs use plain http on apiHost, while contactsSyncPushUrl below uses https
     * on secureSyncHost.
     */
    public static final String contactsGuidUrl = "http://" + AppConfig.apiHost + "/contacts/s_guid";
    public static final String contactsUrl = "http://" + AppConfig.apiHost + "/contacts";
    public static final String contactsSyncPushUrl = "https://" + AppConfig.secureSyncHost + "/synccontact/push";

    public static final String liveCountStateUrl = "http://" + AppConfig.liveHost + "/liveshow/countstate";

    /**
     * Audio statistics and audio upload take separate host fields, audioStatHost and
     * audioUploadHost, so they can point at different servers.
     */
    public static final String audioSvtUrl = "http://" + AppConfig.audioStatHost + "/appstatistics/audiosvt";
    public static final String audioUploadUrl = "http://" + AppConfig.audioUploadHost + "/audio/uploadservlet";

    /**
     * subquestion, getanswer and getanswernew each have their own host field, so the question and
     * both answer lookups can be split across servers.
     */
    public static final String subQuestionUrl = "http://" + AppConfig.questionHost + "/newsoperate/subquestion";
    public static final String getAnswerUrl = "http://" + AppConfig.answerHost + "/newsoperate/getanswer";
    public static final String getAnswerNewUrl = "http://" + AppConfig.newAnswerHost + "/newsoperate/getanswernew";

    /**
     * The comment and like lists are sibling paths under /interactive on apiHost, both ending in
     * _by_pg.
     */
    public static final String pinglunListUrl = "http://" + AppConfig.apiHost + "/interactive/get_pinglun_list_by_pg";
    public static final String zanListUrl = "http://" + AppConfig.apiHost + "/interactive/get_zan_list_by_pg";

    public static final String pushLogReportUrl = "http://" + AppConfig.pushLogHost + "/report/pushlog";

    /**
     * Non-final again, and served over https on secureSyncHost like contactsSyncPushUrl above.
     */
    public static String qidGroupUrl = "https://" + AppConfig.secureSyncHost + "/qid/qidgroup";

    //设备服务器api接口
    public static String facilityInUrl = "http://" + AppConfig.facilityHost + "/facility/in";

    /**
     * These six mobile login and password change URLs, like updateInfoUrl and softwareUpdateUrl
     * above, use https on secureApiHost, so changing that one field moves all eight.
     */
    public static final String mobileLoginSmsUrl = "https://" + AppConfig.secureApiHost + "/mobilelogin/getsms";
    public static final String mobileLoginImgUrl = "https://" + AppConfig.secureApiHost + "/mobilelogin/newimg";
    public static final String mobileLoginNoSignUrl = "https://" + AppConfig.secureApiHost + "/mobilelogin/nosign";
    public static final String mobileAutoLoginUrl = "https://" + AppConfig.secureApiHost + "/mobilelogin/autologin";
    public static final String changePwdUpdateUrl = "https://" + AppConfig.secureApiHost + "/changepwd/update";
    public static final String changePwdSmsUrl = "https://" + AppConfig.secureApiHost + "/changepwd/getsms";


    /**
     * The two gyuans URLs are non-final and share gyuansHost, differing only in the last segment.
     */
    public static String gyuansReadNewsUrl = "http://" + AppConfig.gyuansHost + "/gyuans/readnews";
    public static String gyuansReportUrl = "http://" + AppConfig.gyuansHost + "/gyuans/report";

    //账号黑名单轮询
    public static final String accountBlackListUrl = "http://" + AppConfig.userCenterHost + "/ucenter/blacklist";
    //福袋状态
    public static final String luckyBagStatusUrl = "http://" + AppConfig.apiHost + "/luckybag/status";
    //红包领取状态
    public static final String hongbaoClaimStateUrl = "http://" + AppConfig.apiHost + "/hongbao/claim_state";
    //订阅得金币
    public static final String subscribeBonusUrl = "http://" + AppConfig.apiHost + "/taskfinish/subscribe";

    //评论提交
    public static final String COMMENT_SUBMIT_URL = "http://" + AppConfig.commentHost + "/comment/api/v4/comment/submit";
    //列表广告配置
    public static final String LIST_AD_URL = "http://" + AppConfig.adHost + "/admethod/listad";
    //详情页相关新闻列表
    public static final String DETAIL_NEWS_LIST_URL = "http://" + AppConfig.newsHost + "/detail/newslist";
    //详情页活跃上报
    public static final String NEWS_ACTIVE_REPORT_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/newsactive";
    //新闻点击上报
    public static final String NEWS_CLICK_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/newsclick";
    //本地新闻
    public static String localNewsUrl = "http://" + AppConfig.newsHost + "/pjson/local";
    //专区频道
    public static String specialAreaUrl = "http://" + AppConfig.columnsHost + "/specialarea";
    //相关视频
    public static final String RELEVANT_VIDEO_URL = "http://" + AppConfig.videoHost + "/app_video/relevant";
    //远程开关
    public static final String REMOTE_SWITCH_URL = "http://" + AppConfig.apiHost + "/remote/switch";
    //推送标签
    public static String tagInfoUrl = "http://" + AppConfig.apiHost + "/push/taginfo";
    //收藏同步
    public static final String favoriteUpdateUrl = "http://" + AppConfig.collectionHost + "/collection/update";
    //邀请分享图
    public static String inviteShareImageUrl = "http://" + AppConfig.apiHost + "/invitation/share.png";

    //订阅
    public static final String SUBSCRIBE_CATEGORY_URL = "http://" + AppConfig.apiHost + "/subscribe/category";
    /**
     * The subscribe category and list URLs sit on apiHost, whereas the subscribe action, log and
     * report URLs below go to statisticsHost.
     */
    public static final String SUBSCRIBE_LIST_URL = "http://" + AppConfig.apiHost + "/subscribe/list";

    //统计
    public static final String STATS_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/column";
    /**
     * From here down to SUBMIT_ACCID the report URLs use statisticsHost, except
     * AD_TRACK_REPORT_URL on adHost and SUBMIT_ACCID on userCenterHost.
     */
    public static final String COLUMN_STATS_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/columnvisit";
    public static final String SUBSCRIBE_ACTION_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/subscribeaction";
    public static final String SUBSCRIBE_LOG_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/subscribelog";
    public static final String SUBSCRIBE_REPORT_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/subscribe";
    public static final String CODE_REPORT_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/code";
    public static final String STATUS_REPORT_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/status";
    public static final String AD_TRACK_REPORT_URL = "http://" + AppConfig.adHost + "/admethod/track";
    public static final String LOG_UPLOAD_URL = "http://" + AppConfig.statisticsHost + "/appstatistics/logupload";
    /**
     * REPORT_ACCID and SUBMIT_ACCID have similar names but different hosts and paths:
     * /appstatistics/reportaccid on statisticsHost and /ucenter/user/submitaccid on
     * userCenterHost.
     */
    public static final String REPORT_ACCID = "http://" + AppConfig.statisticsHost + "/appstatistics/reportaccid";
    public static final String SUBMIT_ACCID = "http://" + AppConfig.userCenterHost + "/ucenter/user/submitaccid";

    //直播举报
    public static final String REPORT_URL = "http://" + AppConfig.liveHost + "/liveshow/report";
    //直播间事件
    public static final String ROOM_EVENT_URL = "http://" + AppConfig.liveHost + "/liveshow/roomevent";

    //频道缓存的键
    public static final String KEY_CHANNEL_NAMES = "channel_names";
    /**
     * Key names rather than addresses; data stored under these names is found again only while the
     * literal values stay unchanged.
     */
    public static final String KEY_DEFAULT_CHANNELS = "default_channels";

    //功能开关
    public static boolean isDebug = true;
    /**
     * These switches, like isDebug above, start true and, being public and non-final, keep
     * whatever value other code last assigned; every read sees the current value.
     */
    public static boolean accountEnabled = true;
    public static boolean agreementEnabled = true;
    public static boolean thirdPartyLoginEnabled = true;
    public static boolean featureEnabled = true;
    public static boolean commissionEnabled = true;
}
