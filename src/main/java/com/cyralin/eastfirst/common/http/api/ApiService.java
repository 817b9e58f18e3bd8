/*
 * Declares the Retrofit client that the app's network layer calls: Retrofit builds the
 * implementation at run time, and each method describes one HTTP request. That request goes to
 * whatever absolute or base-relative address the caller passes first. The other arguments become
 * form fields in a POST body, query parameters on a GET, or parts of one multipart upload. A
 * method that returns Call does nothing until the caller runs execute or enqueue. A method that
 * returns an RxJava 1 Observable sends its request each time it is subscribed, which needs an
 * RxJava call adapter on the Retrofit instance. The interface holds no state. Almost every
 * argument is a String, so the compiler cannot catch arguments passed in the wrong order.
 */
package com.cyralin.eastfirst.common.http.api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import com.cyralin.eastfirst.business.channel.data.model.SpecialAreaDefaultColumnRespondInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.HotNewsInfo;
import com.cyralin.eastfirst.business.live.data.model.AnchorRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.FollowOrCancelResultInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;
import com.cyralin.eastfirst.business.live.data.model.LivePlayVisiterNumEntity;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUploadImageResult;
import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo;
import com.cyralin.eastfirst.business.login.bean.QuickLoginInfo;
import com.cyralin.eastfirst.business.login.bean.QuickLoginSmsInfo;
import com.cyralin.eastfirst.business.login.bean.ResetPwdInfo;
import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.business.newsbreakfirst.bean.NewsBreakfastInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.business.offdownload.data.OffLineNewsInfos;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.business.search.data.HotkeyWordsInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeFirstLevelInfo;
import com.cyralin.eastfirst.business.thirdplatform.bean.SinaUserInfo;
import com.cyralin.eastfirst.business.thirdplatform.bean.VerifyThirdAccountInfo;
import com.cyralin.eastfirst.business.thirdplatform.bean.WeChatInfo;
import com.cyralin.eastfirst.business.video.data.model.RelevantVideoInfos;
import com.cyralin.eastfirst.common.data.network.BaseResponse;
import com.cyralin.eastfirst.common.domain.interactor.helper.jpush.GetTagInfo;
import com.cyralin.eastfirst.common.domain.model.ActivityEntity;
import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;
import com.cyralin.eastfirst.common.domain.model.BonusTaskEntity;
import com.cyralin.eastfirst.common.domain.model.ContactResponseInfo;
import com.cyralin.eastfirst.common.domain.model.DivideRewardsEntity;
import com.cyralin.eastfirst.common.domain.model.FeedBackErrorInfo;
import com.cyralin.eastfirst.common.domain.model.GetBonusEntity;
import com.cyralin.eastfirst.common.domain.model.GetGiftBagEntity;
import com.cyralin.eastfirst.common.domain.model.GetNewChatMessageResponse;
import com.cyralin.eastfirst.common.domain.model.HotKeyword;
import com.cyralin.eastfirst.common.domain.model.InviteFriendAwardInfo;
import com.cyralin.eastfirst.common.domain.model.InviteFriendBonusEntity;
import com.cyralin.eastfirst.common.domain.model.InviteFriendCheckInfo;
import com.cyralin.eastfirst.common.domain.model.LiveAuthorityInfo;
import com.cyralin.eastfirst.common.domain.model.LucklyBagEntity;
import com.cyralin.eastfirst.common.domain.model.LucklyBagStatusEntity;
import com.cyralin.eastfirst.common.domain.model.SendChatMessageResponse;
import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.domain.model.TimestampInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.domain.model.WeatherInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit 接口定义，所有请求地址均由调用方通过 @Url 传入
 */
public interface ApiService {

    /**
     * The only argument is the address, so the whole request, including any query string, must
     * already be inside activeUrl. A null address makes Retrofit throw instead of sending. The
     * returned Call runs once; execute or enqueue it a second time and it throws, so use clone()
     * to retry.
     */
    @GET
    Call<AoYunModelInfo> getAoYunModel(@Url String activeUrl);

    /**
     * Sends one form field, "param". If param is null, Retrofit drops the field and the body goes
     * out empty, while an empty string sends "param=". The value is form-encoded, so a param of
     * a=b&c travels as a%3Db%26c and the server sees one field. The reply comes back unparsed as
     * ResponseBody, and the caller must read and close it to free the connection.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postParamRequest(@Url String url,
                                        @Field("param") String param);

    /**
     * Posts the single "param" field and parses the reply into ReviewInfo with the converter
     * registered on the Retrofit instance. It has exactly the same shape as postFeedQuery,
     * postListQuery, postTopicQuery, postUserQuery and postReplyQuery, so only the address the
     * caller passes chooses the server endpoint.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postCommentQuery(@Url String commentsUrl,
                                      @Field("param") String param);

    /**
     * Same request shape and return type as postCommentQuery. A caller that passes the wrong
     * address still compiles and still gets a ReviewInfo, so the return type cannot show which
     * endpoint answered.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postFeedQuery(@Url String feedUrl,
                                   @Field("param") String param);

    /**
     * One "param" form field, with the reply parsed into ReviewInfo. It is interchangeable in
     * signature with the other ReviewInfo queries next to it, and is told apart only by the
     * listUrl the caller supplies.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postListQuery(@Url String listUrl,
                                   @Field("param") String param);

    /**
     * Posts "param" to the topic address and parses the reply into ReviewInfo. As with its
     * siblings, a null param removes the field entirely instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postTopicQuery(@Url String topicUrl,
                                    @Field("param") String param);

    /**
     * Same one-field form POST as the other ReviewInfo queries. The address in userUrl is resolved
     * against the Retrofit base URL when it is relative, and used as given when it is absolute.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postUserQuery(@Url String userUrl,
                                   @Field("param") String param);

    /**
     * Last of the single-"param" ReviewInfo queries. Its reply type matches fetchComments, which
     * is the long form that spells out every comment-query field one by one.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> postReplyQuery(@Url String replyUrl,
                                    @Field("param") String param);

    /**
     * 天气请求
     *
     * @return 天气数据
     */
    @GET
    Call<WeatherInfo> getWeather(@Url String weatherUrl);

    /**
     * Builds a long form body. Each field's key comes from its annotation, not the Java name, so
     * push is sent as "ispush" and device as "deviceid". All the parameters are Strings in one
     * fixed order, so two swapped arguments still compile and send the wrong values. Fields go
     * into the body in declaration order. A null argument drops that key, while "" sends it empty;
     * for example, startkey null means no startkey key is sent at all.
     */
    @FormUrlEncoded
    @POST
    Call<ReviewInfo> fetchComments(@Url String commentUrl,
                                        @Field("qid") String qid,
                                        @Field("uid") String uid,
                                        @Field("loginid") String loginid,
                                        @Field("softtype") String softtype,
                                        @Field("softname") String softname,
                                        @Field("newstype") String newstype,
                                        @Field("from") String from,
                                        @Field("to") String to,
                                        @Field("os_type") String os_type,
                                        @Field("browser_type") String browser_type,
                                        @Field("pixel") String pixel,
                                        @Field("ime") String ime,
                                        @Field("idx") String idx,
                                        @Field("ishot") String ishot,
                                        @Field("fr_url") String fr_url,
                                        @Field("ver") String ver,
                                        @Field("appqid") String appqid,
                                        @Field("ttloginid") String ttloginid,
                                        @Field("apptypeid") String apptypeid,
                                        @Field("appver") String appver,
                                        @Field("recommendtype") String recommendtype,
                                        @Field("ispush") String push,
                                        @Field("deviceid") String device,
                                        @Field("commentto") String commentto ,
                                        @Field("isblk") String isblk,
                                        @Field("isban") String isban,
                                        @Field("limitnum") String limitnum,
                                        @Field("startkey") String startkey,
                                        @Field("userid") String userid,
                                        @Field("username") String username,
                                        @Field("userpic") String userpic);

