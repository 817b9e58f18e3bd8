/*
 * Read-only shape of a topic reply: a name, a main_news_info list whose entries carry only img1,
 * and list_info groups that each hold a name, an id and s_news_list entries. No class here has a
 * setter or constructor that sets fields. Every getter therefore returns null, or 0 for
 * news_load_key, until the instance is filled from outside, for example by reflection-based
 * parsing.
 */
package com.cyralin.eastfirst.business.newstopic.bean;

import java.util.List;

/**
 * Reply of a topic page: its head news and its groups of news.
 */
public class NewsTopicInfos {

    private String name;
    private List<MainNewsInfo> main_news_info;
    private List<ListInfo> list_info;

    public String getName() {
        return name;
    }

    public List<MainNewsInfo> getMain_news_info() {
        return main_news_info;
    }

    public List<ListInfo> getList_info() {
        return list_info;
    }

    /**
     * One named group of news within the topic; its s_news_list may be null if the reply has no
     * entries for it.
     */
    public static class ListInfo {

        private String id;
        private String name;
        private List<SNewsList> s_news_list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SNewsList> getS_news_list() {
            return s_news_list;
        }

        public static class SNewsList {

            private String url;
            private String title;
            private String source;
            private String time;
            private String preload;
            /**
             * The only numeric field, so it reads 0 rather than null when absent.
             */
            private int news_load_key;
            private String img1;
            private String img2;
            private String img3;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getSource() {
                return source;
            }

            public String getTime() {
                return time;
            }

            public String getPreload() {
                return preload;
            }

            public int getNews_load_key() {
                return news_load_key;
            }

            public String getImg1() {
                return img1;
            }

            public String getImg2() {
                return img2;
            }

            public String getImg3() {
                return img3;
            }
        }
    }

    /**
     * Carries only img1 for each head news entry.
     */
    public static class MainNewsInfo {

        private String img1;

        public String getImg1() {
            return img1;
        }
    }
}
