/*
 * Holds one page of news search results, the paging cursors for a zixun stream and a video stream,
 * and the split words of the query. SearchPresenter reads the stkey/lastcol pairs and
 * splitwordsarr from each response and sends them back with its next request, so a load-more
 * continues where the last page ended. The item list sits in the field data and is reached through
 * getNewsList and setNewsList. Each item is a NewsData, which adds title, source, timing, picture
 * and video fields to BaseNewsInfo.
 */
package com.cyralin.eastfirst.business.search.data;

import com.cyralin.eastfirst.common.domain.model.BaseNewsInfo;
import com.cyralin.eastfirst.common.domain.model.Image;

import java.io.Serializable;
import java.util.List;

public class NewsSearchInfo implements Serializable {

    /**
     * The constructor does not set videosize or zixunsize, so both stay 0 unless their setters are
     * called.
     */
    private int videosize;
    /**
     * SearchPresenter copies this pair into its videoStkey and videoLastcol and sends them with
     * the next load-more request; a new search replaces them with empty strings.
     */
    private String stkey_video;
    private String lastcol_video;
    /**
     * A single string, separate from the splitword list; SearchPresenter sends it back unchanged
     * as splitWordsArr.
     */
    private String splitwordsarr;

    /**
     * Named data for the response field but exposed as getNewsList.
     */
    private List<NewsData> data;
    private int zixunsize;
    private String stkey_zixun;
    private String lastcol_zixun;
    private List<String> splitword;

    /**
     * Returns the stored list itself, so SearchPresenter's insertion of a header row at index 0
     * changes this object's list.
     */
    public List<NewsData> getNewsList() {
        return data;
    }

    public void setNewsList(List<NewsData> newsList) {
        this.data = newsList;
    }

    /**
     * The parameter order (split words, zixun pair, video pair, items) differs from the field
     * order. Because most arguments are adjacent Strings, swapping two of them still compiles, so
     * check the order at each call.
     */
    public NewsSearchInfo(String splitwordsarr, List<String> splitword,String stkey_zixun,String lastcol_zixun,String stkey_video,String lastcol_video,List<NewsData> data){
        this.splitwordsarr = splitwordsarr;
        this.stkey_zixun = stkey_zixun;
        this.lastcol_zixun = lastcol_zixun;
        this.stkey_video = stkey_video;
        this.lastcol_video = lastcol_video;
        this.splitword = splitword;
        this.data = data;
    }

    public int getVideosize() {
        return videosize;
    }

    public void setVideosize(int videosize) {
        this.videosize = videosize;
    }

    public String getStkey_video() {
        return stkey_video;
    }

    public void setStkey_video(String stkey_video) {
        this.stkey_video = stkey_video;
    }

    public String getLastcol_video() {
        return lastcol_video;
    }

    public void setLastcol_video(String lastcol_video) {
        this.lastcol_video = lastcol_video;
    }

    public int getZixunsize() {
        return zixunsize;
    }

    public void setZixunsize(int zixunsize) {
        this.zixunsize = zixunsize;
    }

    public String getStkey_zixun() {
        return stkey_zixun;
    }

    public void setStkey_zixun(String stkey_zixun) {
        this.stkey_zixun = stkey_zixun;
    }

    public String getLastcol_zixun() {
        return lastcol_zixun;
    }

    public void setLastcol_zixun(String lastcol_zixun) {
        this.lastcol_zixun = lastcol_zixun;
    }

    public String getSplitwordsarr() {
        return splitwordsarr;
    }

    public void setSplitwordsarr(String splitwordsarr) {
        this.splitwordsarr = splitwordsarr;
    }

    public List<String> getSplitword() {
        return splitword;
    }

    public void setSplitword(List<String> splitword) {
        this.splitword = splitword;
    }

    /**
     * 新闻信息。
     *
     */
    public static class NewsData extends BaseNewsInfo implements Serializable{
        /**
         * A fixed serialVersionUID keeps serialized NewsData readable across rebuilds as long as
         * the value is unchanged.
         */
        private static final long serialVersionUID = -5844866699063543719L;
        private String title;
        private String source;
        /**
         * SearchPresenter parses the first item's ts with Long.parseLong and compares it with
         * System.currentTimeMillis, so it must hold decimal epoch milliseconds or the parse throws
         * NumberFormatException.
         */
        private String ts;
        private String date;
        private int bigpic;
        private String isvideo;//是否是视频
        private String video_link;
        private String newsKey;
        private String ispicnews;
        private long videoalltime;
        private int comment_count;//评论数
        private List<Image> imgstr;
        private String endKey;
        private String urlpv;
        private List<String> splitWords;//搜索关键字
        /**
         * url and preload are fields inherited from BaseNewsInfo. Fields not passed here, such as
         * isvideo, newsKey, endKey and type, stay null or 0 until set. SearchPresenter uses this
         * constructor for its header row, with empty strings, a null image list and searchSource
         * as urlpv.
         */
        public NewsData(String url, String title, String ts, String source, String date, List<Image> imageList
            ,int _bigpic,String urlpv,int preload) {
            this.url = url;
            this.title = title;
            this.ts = ts;
            this.source = source;
            this.date = date;
            this.bigpic = _bigpic;
            this.imgstr = imageList;
            this.urlpv = urlpv;
            this.preload = preload;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getIspicnews() {
            return ispicnews;
        }

        public void setIspicnews(String ispicnews) {
            this.ispicnews = ispicnews;
        }

        public int getBigpic() {
            return bigpic;
        }

        public void setBigpic(int bigpic) {
            this.bigpic = bigpic;
        }

        /**
         * Reads the inherited preload field that the constructor sets.
         */
        @Override
        public int getPreload() {
            return preload;
        }

        @Override
        public void setPreload(int preload) {
            this.preload = preload;
        }

        public String getUrlpv() {
            return urlpv;
        }

        public void setUrlpv(String urlpv) {
            this.urlpv = urlpv;
        }

        /**
         * Stays 0 unless setVideoalltime is called, since the constructor leaves it out.
         */
        public long getVideoalltime() {
            return videoalltime;
        }

        public void setVideoalltime(long videoalltime) {
            this.videoalltime = videoalltime;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public String getIsvideo() {
            return isvideo;
        }

        public void setIsvideo(String isvideo) {
            this.isvideo = isvideo;
        }

        /**
         * Can be null, as with the header row SearchPresenter builds with a null image list.
         */
        public List<Image> getImgstr() {
            return imgstr;
        }

        public void setImgstr(List<Image> imglst) {
            this.imgstr = imglst;
        }

        /**
         * type is inherited and never set by the constructor, so it stays null until setType is
         * called.
         */
        @Override
        public String getType() {
            return type;
        }

        @Override
        public void setType(String type) {
            this.type = type;
        }

        public List<String> getSplitWords() {
            return splitWords;
        }

        public void setSplitWords(List<String> splitWords) {
            this.splitWords = splitWords;
        }

        public String getEndKey() {
            return endKey;
        }

        public void setEndKey(String endKey) {
            this.endKey = endKey;
        }

        public String getNewsKey() {
            return newsKey;
        }

        public void setNewsKey(String newsKey) {
            this.newsKey = newsKey;
        }

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

    }
}