    /**
     * The returned Observable is cold: nothing is sent until subscription, and each new subscriber
     * sends another POST. The form key "url" carries newsUrl, which is separate from the request
     * address in the first argument, so the two must not be confused at call sites.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<InformationEntity> loadNewsPage(@Url String url,
                                          @Field("pgtype") String pgtype,
                                          @Field("newstype") String newstype,
                                          @Field("url") String newsUrl,
                                          @Field("pgnum") String pgnum,
                                          @Field("param") String param);

    /**
     * 获取子频道新闻数据
     */
    @FormUrlEncoded
    @POST
    rx.Observable<InformationEntity> loadCategoryNews(@Url String url,
                                              @Field("categoryId") String categoryId,
                                              @Field("count") String count,
                                              @Field("startkey") String startKey,
                                              @Field("newkey") String newsKey,
                                              @Field("pgnum") String pgnum,
                                              @Field("param") String params);

    /**
     * Returns the parsed FeedBackErrorInfo. "type", "key" and "position" come first and are
     * followed by the device and app identity fields. The same identity block appears on
     * submitNewsFeedbackDetail, which shares this return type.
     */
    @FormUrlEncoded
    @POST
    Call<FeedBackErrorInfo> submitErrorFeedback(@Url String errorFeedbackUrl,
                                                @Field("type") String type,
                                                @Field("key") String key,
                                                @Field("position") String position,
                                                @Field("softtype") String softtype,
                                                @Field("softname") String softname,
                                                @Field("ime") String ime,
                                                @Field("appqid") String appqid,
                                                @Field("apptypeid") String apptypeid,
                                                @Field("ver") String ver,
                                                @Field("os") String os,
                                                @Field("ttaccid") String ttaccid,
                                                @Field("appver") String appver,
                                                @Field("deviceid") String deviceid);

    /**
     * 获取离线新闻
     */
    @FormUrlEncoded
    @POST
    Call<OffLineNewsInfos> loadOfflineNews(@Url String url,
                                           @Field("type") String type,
                                           @Field("num") String articleMaxNum,
                                           @Field("ime") String ime,
                                           @Field("apptypeid") String apptypeid,
                                           @Field("appver") String appver,
                                           @Field("position") String position,
                                           @Field("param") String parameter);

    /**
     * 获取新闻流数据
     */
    @FormUrlEncoded
    @POST
    rx.Observable<InformationEntity> loadNewsStream(@Url String url,
                                            @Field("startkey") String startKey,
                                            @Field("newkey") String newsKey,
                                            @Field("pgnum") String pgnum,
                                            @Field("idx") String idx,
                                            @Field("type") String type,
                                            @Field("ime") String ime,
                                            @Field("key") String key,
                                            @Field("apptypeid") String apptypeid,
                                            @Field("appver") String appver,
                                            @Field("position") String position,
                                            @Field("userid") String userid,
                                            @Field("param") String params);

    /**
     * 获取新闻广告数据上报
     */
    @FormUrlEncoded
    @POST
    Call<SimpleHttpResposeEntity> reportNewsAdView(@Url String url,
                                                   @Field("pgtype") String pgtype,
                                                   @Field("newstype") String newstype,
                                                   @Field("url") String newsUrl,
                                                   @Field("position") String position,
                                                   @Field("adpgnum") String adpgnum,
                                                   @Field("adidx") String adidx,
                                                   @Field("adtitle") String adtitle,
                                                   @Field("adurl") String adUrl,
                                                   @Field("param") String params);

    /**
     * 搜索资讯，视频
     */
    @FormUrlEncoded
    @POST
    rx.Observable<NewsSearchInfo> searchNews(@Url String url,
                                     @Field("keywords") String keywords,
                                     @Field("stkey_zixun") String stkey_information,
                                     @Field("lastcol_zixun") String lastcol_information,
                                     @Field("stkey_video") String stkey_video,
                                     @Field("lastcol_video") String lastcol_video,
                                     @Field("splitwordsarr") String splitwordsarr,
                                     @Field("maintype") String maintype,
                                     @Field("softtype") String softtype,
                                     @Field("softname") String softname,
                                     @Field("os_type") String os_type,
                                     @Field("ime") String ime,
                                     @Field("ver") String ver,
                                     @Field("appqid") String appqid,
                                     @Field("AndroidId") String androidId,
                                     @Field("ttloginid") String tToken);

    /**
     * 搜索资讯，视频（带设备信息）
     */
    @FormUrlEncoded
    @POST
    rx.Observable<InformationEntity> searchInformation(@Url String url,
                                               @Field("softtype") String softtype,
                                               @Field("softname") String softname,
                                               @Field("os_type") String os_type,
                                               @Field("ime") String ime,
                                               @Field("ver") String ver,
                                               @Field("appqid") String appqid,
                                               @Field("Device") String device,
                                               @Field("Softid") String softid,
                                               @Field("SoftVer") String softver,
                                               @Field("UID") String uid,
                                               @Field("AndroidId") String androidId,
                                               @Field("ttloginid") String tToken,
                                               @Field("keywords") String keywords,
                                               @Field("stkey_zixun") String stkey_information,
                                               @Field("lastcol_zixun") String lastcol_information,
                                               @Field("stkey_video") String stkey_video,
                                               @Field("lastcol_video") String lastcol_video,
                                               @Field("splitwordsarr") String splitwordsarr,
                                               @Field("maintype") String maintype);

    @FormUrlEncoded
    @POST
    rx.Observable<String> postFieldMap(@Url String url,
                               @FieldMap Map<String, String> fields);

    /**
     * Posts "rowkey" and "param" as form fields and hands back the raw body, which the caller must
     * close. A null rowkey removes that key rather than sending it empty.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRowKey(@Url String url,
                                  @Field("rowkey") String rowkey,
                                  @Field("param") String param);

    /**
     * A GET whose arguments are appended to the address as query parameters in declaration order.
     * If the address already carries a query string, these are added after it with &. Null values
     * are left out. Keys such as "plantform" and "act_type" are sent exactly as spelled, so they
     * must match the server byte for byte.
     */
    @GET
    Call<ResponseBody> reportActivityAction(@Url String url,
                                            @Query("imei") String imei,
                                            @Query("appver") String appver,
                                            @Query("qid") String qid,
                                            @Query("oem") String oem,
                                            @Query("plantform") String plantform,
                                            @Query("act_type") String act_type,
                                            @Query("act_id") String act_id);

    /**
     * The form key "url" is bound to url1 because the name url already belongs to the request
     * address. The rest of the list is news position data (pgnum, pgnewsidx, newsidx), then
     * reason, then the device and app identity fields. The raw reply must be closed by the caller.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> submitNewsFeedback(@Url String url,
                                          @Field("labeltype") String labeltype,
                                          @Field("newstype") String newstype,
                                          @Field("parenturl") String parenturl,
                                          @Field("url") String url1,
                                          @Field("ishot") String ishot,
                                          @Field("isrecommend") String isrecommend,
                                          @Field("recommendtype") String recommendtype,
                                          @Field("pgnum") String pgnum,
                                          @Field("pgnewsidx") String pgnewsidx,
                                          @Field("newsidx") String newsidx,
                                          @Field("browser_type") String browser_type,
                                          @Field("position") String position,
                                          @Field("reason") String reason,
                                          @Field("softtype") String softtype,
                                          @Field("softname") String softname,
                                          @Field("ime") String ime,
                                          @Field("appqid") String appqid,
                                          @Field("apptypeid") String apptypeid,
                                          @Field("ver") String ver,
                                          @Field("os") String os,
                                          @Field("ttaccid") String ttaccid,
                                          @Field("appver") String appver,
                                          @Field("deviceid") String deviceid);

    /**
     * Same field list as submitNewsFeedback, with one addition: "detail" sits right after
     * "reason". A call copied from submitNewsFeedback therefore needs an extra argument at that
     * position, or every later value moves up by one field. Unlike that method, the reply is
     * parsed into FeedBackErrorInfo.
     */
    @FormUrlEncoded
    @POST
    Call<FeedBackErrorInfo> submitNewsFeedbackDetail(@Url String url,
                                                     @Field("labeltype") String labeltype,
                                                     @Field("newstype") String newstype,
                                                     @Field("parenturl") String parenturl,
                                                     @Field("url") String url1,
                                                     @Field("ishot") String ishot,
                                                     @Field("isrecommend") String isrecommend,
                                                     @Field("recommendtype") String recommendtype,
                                                     @Field("pgnum") String pgnum,
                                                     @Field("pgnewsidx") String pgnewsidx,
                                                     @Field("newsidx") String newsidx,
                                                     @Field("browser_type") String browser_type,
                                                     @Field("position") String position,
                                                     @Field("reason") String reason,
                                                     @Field("detail") String detail,
                                                     @Field("softtype") String softtype,
                                                     @Field("softname") String softname,
                                                     @Field("ime") String ime,
                                                     @Field("appqid") String appqid,
                                                     @Field("apptypeid") String apptypeid,
                                                     @Field("ver") String ver,
                                                     @Field("os") String os,
                                                     @Field("ttaccid") String ttaccid,
                                                     @Field("appver") String appver,
                                                     @Field("deviceid") String deviceid);

