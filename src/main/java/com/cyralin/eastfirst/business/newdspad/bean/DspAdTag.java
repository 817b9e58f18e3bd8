/*
 * Wraps one ad from the DSP response and turns user and download events into report requests.
 * report picks the event by type code. Show and click first post a statistic through AdModel when
 * a DspAdStatistToServerParams has been set, then send tracking URLs through AdTrackReporter. The
 * download and install types only send tracking URLs. handleClick reports a click, then opens the
 * click URL of the first metagroup entry, which is the same URL getClickUrl returns.
 */
package com.cyralin.eastfirst.business.newdspad.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.eastfirst.business.newdspad.data.AdTrackReporter;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.utils.AdLinkOpener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 封装一条DSP广告，提供上报（report）和点击处理（handleClick、getClickUrl）
 */

public class DspAdTag {

    /**
     * Type codes accepted by report. Each one is sent to AdTrackReporter as the matching string,
     * for example REPORT_TYPE_CLICK becomes "2".
     */
    public static final int REPORT_TYPE_SHOW = 1;
    public static final int REPORT_TYPE_CLICK = 2;
    public static final int REPORT_TYPE_STRART_DOWNLOAD = 3;
    public static final int REPORT_TYPE_DOWNLOAD_FINISH = 4;
    public static final int REPORT_TYPE_INSTALL = 5;


    /**
     * Source of every URL this class reports or opens. While it is null, report and handleClick do
     * nothing and getClickUrl returns null.
     */
    private NewGetDspAdHttpResultInfo.ResponseBean.AdsBean dspAdsBean;
    private Context mContext;
    /**
     * Optional. When it is null, show and click skip the AdModel statistic post, but the tracking
     * URLs are still sent.
     */
    private DspAdStatistToServerParams dspAdStatistToServerParams;


    public DspAdTag(Context mContext, NewGetDspAdHttpResultInfo.ResponseBean.AdsBean dspAdsBean) {
        this.mContext = mContext;
        this.dspAdsBean = dspAdsBean;
    }

    /**
     * 处理点击：上报点击并打开点击链接
     *
     * @param view
     * @return 始终返回true
     */
    public boolean handleClick(View view) {
        // The click is reported before the link is opened, so it is counted even if opening fails
        // or leaves the page.
        if (dspAdsBean != null) {
            report(REPORT_TYPE_CLICK);
            List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean> metagroup;
            metagroup = dspAdsBean.getMetagroup();
            if (metagroup != null && metagroup.size() > 0) {
                // Only the first metagroup entry is used. Later entries are never opened.
                NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean metagroupBean = metagroup.get(0);
                String clickurl = metagroupBean.getClickurl();
                // The same click URL is passed as both URL arguments, together with this tag.
                AdLinkOpener.open(mContext, clickurl, clickurl, this);
            }

        }
        return true;
    }

    /**
     * Always returns false and leaves the image view unchanged.
     */
    public boolean setAdOriginIcon(Context context, ImageView imageView) {
        return false;
    }

    public void setAdContainer(View view) {
    }