    @GET
    Call<NewsBreakfastInfo> getNewsBreakfast(@Url String url,
                                             @Query("ime") String ime,
                                             @Query("position") String position,
                                             @Query("softtype") String softtype,
                                             @Query("softname") String softname,
                                             @Query("appqid") String appqid,
                                             @Query("apptypeid") String apptypeid,
                                             @Query("ver") String ver,
                                             @Query("os") String os,
                                             @Query("appver") String appver,
                                             @Query("deviceid") String deviceid);

    @POST
    @FormUrlEncoded
    Call<AnchorRoomInfo> createAnchorRoom(@Url String url,
                                          @Field("ttaccid") String ttaccid,
                                          @Field("key") String key,
                                          @Field("ime") String ime,
                                          @Field("position") String position,
                                          @Field("softtype") String softtype,
                                          @Field("softname") String softname,
                                          @Field("appqid") String appqid,
                                          @Field("apptypeid") String apptypeid,
                                          @Field("ver") String ver,
                                          @Field("os") String os,
                                          @Field("appver") String appver,
                                          @Field("title") String title,
                                          @Field("deviceid") String deviceid);

    /**
     * Sends the image as the text form field "img", not as a multipart part, so the caller must
     * turn the image into a String first. Form encoding then percent-encodes any reserved
     * characters in it, which makes the body larger. "ext" is sent next to it as its own field.
     */
    @POST
    @FormUrlEncoded
    Call<LiveUploadImageResult> uploadLiveImage(@Url String url,
                                                @Field("accid") String accid,
                                                @Field("ext") String ext,
                                                @Field("img") String img,
                                                @Field("key") String key,
                                                @Field("ime") String ime,
                                                @Field("position") String position,
                                                @Field("softtype") String softtype,
                                                @Field("softname") String softname,
                                                @Field("appqid") String appqid,
                                                @Field("apptypeid") String apptypeid,
                                                @Field("ver") String ver,
                                                @Field("os") String os,
                                                @Field("appver") String appver,
                                                @Field("deviceid") String deviceid);

    /**
     * Posts the editable profile fields "accountname", "nickname", "headpic" and "sex", followed
     * by the shared identity block, and parses LiveCenterInfo. updateLiveProfileDetail sends a
     * wider set with different keys, such as "livenickname" and "portraiturl".
     */
    @POST
    @FormUrlEncoded
    Call<LiveCenterInfo> updateLiveProfile(@Url String url,
                                           @Field("ttaccid") String ttaccid,
                                           @Field("accountname") String accountname,
                                           @Field("nickname") String nickname,
                                           @Field("headpic") String headpic,
                                           @Field("sex") String sex,
                                           @Field("key") String key,
                                           @Field("ime") String ime,
                                           @Field("position") String position,
                                           @Field("softtype") String softtype,
                                           @Field("softname") String softname,
                                           @Field("appqid") String appqid,
                                           @Field("apptypeid") String apptypeid,
                                           @Field("ver") String ver,
                                           @Field("os") String os,
                                           @Field("appver") String appver,
                                           @Field("deviceid") String deviceid);

    /**
     * A cold Observable: subscribing sends a GET with oem, version and qid appended as query
     * parameters, and the reply is parsed into CheckInfo. Subscribing twice asks the server twice.
     */
    @GET
    rx.Observable<CheckInfo> checkUpdate(@Url String url,
                                 @Query("oem") String oem,
                                 @Query("version") String version,
                                 @Query("qid") String qid);

    /**
     * One form field, "accid". If accid is null the body is sent with no fields.
     */
    @FormUrlEncoded
    @POST
    Call<InviteFriendCheckInfo> checkInviteFriend(@Url String url,
                                                  @Field("accid") String accid);

    /**
     * Posts appver, qid, oem and plantform as form fields. The same four keys appear in
     * reportActivityAction, but that method sends them as GET query parameters.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<ActivityEntity> fetchActivityEntry(@Url String url,
                                              @Field("appver") String appver,
                                              @Field("qid") String qid,
                                              @Field("oem") String oem,
                                              @Field("plantform") String plantform);

    /**
     * The query key is "appVer", with a capital V. Keys are case-sensitive, and the form requests
     * here use "appver", so the two spellings cannot be swapped.
     */
    @GET
    rx.Observable<TimestampInfo> getTimestamp(@Url String url, @Query("appVer") String appVer);

    /**
     * Sends "id", "tag", "app" and "sys" and returns the raw body unparsed. The caller must close
     * it.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> submitSysTag(@Url String url,
                                    @Field("id") String id,
                                    @Field("tag") String tag,
                                    @Field("app") String app,
                                    @Field("sys") String sys);

    /**
     * 快速登录-短信
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginInfo> quickLoginWithSms(@Url String url,
                                            @Field("mobile_num") String mobileNum,
                                            @Field("sms_code") String smsCode,
                                            @Field("imei") String imei,
                                            @Field("idfa") String idfa,
                                            @Field("qid") String qid,
                                            @Field("softname") String softname,
                                            @Field("softid") String softid,
                                            @Field("softver") String softver,
                                            @Field("os") String os,
                                            @Field("os_version") String os_version,
                                            @Field("device") String device);

    /**
     * 快速登录-登录令牌
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginInfo> quickLoginWithToken(@Url String type,
                                              @Field("mobile_num") String mobileNum,
                                              @Field("login_token") String smsCode,
                                              @Field("imei") String imei,
                                              @Field("idfa") String idfa,
                                              @Field("qid") String qid,
                                              @Field("softname") String softname,
                                              @Field("softid") String softid,
                                              @Field("softver") String softver,
                                              @Field("os") String os,
                                              @Field("os_version") String os_version,
                                              @Field("device") String device);

    /**
     * 快速登录-短信及图片验证码
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginInfo> quickLoginWithImageCode(@Url String url,
                                                  @Field("mobile_num") String mobileNum,
                                                  @Field("sms_code") String smsCode,
                                                  @Field("img_code") String imgCode,
                                                  @Field("imei") String imei,
                                                  @Field("idfa") String idfa,
                                                  @Field("qid") String qid,
                                                  @Field("softname") String softname,
                                                  @Field("softid") String softid,
                                                  @Field("softver") String softver,
                                                  @Field("os") String os,
                                                  @Field("os_version") String os_version,
                                                  @Field("device") String device);

    /**
     * Carries two account ids: "ttaccid" first, then "otheraccid". Both are Strings, so passing
     * them in reverse compiles and asks about the wrong account.
     */
    @FormUrlEncoded
    @POST
    Call<LiveAnchorInfo> getAnchorInfo(@Url String url,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("otheraccid") String otheraccid,
                                       @Field("key") String key,
                                       @Field("ime") String ime,
                                       @Field("position") String position,
                                       @Field("softtype") String softtype,
                                       @Field("softname") String softname,
                                       @Field("appqid") String appqid,
                                       @Field("apptypeid") String apptypeid,
                                       @Field("ver") String ver,
                                       @Field("os") String os,
                                       @Field("appver") String appver,
                                       @Field("deviceid") String deviceid);

    /**
     * Playback figures such as duration, currentTime and playingTime are sent as text, so the
     * caller decides their unit and format. The keys mix "currentTime" in camel case with
     * "play_pos" using an underscore, and each is sent exactly as written.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reportAudioPlayback(@Url String url,
                                           @Field("audiourl") String audiourl,
                                           @Field("audioname") String audioname,
                                           @Field("duration") String duration,
                                           @Field("currentTime") String currentTime,
                                           @Field("playingTime") String playingTime,
                                           @Field("action") String action,
                                           @Field("play_pos") String play_pos,
                                           @Field("newstype") String newstype,
                                           @Field("softtype") String softtype,
                                           @Field("softname") String softname,
                                           @Field("os") String os,
                                           @Field("browser_type") String browser_type,
                                           @Field("ime") String ime,
                                           @Field("appqid") String appqid,
                                           @Field("apptypeid") String apptypeid,
                                           @Field("ver") String ver,
                                           @Field("ttaccid") String ttaccid,
                                           @Field("appver") String appver,
                                           @Field("deviceid") String deviceid);

    /**
     * The last parameter, idx, is sent under the key "adidx", and accurateUrl under "accurateurl".
     * Its position after "adpgnum" must be kept at call sites, since nothing in the types ties the
     * value to its key.
     */
    @FormUrlEncoded
    @POST
    Call<SimpleHttpResposeEntity> reportAdClickThrough(@Url String url,
                                                       @Field("softtype") String softtype,
                                                       @Field("softname") String softname,
                                                       @Field("fr_url") String fr_url,
                                                       @Field("gg_url") String gg_url,
                                                       @Field("gg_id") String gg_id,
                                                       @Field("ime") String ime,
                                                       @Field("appqid") String appqid,
                                                       @Field("apptypeid") String apptypeid,
                                                       @Field("ver") String ver,
                                                       @Field("os") String os,
                                                       @Field("ttaccid") String ttaccid,
                                                       @Field("appver") String appver,
                                                       @Field("deviceid") String deviceid,
                                                       @Field("accurateurl") String accurateUrl,
                                                       @Field("pgtype") String pgtype,
                                                       @Field("adpgnum") String adpgnum,
                                                       @Field("adidx") String idx);

    /**
     * Pages with "pgno" and "pgsize", both sent as text, and parses LiveFanInfo. getAnchorFans has
     * an identical signature and return type, so only the address separates the two.
     */
    @FormUrlEncoded
    @POST
    Call<LiveFanInfo> getLiveFans(@Url String url,
                                  @Field("accid") String accid,
                                  @Field("pgno") String pgno,
                                  @Field("pgsize") String pgsize,
                                  @Field("key") String key,
                                  @Field("ime") String ime,
                                  @Field("position") String position,
                                  @Field("softtype") String softtype,
                                  @Field("softname") String softname,
                                  @Field("appqid") String appqid,
                                  @Field("apptypeid") String apptypeid,
                                  @Field("ver") String ver,
                                  @Field("os") String os,
                                  @Field("appver") String appver,
                                  @Field("deviceid") String deviceid);

    /**
     * Exact twin of getLiveFans in parameters and reply type. The endpoint address is the only
     * difference, and a mix-up shows no compile error.
     */
    @FormUrlEncoded
    @POST
    Call<LiveFanInfo> getAnchorFans(@Url String url,
                                    @Field("accid") String accid,
                                    @Field("pgno") String pgno,
                                    @Field("pgsize") String pgsize,
                                    @Field("key") String key,
                                    @Field("ime") String ime,
                                    @Field("position") String position,
                                    @Field("softtype") String softtype,
                                    @Field("softname") String softname,
                                    @Field("appqid") String appqid,
                                    @Field("apptypeid") String apptypeid,
                                    @Field("ver") String ver,
                                    @Field("os") String os,
                                    @Field("appver") String appver,
                                    @Field("deviceid") String deviceid);

    /**
     * "isanchor" selects the side of the history, and "colparam" with "num" bound the page. The
     * same three keys drive getLiveRoomCollection and, in part, deleteLiveHistory.
     */
    @FormUrlEncoded
    @POST
    Call<LiveHistoryInfo> getLiveHistory(@Url String url,
                                         @Field("ttaccid") String ttaccid,
                                         @Field("isanchor") String isanchor,
                                         @Field("colparam") String colparam,
                                         @Field("num") String num,
                                         @Field("key") String key,
                                         @Field("ime") String ime,
                                         @Field("position") String position,
                                         @Field("softtype") String softtype,
                                         @Field("softname") String softname,
                                         @Field("appqid") String appqid,
                                         @Field("apptypeid") String apptypeid,
                                         @Field("ver") String ver,
                                         @Field("os") String os,
                                         @Field("appver") String appver,
                                         @Field("deviceid") String deviceid);

    /**
     * The message text goes in "question", and the sender's image and name go in "img" and
     * "nickname". The Java name phonemodel is sent under the key "phoneModel". Unlike most
     * live-room calls, this one carries no "key" field.
     */
    @FormUrlEncoded
    @POST
    Call<SendChatMessageResponse> sendChatMessage(@Url String url,
                                                  @Field("ttaccid") String ttaccid,
                                                  @Field("softtype") String softtype,
                                                  @Field("softname") String softname,
                                                  @Field("ime") String ime,
                                                  @Field("appqid") String appqid,
                                                  @Field("apptypeid") String apptypeid,
                                                  @Field("ver") String ver,
                                                  @Field("os") String os,
                                                  @Field("appver") String appver,
                                                  @Field("deviceid") String deviceid,
                                                  @Field("question") String question,
                                                  @Field("position") String position,
                                                  @Field("browser_type") String browser_type,
                                                  @Field("img") String img,
                                                  @Field("nickname") String nickname,
                                                  @Field("phoneModel") String phonemodel);

    /**
     * Sends keys "IME", "accout" and "appKey" exactly as written. The Java parameter ttaccid
     * travels under "accout". These keys differ in case from the "ime" used elsewhere, so they
     * must not be normalised.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> getImToken(@Url String api,
                                  @Field("IME") String IMEI,
                                  @Field("accout") String ttaccid,
                                  @Field("appKey") String appkey);

    /**
     * "roomkey", "accid", "state" and "time" describe the reported state. The Java interval goes
     * out as "intervaltime". The reply is parsed into the shared BaseResponse.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> reportLiveState(@Url String url,
                                       @Field("roomkey") String roomkey,
                                       @Field("accid") String accid,
                                       @Field("state") String state,
                                       @Field("time") String time,
                                       @Field("intervaltime") String interval,
                                       @Field("key") String key,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("ime") String ime,
                                       @Field("position") String position,
                                       @Field("softtype") String softtype,
                                       @Field("softname") String softname,
                                       @Field("appqid") String appqid,
                                       @Field("apptypeid") String apptypeid,
                                       @Field("ver") String ver,
                                       @Field("os") String os,
                                       @Field("appver") String appver,
                                       @Field("deviceid") String deviceid);

    /**
     * num is sent under the key "present_invitation_num", next to the account id.
     */
    @FormUrlEncoded
    @POST
    Call<GetGiftBagEntity> getGiftBag(@Url String url,
                                      @Field("accid") String accid,
                                      @Field("present_invitation_num") String num);