    /**
     * 按照上报类型进行上报
     */
    public void report(int report_type) {
        // An unknown report_type matches no case and sends nothing.
        if (dspAdsBean != null) {
            switch (report_type) {
                case REPORT_TYPE_SHOW:
                    //曝光
                    if (dspAdStatistToServerParams != null) {
                        AdModel adModel = new AdModel(mContext);
                        adModel.postStatistToServer("show", dspAdStatistToServerParams.getFr_url(),
                                dspAdStatistToServerParams.getGg_url(), dspAdStatistToServerParams.getGg_id(),
                                dspAdStatistToServerParams.getAccurateurl(), dspAdStatistToServerParams.getPgtype(),
                                dspAdStatistToServerParams.getAdpgnum(), dspAdStatistToServerParams.getAdidx(), mAdStasticsCallback);

                    }
                    // 使用track 上报曝光
                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean> metagroup;
                    // First exposure track: every win notice URL of the first metagroup entry is
                    // sent in a single postTrack call.
                    metagroup = dspAdsBean.getMetagroup();
                    if (metagroup != null && metagroup.size() > 0) {
                        NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean metagroupBean = metagroup.get(0);
                        if (metagroupBean != null) {
                            List<String> winnoticeurl = metagroupBean.getWinnoticeurl();
                            //使用\t来进行拼接
                            String fr_url = null;
                            if (winnoticeurl != null) {
                                for (String path : winnoticeurl) {
                                    if (fr_url != null) {
                                        // Joins the list with tabs. For example, ["a","b","c"]
                                        // builds "a", then "a\tb", then "a\tb\tc". A null or empty
                                        // list leaves fr_url null, and that value is passed on to
                                        // postTrack as it is.
                                        path = fr_url + "\t" + path;
                                    }
                                    fr_url = path;
                                }
                            }
                            AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                            String reportType = "1";
                            adTrackReporter.postTrack(reportType, fr_url);
                        }

                    }


                    // Second exposure track, separate from the win notices. A single show can
                    // therefore produce up to three requests: the statistic post, the win notice
                    // track and this AD_EXPOSURE track.
                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean> adtracking = dspAdsBean.getAdtracking();
                    if (adtracking != null) {
                        //查找对应事件的上报链接，只上报第一个
                        for (NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean adtrackingBean : adtracking) {
                            if (adtrackingBean != null) {
                                String trackingeventid = "AD_EXPOSURE";
                                // Calling equals on the constant means an entry with a null event
                                // name just fails to match instead of throwing.
                                if (trackingeventid.equals(adtrackingBean.getTrackingevent())) {
                                    //走上报
                                    String url = adtrackingBean.getTrackingurl();
                                    AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                                    //track 1 is report show
                                    String reportType = "1";
                                    adTrackReporter.postTrack(reportType, url);

                                    // Stops at the first matching entry, so duplicate AD_EXPOSURE
                                    // entries later in the list are not reported.
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // A click sends the AdModel statistic, when set, and the first AD_CLICK tracking
                // URL. There are no win notices for clicks.
                case REPORT_TYPE_CLICK:
                    if (dspAdStatistToServerParams != null) {
                        AdModel adModel = new AdModel(mContext);
                        adModel.postStatistToServer("click", dspAdStatistToServerParams.getFr_url(),
                                dspAdStatistToServerParams.getGg_url(), dspAdStatistToServerParams.getGg_id(),
                                dspAdStatistToServerParams.getAccurateurl(), dspAdStatistToServerParams.getPgtype(),
                                dspAdStatistToServerParams.getAdpgnum(), dspAdStatistToServerParams.getAdidx(), mAdStasticsCallback);
                    }

                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean> adtrackingclick = dspAdsBean.getAdtracking();

                    if (adtrackingclick != null) {
                        //查找对应事件的上报链接，只上报第一个
                        for (NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean adtrackingBean : adtrackingclick) {
                            if (adtrackingBean != null) {
                                String trackingeventid = "AD_CLICK";
                                if (trackingeventid.equals(adtrackingBean.getTrackingevent())) {
                                    //走上报
                                    String url = adtrackingBean.getTrackingurl();
                                    AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                                    //track 2 is report click
                                    String reportType = "2";
                                    adTrackReporter.postTrack(reportType, url);
                                    break;
                                }
                            }
                        }
                    }
                    //这个里面需要有两次上报
                    break;
                // The download and install cases only look up the first tracking entry whose event
                // name matches. If none matches, nothing is sent.
                case REPORT_TYPE_STRART_DOWNLOAD:
                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean> adTracking = dspAdsBean
                            .getAdtracking();
                    if (adTracking != null) {
                        //查找对应事件的上报链接，只上报第一个
                        for (NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean adtrackingBean : adTracking) {
                            if (adtrackingBean != null) {
                                String trackingeventid = "APP_AD_START_DOWNLOAD";
                                if (trackingeventid.equals(adtrackingBean.getTrackingevent())) {
                                    //走上报
                                    String url = adtrackingBean.getTrackingurl();
                                    AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                                    //track 3 is report start download
                                    String reportType = "3";
                                    adTrackReporter.postTrack(reportType, url);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // Uses event name APP_AD_DOWNLOAD with code "4" and marks a finished download, not
                // its start.
                case REPORT_TYPE_DOWNLOAD_FINISH:
                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean> adTracking1 = dspAdsBean
                            .getAdtracking();
                    if (adTracking1 != null) {
                        //查找对应事件的上报链接，只上报第一个
                        for (NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean adtrackingBean : adTracking1) {
                            if (adtrackingBean != null) {
                                String trackingeventid = "APP_AD_DOWNLOAD";
                                if (trackingeventid.equals(adtrackingBean.getTrackingevent())) {
                                    //走上报
                                    String url = adtrackingBean.getTrackingurl();
                                    AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                                    //track 4 is report download finish
                                    String reportType = "4";
                                    adTrackReporter.postTrack(reportType, url);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // Uses event name APP_AD_INSTALL with code "5".
                case REPORT_TYPE_INSTALL:
                    List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean> adTracking2 = dspAdsBean
                            .getAdtracking();
                    if (adTracking2 != null) {
                        //查找对应事件的上报链接，只上报第一个
                        for (NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.AdtrackingBean adtrackingBean : adTracking2) {
                            if (adtrackingBean != null) {
                                String trackingeventid = "APP_AD_INSTALL";
                                if (trackingeventid.equals(adtrackingBean.getTrackingevent())) {
                                    //走上报
                                    String url = adtrackingBean.getTrackingurl();
                                    AdTrackReporter adTrackReporter = new AdTrackReporter(mContext);
                                    //track 5 is report install
                                    String reportType = "5";
                                    adTrackReporter.postTrack(reportType, url);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Must be called before report for the show and click statistic posts to be sent. Tracking
     * does not depend on it.
     */
    public void setDspAdStatistToServerParams(DspAdStatistToServerParams dspAdStatistToServerParams) {
        this.dspAdStatistToServerParams = dspAdStatistToServerParams;
    }

    /**
     * 统计上报的回调，不处理结果
     */
    private Callback<SimpleHttpResposeEntity> mAdStasticsCallback =
            new Callback<SimpleHttpResposeEntity>() {
                // A single callback shared by every statistic post. It discards both the response
                // and the failure, so a failed post is neither retried nor logged.
                @Override
                public void onResponse(Call<SimpleHttpResposeEntity> call,
                                       Response<SimpleHttpResposeEntity> response) {

                }

                @Override
                public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {

                }

            };

    /**
     * Does the same first-entry lookup as handleClick but reports nothing. It returns null when
     * the ad bean is null or the metagroup list is null or empty.
     */
    public String getClickUrl() {
        if (dspAdsBean != null) {
            List<NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean> metagroup;
            metagroup = dspAdsBean.getMetagroup();
            if (metagroup != null && metagroup.size() > 0) {
                NewGetDspAdHttpResultInfo.ResponseBean.AdsBean.MetagroupBean metagroupBean = metagroup.get(0);
                return metagroupBean.getClickurl();
            } else {
                return null;
            }
        }
        return null;
    }
}