    /**
     * A cold Observable, so each subscription posts a new login. Keys such as "Uid", "AndroidId",
     * "Appqid", "Softname", "SoftID", "SoftVer" and "Device" are capitalised and sent as is. They
     * are not the same keys as the lowercase "ime"/"ver" set used by other calls.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<NormalLoginInfo> loginByUserType(@Url String api,
                                           @Field("loginname") String loginname,
                                           @Field("usertype") String usertype,
                                           @Field("nickname") String nickname,
                                           @Field("figureurl") String figureurl,
                                           @Field("sex") String sex,
                                           @Field("key") String key,
                                           @Field("appver") String appver,
                                           @Field("Uid") String Uid,
                                           @Field("AndroidId") String AndroidId,
                                           @Field("Appqid") String Appqid,
                                           @Field("Softname") String Softname,
                                           @Field("SoftID") String SoftID,
                                           @Field("SoftVer") String SoftVer,
                                           @Field("os") String os,
                                           @Field("os_version") String os_version,
                                           @Field("Device") String Device);

    /**
     * "deleteall" and "collist" choose between removing everything and removing listed entries.
     * Which value means what is up to the server. The raw reply must be closed by the caller.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deleteLiveHistory(@Url String url,
                                         @Field("ttaccid") String ttaccid,
                                         @Field("key") String key,
                                         @Field("isanchor") String isanchor,
                                         @Field("deleteall") String deleteall,
                                         @Field("collist") String collist,
                                         @Field("ime") String ime,
                                         @Field("position") String position,
                                         @Field("softtype") String softtype,
                                         @Field("softname") String softname,
                                         @Field("appqid") String appqid,
                                         @Field("apptypeid") String apptypeid,
                                         @Field("ver") String ver,
                                         @Field("os") String os,
                                         @Field("appver") String appver,
                                         @Field("deviceid") String deviceid);

    /**
     * Phone numbers and names travel as two separate strings, "mobiles" and "names". Any pairing
     * between them therefore depends only on how the caller builds both.
     */
    @FormUrlEncoded
    @POST
    Call<ContactResponseInfo> uploadContacts(@Url String url,
                                             @Field("imei") String imei,
                                             @Field("accid") String accid,
                                             @Field("mobiles") String mobiles,
                                             @Field("names") String names);

    /**
     * A single accid and a SimpleHttpResposeEntity reply. fetchSimpleStatus has the same
     * signature, so only the address chosen tells them apart.
     */
    @FormUrlEncoded
    @POST
    Call<SimpleHttpResposeEntity> getAccountStatus(@Url String url,
                                                   @Field("accid") String accid);

    /**
     * Posts "accid", "code" and "imei". A null code drops that key rather than sending it empty.
     */
    @FormUrlEncoded
    @POST
    Call<InviteFriendAwardInfo> claimInviteAward(@Url String url,
                                                 @Field("accid") String accid,
                                                 @Field("code") String code,
                                                 @Field("imei") String imei);

    /**
     * Sends the phone number with "img_code" and parses QuickLoginSmsInfo. requestLoginSms and
     * requestRegisterSms send the number without the image code.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginSmsInfo> requestSmsCode(@Url String url,
                                            @Field("mobile_num") String mobileNum,
                                            @Field("img_code") String imgCode);

    /**
     * Logs in with "accid" and "key", followed by the same capitalised identity keys as
     * loginByUserType. It returns a cold Observable of NormalLoginInfo.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<NormalLoginInfo> loginWithKey(@Url String api,
                                        @Field("accid") String accid,
                                        @Field("key") String key,
                                        @Field("appver") String appver,
                                        @Field("Uid") String Uid,
                                        @Field("AndroidId") String AndroidId,
                                        @Field("Appqid") String Appqid,
                                        @Field("Softname") String Softname,
                                        @Field("SoftID") String SoftID,
                                        @Field("SoftVer") String SoftVer,
                                        @Field("os") String os,
                                        @Field("os_version") String os_version,
                                        @Field("Device") String Device);

    /**
     * Only the shared identity block plus "ttaccid" and "key". The reply is parsed into
     * LiveAuthorityInfo.
     */
    @FormUrlEncoded
    @POST
    Call<LiveAuthorityInfo> getLiveAuthority(@Url String url,
                                             @Field("ttaccid") String ttaccid,
                                             @Field("key") String key,
                                             @Field("ime") String ime,
                                             @Field("position") String position,
                                             @Field("softtype") String softtype,
                                             @Field("softname") String softname,
                                             @Field("appqid") String appqid,
                                             @Field("apptypeid") String apptypeid,
                                             @Field("ver") String ver,
                                             @Field("os") String os,
                                             @Field("appver") String appver,
                                             @Field("deviceid") String deviceid);

    /**
     * Looks up a room by "roomid" for the account in "ttaccid". Compare getLiveRoomByRoomKey and
     * getLiveRoomByAccount, which return the same type but identify the room with other keys.
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getLiveRoomInfo(@Url String url,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("roomid") String roomid,
                                       @Field("key") String key,
                                       @Field("ime") String ime,
                                       @Field("position") String position,
                                       @Field("softtype") String softtype,
                                       @Field("softname") String softname,
                                       @Field("appqid") String appqid,
                                       @Field("apptypeid") String apptypeid,
                                       @Field("ver") String ver,
                                       @Field("os") String os,
                                       @Field("appver") String appver,
                                       @Field("deviceid") String deviceid);

    /**
     * 普通登录
     */
    @FormUrlEncoded
    @POST
    rx.Observable<NormalLoginInfo> loginNormal(@Url String api,
                                       @Field("accid") String accid,
                                       @Field("loginname") String loginname,
                                       @Field("usertype") String usertype,
                                       @Field("nickname") String nickname,
                                       @Field("figureurl") String figureurl,
                                       @Field("sex") String sex,
                                       @Field("key") String key,
                                       @Field("appver") String appver,
                                       @Field("Uid") String Uid,
                                       @Field("AndroidId") String AndroidId,
                                       @Field("Appqid") String Appqid,
                                       @Field("Softname") String Softname,
                                       @Field("SoftID") String SoftID,
                                       @Field("SoftVer") String SoftVer,
                                       @Field("os") String os,
                                       @Field("os_version") String os_version,
                                       @Field("Device") String Device);

    /**
     * Here "key" comes before "ttaccid", while most live calls put ttaccid first. Call sites
     * copied from those methods must reorder. "roomid", "anchorid" and "roomkey" follow in that
     * order.
     */
    @FormUrlEncoded
    @POST
    Call<LivePlayVisiterNumEntity> getPlayVisitorNum(@Url String url,
                                                     @Field("key") String key,
                                                     @Field("ttaccid") String ttaccid,
                                                     @Field("roomid") String roomid,
                                                     @Field("anchorid") String anchorid,
                                                     @Field("roomkey") String roomkey,
                                                     @Field("ime") String ime,
                                                     @Field("position") String position,
                                                     @Field("softtype") String softtype,
                                                     @Field("softname") String softname,
                                                     @Field("appqid") String appqid,
                                                     @Field("apptypeid") String apptypeid,
                                                     @Field("ver") String ver,
                                                     @Field("os") String os,
                                                     @Field("appver") String appver,
                                                     @Field("deviceid") String deviceid);

    /**
     * "rowkey" and "num" lead the list, and the rest mirrors sendChatMessage's identity and sender
     * fields. pollChatMessages returns the same type but takes rowkey later in the list and sends
     * no num.
     */
    @FormUrlEncoded
    @POST
    Call<GetNewChatMessageResponse> fetchNewChatMessages(@Url String url,
                                                         @Field("rowkey") String rowkey,
                                                         @Field("num") String num,
                                                         @Field("ttaccid") String ttaccid,
                                                         @Field("softtype") String softtype,
                                                         @Field("softname") String softname,
                                                         @Field("ime") String ime,
                                                         @Field("appqid") String appqid,
                                                         @Field("apptypeid") String apptypeid,
                                                         @Field("ver") String ver,
                                                         @Field("os") String os,
                                                         @Field("appver") String appver,
                                                         @Field("deviceid") String deviceid,
                                                         @Field("position") String position,
                                                         @Field("browser_type") String browser_type,
                                                         @Field("nickname") String nickname,
                                                         @Field("phoneModel") String phonemodel);

    /**
     * Same reply as fetchNewChatMessages, but "rowkey" sits after "deviceid" and "num" is not
     * sent. Arguments cannot be copied position by position between the two.
     */
    @FormUrlEncoded
    @POST
    Call<GetNewChatMessageResponse> pollChatMessages(@Url String url,
                                                     @Field("ttaccid") String ttaccid,
                                                     @Field("softtype") String softtype,
                                                     @Field("softname") String softname,
                                                     @Field("ime") String ime,
                                                     @Field("appqid") String appqid,
                                                     @Field("apptypeid") String apptypeid,
                                                     @Field("ver") String ver,
                                                     @Field("os") String os,
                                                     @Field("appver") String appver,
                                                     @Field("deviceid") String deviceid,
                                                     @Field("rowkey") String rowkey,
                                                     @Field("position") String position,
                                                     @Field("browser_type") String browser_type,
                                                     @Field("nickname") String nickname,
                                                     @Field("phoneModel") String phonemodel);

    /**
     * Same parameter list and order as getPlayVisitorNum, key first, but the reply is parsed into
     * LiveRoomInfo.
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getLiveRoomByRoomKey(@Url String url,
                                            @Field("key") String key,
                                            @Field("ttaccid") String ttaccid,
                                            @Field("roomid") String roomid,
                                            @Field("anchorid") String anchorid,
                                            @Field("roomkey") String roomkey,
                                            @Field("ime") String ime,
                                            @Field("position") String position,
                                            @Field("softtype") String softtype,
                                            @Field("softname") String softname,
                                            @Field("appqid") String appqid,
                                            @Field("apptypeid") String apptypeid,
                                            @Field("ver") String ver,
                                            @Field("os") String os,
                                            @Field("appver") String appver,
                                            @Field("deviceid") String deviceid);

    /**
     * Finds a room by "accid" and "roomkey" and carries no "ttaccid". Its reply type matches the
     * other room lookups.
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getLiveRoomByAccount(@Url String url,
                                            @Field("accid") String accid,
                                            @Field("roomkey") String roomkey,
                                            @Field("key") String key,
                                            @Field("ime") String ime,
                                            @Field("position") String position,
                                            @Field("softtype") String softtype,
                                            @Field("softname") String softname,
                                            @Field("appqid") String appqid,
                                            @Field("apptypeid") String apptypeid,
                                            @Field("ver") String ver,
                                            @Field("os") String os,
                                            @Field("appver") String appver,
                                            @Field("deviceid") String deviceid);

    /**
     * Pages with "colparam" and "num" like getLiveHistory, but parses the reply as LiveRoomInfo.
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getLiveRoomCollection(@Url String url,
                                             @Field("ttaccid") String ttaccid,
                                             @Field("colparam") String colparam,
                                             @Field("num") String num,
                                             @Field("key") String key,
                                             @Field("ime") String ime,
                                             @Field("position") String position,
                                             @Field("softtype") String softtype,
                                             @Field("softname") String softname,
                                             @Field("appqid") String appqid,
                                             @Field("apptypeid") String apptypeid,
                                             @Field("ver") String ver,
                                             @Field("os") String os,
                                             @Field("appver") String appver,
                                             @Field("deviceid") String deviceid);

    /**
     * A single "accid" form field, with the reply parsed into DivideRewardsEntity.
     */
    @FormUrlEncoded
    @POST
    Call<DivideRewardsEntity> getDivideRewards(@Url String url,
                                               @Field("accid") String accid);

    /**
     * Java names differ from the keys sent: imei goes as "ime", version as "ver", synchronizeCode
     * as "ttaccid", location as "city" and appVer as "appver". loadChannelTitles uses the same
     * mapping.
     */
    @FormUrlEncoded
    @POST
    Call<SpecialAreaDefaultColumnRespondInfo> loadSpecialAreaColumns(@Url String url,
                                                                     @Field("ime") String imei,
                                                                     @Field("appqid") String appqid,
                                                                     @Field("apptypeid") String apptypeid,
                                                                     @Field("ver") String version,
                                                                     @Field("os") String os,
                                                                     @Field("ttaccid") String synchronizeCode,
                                                                     @Field("AndroidId") String androidId,
                                                                     @Field("city") String location,
                                                                     @Field("appver") String appVer);

    /**
     * Same fields as loadSpecialAreaColumns, but the reply must convert into a List<TitleInfo>.
     * The registered converter has to build a list from the body, not a single object.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<List<TitleInfo>> loadChannelTitles(@Url String url,
                                             @Field("ime") String imei,
                                             @Field("appqid") String appqid,
                                             @Field("apptypeid") String apptypeid,
                                             @Field("ver") String version,
                                             @Field("os") String os,
                                             @Field("ttaccid") String synchronizeCode,
                                             @Field("AndroidId") String androidId,
                                             @Field("city") String location,
                                             @Field("appver") String appVer);

    @GET
    rx.Observable<List<TitleInfo>> loadTitlesByParam(@Url String url,
                                             @Query("param") String param);

    /**
     * A bare GET whose reply is converted into a List<TitleInfo>. Any query must already be in the
     * address.
     */
    @GET
    rx.Observable<List<TitleInfo>> fetchTitles(@Url String url);

    /**
     * "loginname" and "password" go in the POST body rather than the URL, followed by the
     * capitalised identity keys used by the other logins.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<NormalLoginInfo> loginWithPassword(@Url String api,
                                             @Field("loginname") String loginname,
                                             @Field("password") String password,
                                             @Field("key") String key,
                                             @Field("appver") String appver,
                                             @Field("Uid") String Uid,
                                             @Field("AndroidId") String AndroidId,
                                             @Field("Appqid") String Appqid,
                                             @Field("Softname") String Softname,
                                             @Field("SoftID") String SoftID,
                                             @Field("SoftVer") String SoftVer,
                                             @Field("os") String os,
                                             @Field("os_version") String os_version,
                                             @Field("Device") String Device);

    /**
     * 获取热点新闻
     */
    @FormUrlEncoded
    @POST
    rx.Observable<HotNewsInfo> loadHotNews(@Url String url,
                                   @Field("type") String type,
                                   @Field("param") String params);

    /**
     * 关注或者取消关注主播
     */
    @FormUrlEncoded
    @POST
    Call<FollowOrCancelResultInfo> toggleFollowAnchor(@Url String followUrl,
                                                      @Field("type") String type,
                                                      @Field("accid") String accid,
                                                      @Field("anchorid") String anchorid,
                                                      @Field("key") String key,
                                                      @Field("ime") String ime,
                                                      @Field("position") String position,
                                                      @Field("softtype") String softtype,
                                                      @Field("softname") String softname,
                                                      @Field("appqid") String appqid,
                                                      @Field("apptypeid") String apptypeid,
                                                      @Field("ver") String ver,
                                                      @Field("os") String os,
                                                      @Field("appver") String appver,
                                                      @Field("deviceid") String deviceId);

    /**
     * Uses profile keys different from updateLiveProfile: "portraiturl", "livenickname",
     * "introduce", "age" and "address". Argument lists cannot be shared between the two.
     */
    @FormUrlEncoded
    @POST
    Call<LiveCenterInfo> updateLiveProfileDetail(@Url String url,
                                                 @Field("ttaccid") String ttaccid,
                                                 @Field("accountname") String accountname,
                                                 @Field("portraiturl") String portraiturl,
                                                 @Field("livenickname") String livenickname,
                                                 @Field("sex") String sex,
                                                 @Field("introduce") String introduce,
                                                 @Field("age") String age,
                                                 @Field("address") String address,
                                                 @Field("key") String key,
                                                 @Field("ime") String ime,
                                                 @Field("position") String position,
                                                 @Field("softtype") String softtype,
                                                 @Field("softname") String softname,
                                                 @Field("appqid") String appqid,
                                                 @Field("apptypeid") String apptypeid,
                                                 @Field("ver") String ver,
                                                 @Field("os") String os,
                                                 @Field("appver") String appver,
                                                 @Field("deviceid") String deviceid);

    /**
     * 获取搜索页搜索建议列表
     */
    @FormUrlEncoded
    @POST
    rx.Observable<String> fetchSearchSuggestions(@Url String url,
                                         @Field("reqwords") String reqwords,
                                         @Field("param") String param);

    /**
     * Sends "mobile", "type" and "sign". The sign is passed in ready-made, so the caller must
     * compute it from the same values it sends. The raw reply must be closed.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postMobileWithSign(@Url String url,
                                          @Field("mobile") String mobile,
                                          @Field("type") String type,
                                          @Field("sign") String sign);

    /**
     * Reports "reporturl" with "reqtype", together with "qid" and "typeid" in place of the
     * "appqid"/"apptypeid" names used elsewhere.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reportPageUrl(@Url String url,
                                     @Field("softtype") String softtype,
                                     @Field("softname") String softname,
                                     @Field("position") String position,
                                     @Field("ime") String ime,
                                     @Field("qid") String qid,
                                     @Field("typeid") String typeid,
                                     @Field("ver") String ver,
                                     @Field("ttaccid") String ttaccid,
                                     @Field("deviceid") String deviceid,
                                     @Field("os") String os,
                                     @Field("reporturl") String reporturl,
                                     @Field("reqtype") String reqtype);

    /**
     * A GET with only an address, parsed into HotkeyWordsInfo. getHotKeyword is a separate
     * Call-based request with its own reply type.
     */
    @GET
    rx.Observable<HotkeyWordsInfo> getHotKeywords(@Url String url);

    /**
     * The Java code is sent under "sms_code". A password and a code swapped at a call site would
     * still compile.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<ResetPwdInfo> resetPassword(@Url String url,
                                      @Field("mobile_num") String mobileNum,
                                      @Field("sms_code") String code,
                                      @Field("password") String password);

    /**
     * Pages with "pg" for the account in "accid". The reply is parsed into CommentOrZanInfo.
     */
    @FormUrlEncoded
    @POST
    Call<CommentOrZanInfo> getCommentOrZanMessages(@Url String url,
                                                   @Field("accid") String accid,
                                                   @Field("pg") String pg);

    /**
     * Same signature and reply type as getAccountStatus: one "accid" and a
     * SimpleHttpResposeEntity.
     */
    @FormUrlEncoded
    @POST
    Call<SimpleHttpResposeEntity> fetchSimpleStatus(@Url String url,
                                                    @Field("accid") String accid);

    /**
     * A single "accid" form field, with the reply parsed into SignEntity.
     */
    @FormUrlEncoded
    @POST
    Call<SignEntity> signIn(@Url String url,
                            @Field("accid") String accid);

    /**
     * A GET whose token and openid are added to the address as the "access_token" and "openid"
     * query parameters. Each subscription sends the request again.
     */
    @GET
    rx.Observable<WeChatInfo> getWeChatInfo(@Url String url, @Query("access_token") String token,
                                    @Query("openid") String openid);

    /**
     * Like getWeChatInfo, but the second query key is "uid". The reply is parsed into
     * SinaUserInfo.
     */
    @GET
    rx.Observable<SinaUserInfo> getSinaUserInfo(@Url String url, @Query("access_token") String token,
                                        @Query("uid") String uid);

    /**
     * The Java uid is sent as "Uid", and the last key is lowercase "device", while the login
     * methods send "Device". Keys are case-sensitive, so the two are not interchangeable.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<VerifyThirdAccountInfo> verifyThirdAccount(@Url String url,
                                                     @Field("loginname") String loginname,
                                                     @Field("usertype") String usertype,
                                                     @Field("key") String key,
                                                     @Field("appver") String appver,
                                                     @Field("Uid") String uid,
                                                     @Field("AndroidId") String AndroidId,
                                                     @Field("Appqid") String Appqid,
                                                     @Field("Softname") String Softname,
                                                     @Field("SoftID") String SoftID,
                                                     @Field("SoftVer") String SoftVer,
                                                     @Field("os") String os,
                                                     @Field("os_version") String os_version,
                                                     @Field("device") String device);

    /**
     * One "accid" field and a LucklyBagEntity reply. getLuckyBagStatus takes the same input but
     * parses another type.
     */
    @FormUrlEncoded
    @POST
    Call<LucklyBagEntity> getLuckyBag(@Url String url,
                                      @Field("accid") String accid);

    /**
     * Same request as getLuckyBag apart from the address. The reply converts into
     * LucklyBagStatusEntity.
     */
    @FormUrlEncoded
    @POST
    Call<LucklyBagStatusEntity> getLuckyBagStatus(@Url String url,
                                                  @Field("accid") String accid);

    /**
     * An accid-only form POST, with the reply parsed into InviteFriendBonusEntity.
     */
    @FormUrlEncoded
    @POST
    Call<InviteFriendBonusEntity> getInviteBonus(@Url String url,
                                                 @Field("accid") String accid);

    /**
     * An accid-only form POST, with the reply parsed into GetBonusEntity.
     */
    @FormUrlEncoded
    @POST
    Call<GetBonusEntity> getBonus(@Url String url,
                                  @Field("accid") String accid);

    /**
     * An accid-only form POST, with the reply parsed into BonusTaskEntity.
     */
    @FormUrlEncoded
    @POST
    Call<BonusTaskEntity> getBonusTasks(@Url String url,
                                        @Field("accid") String accid);

    /**
     * The Java imei is sent as "ime". "roomid" and "num" come before "key" and "ttaccid" in this
     * list.
     */
    @FormUrlEncoded
    @POST
    Call<LiveVisiterInfo> getLiveVisitors(@Url String url,
                                          @Field("roomid") String roomid,
                                          @Field("num") String num,
                                          @Field("key") String key,
                                          @Field("ttaccid") String ttaccid,
                                          @Field("ime") String imei,
                                          @Field("position") String position,
                                          @Field("softtype") String softtype,
                                          @Field("softname") String softname,
                                          @Field("appqid") String appqid,
                                          @Field("apptypeid") String apptypeid,
                                          @Field("ver") String ver,
                                          @Field("os") String os,
                                          @Field("appver") String appver,
                                          @Field("deviceid") String deviceid);

    /**
     * Posts "rowkey" with "key" and "ttaccid" and the identity block. The reply is parsed into
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> markChatRowRead(@Url String url,
                                       @Field("rowkey") String rowkey,
                                       @Field("key") String key,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("ime") String ime,
                                       @Field("position") String position,
                                       @Field("softtype") String softtype,
                                       @Field("softname") String softname,
                                       @Field("appqid") String appqid,
                                       @Field("apptypeid") String apptypeid,
                                       @Field("ver") String ver,
                                       @Field("os") String os,
                                       @Field("appver") String appver,
                                       @Field("deviceid") String deviceid);

    /**
     * The converter must build a List<String> from the body. Only the address is passed, so any
     * query must already be part of it.
     */
    @GET
    Call<List<String>> fetchStringList(
            @Url String url);

    /**
     * A bare GET whose body is handed over as a String. Each subscription fetches it again.
     */
    @GET
    rx.Observable<String> fetchRawList(
            @Url String url);

    /**
     * Same shape as fetchRawList: GET by address only, with the body delivered as a String.
     */
    @GET
    rx.Observable<String> fetchRawBulletin(
            @Url String url);

    /**
     * The "url" query carries vurl and is encoded as usual, so a value containing & or = is sent
     * as %26 or %3D and stays one parameter. reportUrlEvent, by contrast, passes its "url" through
     * without encoding.
     */
    @GET
    rx.Observable<RelevantVideoInfos> loadRelevantVideos(@Url String url,
                                                 @Query("type") String type,
                                                 @Query("url") String vurl,
                                                 @Query("param") String param);

    /**
     * Sends only "mobile_num". requestRegisterSms has the same signature, so the address alone
     * chooses which kind of code is requested.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginSmsInfo> requestLoginSms(@Url String url,
                                             @Field("mobile_num") String mobile_num);

    /**
     * Twin of requestLoginSms apart from the address it is called with.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<QuickLoginSmsInfo> requestRegisterSms(@Url String url,
                                                @Field("mobile_num") String mobile_num);

    /**
     * Hands the raw body to subscribers. Whoever receives the ResponseBody must close it.
     */
    @FormUrlEncoded
    @POST
    rx.Observable<ResponseBody> postMobileNum(@Url String url,
                                      @Field("mobile_num") String mobile_num);

    /**
     * Posts "qid" and parses the reply into GetTagInfo.
     */
    @FormUrlEncoded
    @POST
    Call<GetTagInfo> getPushTags(@Url String url,
                                 @Field("qid") String qid);

    /**
     * Posts "accid" and hands the reply over as a String for the caller to parse.
     */
    @POST
    @FormUrlEncoded
    rx.Observable<String> fetchAccountInfo(@Url String url, @Field("accid") String accid);

    /**
     * A GET by address only, parsed into HotKeyword. The name is singular, unlike the
     * Observable-based getHotKeywords.
     */
    @GET
    Call<HotKeyword> getHotKeyword(@Url String url);

    /**
     * A bare GET with the body delivered as a String on each subscription.
     */
    @GET
    rx.Observable<String> fetchRawMessage(@Url String url);

    /**
     * A bare GET whose reply is parsed into NewsTopicInfos.
     */
    @GET
    Call<NewsTopicInfos> getNewsTopics(@Url String url);

    /**
     * The same single "param" field as postParamRequest, but the reply arrives through an
     * Observable as a String rather than as a raw body.
     */
    @POST
    @FormUrlEncoded
    rx.Observable<String> postParamRequestAppLog(@Url String url,
                                         @Field("param") String param);

    /**
     * A raw GET, identical in signature to fetchRawText, fetchRawResponse, fetchRawStream and
     * fetchRawPayload. The returned body must be closed.
     */
    @GET
    Call<ResponseBody> fetchRawData(
            @Url String url);

    /**
     * Same as fetchRawData. The caller owns the unparsed body and must close it.
     */
    @GET
    Call<ResponseBody> fetchRawText(
            @Url String url);

    /**
     * A GET by address only, delivered as a String. Its signature is the same as fetchRawString
     * and fetchRawSnapshot.
     */
    @GET
    rx.Observable<String> fetchPayload(
            @Url String url);

    /**
     * Same shape as fetchPayload: an address-only GET and a String reply.
     */
    @GET
    rx.Observable<String> fetchRawString(
            @Url String url);

    /**
     * Same shape as fetchPayload and fetchRawString.
     */
    @GET
    rx.Observable<String> fetchRawSnapshot(
            @Url String url);

    /**
     * Address-only GET returning the raw body, which must be closed after reading.
     */
    @GET
    Call<ResponseBody> fetchRawResponse(
            @Url String url);

    /**
     * Address-only GET returning the raw body, which must be closed after reading.
     */
    @GET
    Call<ResponseBody> fetchRawStream(
            @Url String url);

    /**
     * Address-only GET returning the raw body, which must be closed after reading.
     */
    @GET
    Call<ResponseBody> fetchRawPayload(
            @Url String url);

    /**
     * The reply is converted into a concrete ArrayList, not just a List. Both query keys are camel
     * case, "appVer" and "AndroidId", and are sent exactly as written.
     */
    @GET
    Call<ArrayList<SubscribeFirstLevelInfo>> loadSubscribeCategories(@Url String url,
                                                                     @Query("appVer") String appVer,
                                                                     @Query("AndroidId") String androidId);

    @Multipart
    @POST
    rx.Observable<String> uploadFile(@Url String url,
                             @Part MultipartBody.Part filePart,
                             @Part("name") String fileName,
                             @Part("sign") String sign);

    /**
     * The red packet claim state of an account; param names the activity.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> getHongbaoClaimState(@Url String url,
                                            @Field("accid") String accid,
                                            @Field("param") String param);

    /**
     * 进入直播间：按房间号取直播间信息。
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getLiveRoom(@Url String url,
                                   @Field("ttaccid") String ttaccid,
                                   @Field("key") String key,
                                   @Field("accid") String accid,
                                   @Field("roomid") String roomid,
                                   @Field("roomkey") String roomkey,
                                   @Field("position") String position,
                                   @Field("appqid") String appqid,
                                   @Field("softtype") String softtype,
                                   @Field("softname") String softname,
                                   @Field("ver") String ver,
                                   @Field("apptypeid") String apptypeid,
                                   @Field("ime") String ime,
                                   @Field("os") String os,
                                   @Field("channel") String channel,
                                   @Field("deviceid") String deviceid);

    /**
     * 直播间详情
     */
    @FormUrlEncoded
    @POST
    Call<LiveRoomInfo> getRoomInfo(@Url String url,
                                   @Field("key") String key,
                                   @Field("roomid") String roomid,
                                   @Field("ttaccid") String ttaccid,
                                   @Field("position") String position,
                                   @Field("appqid") String appqid,
                                   @Field("softtype") String softtype,
                                   @Field("softname") String softname,
                                   @Field("ver") String ver,
                                   @Field("apptypeid") String apptypeid,
                                   @Field("ime") String ime,
                                   @Field("os") String os,
                                   @Field("channel") String channel,
                                   @Field("deviceid") String deviceid);

    /**
     * 主播自己的直播间
     */
    @FormUrlEncoded
    @POST
    Call<AnchorRoomInfo> getAnchorRoom(@Url String url,
                                       @Field("key") String key,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("position") String position,
                                       @Field("appqid") String appqid,
                                       @Field("softtype") String softtype,
                                       @Field("softname") String softname,
                                       @Field("ver") String ver,
                                       @Field("apptypeid") String apptypeid,
                                       @Field("ime") String ime,
                                       @Field("os") String os,
                                       @Field("channel") String channel,
                                       @Field("accid") String accid,
                                       @Field("deviceid") String deviceid);

    /**
     * 举报主播；accid 为被举报的主播
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> report(@Url String url,
                              @Field("accid") String accid,
                              @Field("ttaccid") String ttaccid,
                              @Field("key") String key,
                              @Field("position") String position,
                              @Field("appqid") String appqid,
                              @Field("softtype") String softtype,
                              @Field("softname") String softname,
                              @Field("ver") String ver,
                              @Field("apptypeid") String apptypeid,
                              @Field("ime") String ime,
                              @Field("os") String os,
                              @Field("channel") String channel,
                              @Field("deviceid") String deviceid);

    /**
     * 直播播放状态统计
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> reportLivePlayStatus(@Url String url,
                                            @Field("avc") String avc,
                                            @Field("puid") String puid,
                                            @Field("timelong") String timelong,
                                            @Field("f") String f,
                                            @Field("speed") String speed,
                                            @Field("sourcefrom") String sourceFrom,
                                            @Field("uid") String uid,
                                            @Field("ime") String ime,
                                            @Field("sc") String sc,
                                            @Field("bz") String bz,
                                            @Field("codebz") String codebz,
                                            @Field("qn") String qn,
                                            @Field("versionid") String versionid,
                                            @Field("packm") String packm,
                                            @Field("os") String os,
                                            @Field("appid") String appid,
                                            @Field("cl") String cl);

    /**
     * 广告监测上报；url 已由调用方编码
     */
    @GET
    Call<ResponseBody> reportUrlEvent(@Url String api,
                                      @Query("product") String product,
                                      @Query("token") String token,
                                      @Query("deviceid") String deviceid,
                                      @Query("phone") String phone,
                                      @Query("os") String os,
                                      @Query("imei") String imei,
                                      @Query("mac") String mac,
                                      @Query("userid") String userid,
                                      @Query("net") String net,
                                      @Query("version") String version,
                                      @Query(value = "url", encoded = true) String url,
                                      @Query("type") String type);

    /**
     * 视频频道列表
     */
    @GET
    rx.Observable<InformationEntity> getVideoInformation(@Url String url,
                                                         @Query("type") String type,
                                                         @Query("refreshtype") String refreshType,
                                                         @Query("first") String first,
                                                         @Query("last") String last,
                                                         @Query("updatetime") String updateTime,
                                                         @Query("param") String param);

    /**
     * 添加收藏；返回 JSON 文本
     */
    @FormUrlEncoded
    @POST
    rx.Observable<String> postFavorite(@Url String api,
                                       @Field("url") String url,
                                       @Field("type") String type,
                                       @Field("ttaccid") String ttaccid,
                                       @Field("param") String param);

    /**
     * 拉取一类收藏；column 为空时取全部
     */
    @FormUrlEncoded
    @POST
    rx.Observable<String> fetchFavorites(@Url String api,
                                         @Field("type") String type,
                                         @Field("ttaccid") String ttaccid,
                                         @Field("column") String column,
                                         @Field("param") String param);

    /**
     * 更新收藏（column 为以 | 分隔的收藏号）
     */
    @FormUrlEncoded
    @POST
    rx.Observable<String> updateFavorites(@Url String api,
                                          @Field("type") String type,
                                          @Field("column") String column,
                                          @Field("ttaccid") String ttaccid,
                                          @Field("param") String param);
}
