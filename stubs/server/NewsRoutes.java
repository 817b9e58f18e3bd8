/*
 * Answers the app's news, search, video, channel, article-page, key, time, ad, config, version,
 * weather, picture and CSS requests from the rows and config JSON held in Store. Most list routes
 * pick rows by channel or keyword. They cut a page by comparing each row's numeric key with the
 * start or new key the client sends, then pass the page through entities, which copies each row
 * and drops the internal fields before it is sent. Channel uploads and lookups, and most scans
 * over the news and video rows, lock on the store object while they run.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in for the news, search, channel, video, topic, article-page, signing-key, timestamp,
 * splash, config and version endpoints (newsapi/columns/search/video/key/time/storage/mini hosts).
 * Lists are cut from the seeded rows in {@link Store} and paged by the keys the app sends back.
 */
class NewsRoutes {

    private static final String[] INTERNAL = {"channel", "key", "tags", "maintype_tag"};
    private final Store store;

    NewsRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        // ---- news lists ----
        routes.on("/pjson/local", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // NewsStreamRepository.fetchLocalNews: startkey/newkey/pgnum (pgnum < 0 = newer than newkey)
                store.record(r.path, r.params);
                return Response.json(pagedEntity(channelRows(r.get("type")), r.get("startkey"), r.get("newkey"),
                        r.getInt("pgnum", 1), 15));
            }
        });
        routes.on("/pjson", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // NewsStreamRepository.fetchNewsList: keyword channels, paged by stkey_*/lastcol_*
                store.record(r.path, r.params);
                return Response.json(keywordPage(r, false));
            }
        });
        routes.on("/search_all/appsearch", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(keywordPage(r, true));
            }
        });
        routes.on("/subscribe/news", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                List<JsonObject> rows = matching(categoryKeyword(r.get("categoryId")), store.news);
                return Response.json(pagedEntity(rows, r.get("startkey"), r.get("newkey"), r.getInt("pgnum", 1),
                        r.getInt("count", 10)));
            }
        });
        routes.on("/offline", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                List<JsonObject> rows = channelRows(r.get("type"));
                int num = Math.min(r.getInt("num", 20), rows.size());
                return Response.json(one("data", entities(rows.subList(0, num))));
            }
        });
        routes.on("/detail/newslist", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // related rows: the same channel as the article, the article itself left out
                JsonObject article = store.findNews(r.get("url"), false);
                String channel = article == null ? r.get("type") : Store.str(article, "channel");
                List<JsonObject> related = new ArrayList<JsonObject>();
                for (JsonObject row : channelRows(channel)) {
                    if (row != article && related.size() < 5) {
                        related.add(row);
                    }
                }
                return Response.json(one("stat", "1", "data", entities(related)));
            }
        });
        Routes.Handler rank = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the rank list's rows: a picture row carries both its list (miniimg) and large (lbimg)
                // pictures, a row without pictures is a text row (ispicnews -1)
                List<JsonObject> rows = entities(hotRank(r.path, r.get("type")));
                for (JsonObject row : rows) {
                    JsonArray mini = row.getAsJsonArray("miniimg");
                    JsonArray large = row.getAsJsonArray("lbimg");
                    if (mini.size() == 0 && large.size() == 0) {
                        row.addProperty("ispicnews", -1);
                    } else if (mini.size() == 0) {
                        row.add("miniimg", large.deepCopy());
                    } else if (large.size() == 0) {
                        JsonArray first = new JsonArray();
                        first.add(mini.get(0).deepCopy());
                        row.add("lbimg", first);
                    }
                }
                return Response.json(one("data", rows));
            }
        };
        routes.on("/newsranklist/realtime", rank);
        routes.on("/newsranklist/sevendays", rank);
        routes.on("/newsranklist/thirtydays", rank);
        routes.on("/hotwords/hot", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(one("ret", store.hotWords));
            }
        });
        routes.on("/subscribe/splitwords", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(splitWords(r.get("reqwords")));
            }
        });
        routes.on("/subscribe/category", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(store.config.get("subscribe_category"));
            }
        });
        routes.on("/subscribe/list", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // SubscribeRepository: each category (TitleInfo) with its catalogs under subscribtInfoList
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (JsonElement e : store.config.getAsJsonArray("subscribe_category")) {
                    JsonObject category = e.getAsJsonObject();
                    List<Map<String, Object>> catalogs = new ArrayList<Map<String, Object>>();
                    for (JsonElement c : category.getAsJsonArray("sub_list")) {
                        JsonObject sub = c.getAsJsonObject();
                        catalogs.add(one("title", Store.str(sub, "title"), "img", Store.str(sub, "img"),
                                "order", sub.get("order_num").getAsInt(), "maintype", Store.str(sub, "maintype")));
                    }
                    list.add(one("type", Store.str(category, "pinyin"), "name", Store.str(category, "title"), "url", "",
                            "subscribtInfoList", catalogs));
                }
                return Response.json(list);
            }
        });

        // ---- videos ----
        routes.on("/app_video/getvideos", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // VideoInformationRepository: refreshtype = page size, first = end key, last = new key,
                // updatetime = page (below 0: a pull for rows newer than last)
                int pg = r.getInt("updatetime", 1) < 0 ? -1 : 1;
                return Response.json(pagedEntity(videoRows(r.get("type")), r.get("first"), r.get("last"), pg,
                        r.getInt("refreshtype", 10)));
            }
        });
        routes.on("/app_video/columns", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(store.channels.get("video"));
            }
        });
        routes.on("/app_video/relevant", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                List<JsonObject> related = new ArrayList<JsonObject>();
                for (JsonObject row : videoRows(r.get("type"))) {
                    if (!Store.str(row, "url").equals(r.get("url")) && related.size() < 6) {
                        related.add(row);
                    }
                }
                return Response.json(one("data", entities(related)));
            }
        });

        // ---- channels ----
        routes.on("/specialarea", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // ChannelManager asks for the default columns (area_province_name is set)
                return Response.json(one("gps", store.channels.get("gps"), "default_list", store.channels.get("default_list")));
            }
        });
        routes.on("/put", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // ChannelSyncHelper.uploadChannels: info = JSON array text of the user's channels
                String owner = channelOwner(r);
                synchronized (store) {
                    store.storedChannels.put(owner, r.get("info"));
                }
                return Response.json(one("stat", 1, "info", r.get("info")));
            }
        });
        routes.on("/get", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String info;
                synchronized (store) {
                    info = store.storedChannels.get(channelOwner(r));
                }
                return Response.json(one("stat", info == null ? 0 : 1, "info", info == null ? "" : info));
            }
        });

        // ---- topic json, article pages (image news is read from #content figures) ----
        routes.under("/sharefolder/mtheme_json/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String name = r.path.substring("/sharefolder/mtheme_json/".length());
                if (name.endsWith(".json")) {
                    name = name.substring(0, name.length() - 5);
                }
                for (JsonElement e : store.topics) {
                    if (name.equals(Store.str(e.getAsJsonObject(), "id"))) {
                        return Response.json(e);
                    }
                }
                return null;
            }
        });
        routes.under("/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                JsonObject row = store.findNews(r.path, true);
                return row == null ? null : Response.html(articlePage(row));
            }
        });

        // ---- signing key, timestamp ----
        routes.on("/getkey/key", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // a 13-char key: position 0 and 9 are fillers, 1-8 the digest part, 10-12 the random part
                return Response.json(Collections.singletonList(randomKey()));
            }
        });
        routes.on("/statistics/timestamp", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(one("timestamp", System.currentTimeMillis()));
            }
        });

        // ---- splash, ads, switches, config, version ----
        routes.on("/admethod/appad", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // AdModel.loadNewsPage: the ads for a page of type pgtype (list, detail), as rows of InformationEntity
                // (pgtype open: the splash items of WelcomeActivity)
                JsonArray ads = "open".equals(r.get("pgtype")) ? store.splash : store.adsFor(r.get("pgtype"));
                return Response.json(one("stat", ads.size() == 0 ? "0" : "1", "data", ads, "count", ads.size()));
            }
        });
        routes.on("/admethod/listad", configPart("listad"));
        routes.on("/remote/switch", configPart("switch"));
        routes.on("/global/config", configPart("global"));
        routes.on("/activityv2/s_window", configPart("s_window"));
        routes.on("/olympic", configPart("olympic"));
        routes.on("/sound", configPart("breakfast"));
        routes.on("/android/updateinfov2.dat", configPart("version"));
        routes.on("/software/update", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // UpgradeManager: code 1001 = forced update, 1002 = optional update, anything else = none
                JsonObject version = store.config.getAsJsonObject("version");
                int latest = version.get("versionCode").getAsInt();
                boolean newer = isNewer(Store.str(version, "versionName"), r.get("version"), latest);
                return Response.json(one("code", newer ? (version.has("force") && version.get("force").getAsBoolean() ? 1001 : 1002) : 0,
                        "data", one("versionName", Store.str(version, "versionName"), "downloadUrl", Store.str(version, "downloadUrl"),
                                "description", Store.str(version, "description"))));
            }
        });
        routes.under("/data/city/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // WeatherFetcher: http://forecast.example/data/city/CODE.js
                String code = r.path.substring("/data/city/".length()).replace(".js", "");
                JsonObject weather = store.config.getAsJsonObject("weather");
                if (weather.has(code)) {
                    return Response.json(one("weatherinfo", weather.get(code)));
                }
                // WeatherHeaderView asks by the city channel's name
                for (Map.Entry<String, JsonElement> e : weather.entrySet()) {
                    if (code.equals(Store.str(e.getValue().getAsJsonObject(), "city"))) {
                        return Response.json(one("weatherinfo", e.getValue()));
                    }
                }
                return null;
            }
        });
        Routes.Handler pictures = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the pictures the seeded rows, default avatars and uploaded portraits name: a plain block
                // in a colour taken from the name
                return new Response(200, "image/png", picture(r.path));
            }
        };
        routes.under("/img/", pictures);
        routes.under("/ttapp/", pictures);
        routes.under("/portrait/", pictures);
        routes.on("/app/allcss", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // NewsDetailCache.preload: data = the style sheets the detail template uses, each fetched and cached
                List<String> urls = new ArrayList<String>();
                for (Map.Entry<String, JsonElement> e : store.config.getAsJsonObject("css").entrySet()) {
                    urls.add("http://" + (r.host.length() == 0 ? "css.news.example" : r.host) + "/css/" + e.getKey());
                }
                return Response.json(one("data", urls));
            }
        });
        routes.under("/css/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                JsonElement css = store.config.getAsJsonObject("css").get(r.path.substring("/css/".length()));
                return css == null ? null : Response.text(200, "text/css; charset=UTF-8", css.getAsString());
            }
        });
    }

    // ---------- lists ----------

    /** Rows of a channel, newest first; "toutiao" (the headline channel) mixes every channel. */
    List<JsonObject> channelRows(String channel) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject row : store.news) {
                if ("toutiao".equals(channel) || channel.length() == 0 || channel.equals(Store.str(row, "channel"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    List<JsonObject> videoRows(String channel) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject row : store.videos) {
                if (channel.length() == 0 || "video".equals(channel) || "vtuijian".equals(channel) || channel.equals(Store.str(row, "channel"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * One page: with pgnum < 0 (pull to refresh) the rows newer than newkey; with a startkey the rows
     * older than it; else the newest. endkey = oldest key sent, newkey = newest key seen.
     */
    Map<String, Object> pagedEntity(List<JsonObject> rows, String startkey, String newkey, int pgnum, int size) {
        long start = parseKey(startkey);
        long newest = parseKey(newkey);
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            if ((pgnum < 0 && newest > 0 ? key(row) > newest : start <= 0 || key(row) < start) && page.size() < size) {
                page.add(row);
            }
        }
        long end = start;
        long top = newest;
        for (JsonObject row : page) {
            end = end <= 0 ? key(row) : Math.min(end, key(row));
            top = Math.max(top, key(row));
        }
        if (pgnum < 0 && start > 0) {
            end = start;
        }
        return one("stat", page.isEmpty() ? "0" : "1", "info", page.isEmpty() ? "no more" : "",
                "endkey", end > 0 ? String.valueOf(end) : "", "newkey", top > 0 ? String.valueOf(top) : "",
                "count", page.size(), "data", entities(page));
    }

    /**
     * Keyword lists (keyword channels and search): articles and videos matching the keyword, each
     * paged by its own start key (stkey_zixun / stkey_video); lastcol_* count what was sent so far.
     */
    Map<String, Object> keywordPage(Request r, boolean searchShape) {
        String keyword = r.get("keywords").trim();
        List<JsonObject> articles = matching(keyword, store.news);
        List<JsonObject> clips = matching(keyword, store.videos);
        // pages hold 10 rows, the size the app pages by
        int size = 10;
        List<JsonObject> videoPage = after(clips, parseKey(r.get("stkey_video")), 2);
        List<JsonObject> articlePage = after(articles, parseKey(r.get("stkey_zixun")), size - videoPage.size());
        videoPage = after(clips, parseKey(r.get("stkey_video")), size - articlePage.size());
        int lastcolZixun = r.getInt("lastcol_zixun", 0) + articlePage.size();
        int lastcolVideo = r.getInt("lastcol_video", 0) + videoPage.size();
        List<String> words = splitWords(keyword);
        StringBuilder joined = new StringBuilder();
        for (String w : words) {
            joined.append(joined.length() == 0 ? "" : ",").append(w);
        }
        List<JsonObject> page = new ArrayList<JsonObject>(articlePage);
        page.addAll(videoPage);
        Map<String, Object> body = one("stat", page.isEmpty() ? "0" : "1",
                "stkey_zixun", articlePage.isEmpty() ? r.get("stkey_zixun") : String.valueOf(key(articlePage.get(articlePage.size() - 1))),
                "lastcol_zixun", String.valueOf(lastcolZixun),
                "stkey_video", videoPage.isEmpty() ? r.get("stkey_video") : String.valueOf(key(videoPage.get(videoPage.size() - 1))),
                "lastcol_video", String.valueOf(lastcolVideo), "splitwordsarr", joined.toString());
        if (searchShape) {
            body.put("zixunsize", articles.size());
            body.put("videosize", clips.size());
            body.put("splitword", words);
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (JsonObject row : page) {
                data.add(searchRow(row));
            }
            body.put("data", data);
        } else {
            body.put("splitword", joined.toString());
            body.put("count", page.size());
            body.put("data", entities(page));
        }
        return body;
    }

    /** NewsSearchInfo.NewsData: the row under the search result's names. */
    private Map<String, Object> searchRow(JsonObject row) {
        JsonArray images = row.has("lbimg") && row.getAsJsonArray("lbimg").size() > 0 ? row.getAsJsonArray("lbimg")
                : row.has("miniimg") ? row.getAsJsonArray("miniimg") : new JsonArray();
        return one("url", Store.str(row, "url"), "type", Store.str(row, "type"), "title", Store.str(row, "topic"),
                "source", Store.str(row, "source"), "date", Store.str(row, "date"), "ts", String.valueOf(millis(Store.str(row, "date"))),
                "bigpic", "1".equals(Store.str(row, "bigpic")) ? 1 : 0,
                "isvideo", Store.str(row, "isvideo").length() == 0 ? "0" : Store.str(row, "isvideo"),
                "video_link", Store.str(row, "video_link"),
                "videoalltime", row.has("videoalltime") ? row.get("videoalltime").getAsLong() : 0L, "newsKey", Store.str(row, "rowkey"),
                "ispicnews", Store.str(row, "ispicnews").length() == 0 ? "0" : Store.str(row, "ispicnews"),
                "comment_count", row.has("comment_count") ? row.get("comment_count").getAsInt() : 0,
                "imgstr", images, "endKey", String.valueOf(key(row)), "urlpv", "0");
    }

    /** Rows whose title, source, channel or tags contain the keyword (or any of its words). */
    List<JsonObject> matching(String keyword, List<JsonObject> all) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<String> words = splitWords(keyword);
        if (words.isEmpty()) {
            return rows;
        }
        synchronized (store) {
            for (JsonObject row : all) {
                String text = (Store.str(row, "topic") + " " + Store.str(row, "source") + " "
                        + Store.str(row, "channel") + " " + Store.str(row, "tags")).toLowerCase();
                for (String w : words) {
                    if (text.contains(w.toLowerCase())) {
                        rows.add(row);
                        break;
                    }
                }
            }
        }
        return rows;
    }

    /** A subscription category named by its type or pinyin stands for its keyword (maintype). */
    String categoryKeyword(String id) {
        for (JsonElement e : store.config.getAsJsonArray("subscribe_list")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "type"))) {
                return Store.str(e.getAsJsonObject(), "maintype");
            }
        }
        for (JsonElement e : store.config.getAsJsonArray("subscribe_category")) {
            for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sub_list")) {
                if (id.equals(Store.str(sub.getAsJsonObject(), "maintype_pinyin"))) {
                    return Store.str(sub.getAsJsonObject(), "maintype");
                }
            }
        }
        return id;
    }

    private static List<JsonObject> after(List<JsonObject> rows, long start, int size) {
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            if ((start <= 0 || key(row) < start) && page.size() < size) {
                page.add(row);
            }
        }
        return page;
    }

    /** Words of a query: split on blanks and punctuation; a known hot word or stored tag inside the text counts too. */
    List<String> splitWords(String text) {
        List<String> words = new ArrayList<String>();
        if (text == null) {
            return words;
        }
        for (String w : text.split("[\\s,，。、;；|]+")) {
            if (w.length() > 0 && !words.contains(w)) {
                words.add(w);
            }
        }
        List<String> known = new ArrayList<String>();
        for (JsonElement e : store.hotWords) {
            known.add(e.getAsString());
        }
        synchronized (store) {
            for (List<JsonObject> rows : Arrays.asList(store.news, store.videos)) {
                for (JsonObject row : rows) {
                    known.addAll(Arrays.asList(Store.str(row, "tags").split(" ")));
                }
            }
        }
        for (String hot : known) {
            if (hot.length() > 0 && text.contains(hot) && !words.contains(hot)) {
                words.add(hot);
            }
        }
        return words;
    }

    /** Hot rank: rows ordered by clicks and comments; the range picks how many count. */
    List<JsonObject> hotRank(String path, String channel) {
        List<JsonObject> rows = channelRows(channel == null || channel.length() == 0 ? "toutiao" : channel);
        if (rows.isEmpty()) {
            rows = channelRows("toutiao");
        }
        final Map<JsonObject, Integer> score = new LinkedHashMap<JsonObject, Integer>();
        synchronized (store) {
            for (JsonObject row : rows) {
                String url = Store.str(row, "url");
                int clicks = 0;
                List<Map<String, String>> reports = store.reports.get("/appstatistics/newsclick");
                if (reports != null) {
                    for (Map<String, String> rep : reports) {
                        if (url.equals(rep.get("url"))) {
                            clicks++;
                        }
                    }
                }
                int comments = row.has("comment_count") ? row.get("comment_count").getAsInt() : 0;
                score.put(row, clicks * 10 + comments);
            }
        }
        List<JsonObject> ranked = new ArrayList<JsonObject>(rows);
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return score.get(b) - score.get(a);
            }
        });
        int limit = path.endsWith("realtime") ? 10 : path.endsWith("sevendays") ? 15 : 20;
        return ranked.subList(0, Math.min(limit, ranked.size()));
    }

    // ---------- pages ----------

    /** The article page the detail screen loads; a picture set lists its images as figures in #content. */
    String articlePage(JsonObject row) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(Store.str(row, "topic"))).append("</title></head><body>")
                .append("<h1>").append(escape(Store.str(row, "topic"))).append("</h1>")
                .append("<p class=\"source\">").append(escape(Store.str(row, "source"))).append(" ")
                .append(escape(Store.str(row, "date"))).append("</p><div id=\"content\">");
        JsonElement set = store.imageSets.get(Store.str(row, "rowkey"));
        if (set != null) {
            for (JsonElement e : set.getAsJsonArray()) {
                JsonObject fig = e.getAsJsonObject();
                html.append("<figure><a href=\"").append(escape(Store.str(fig, "src"))).append("\"><img src=\"")
                        .append(escape(Store.str(fig, "src"))).append("\"></a><figcaption>")
                        .append(escape(Store.str(fig, "caption"))).append("</figcaption></figure>");
            }
        } else {
            html.append("<p>").append(escape(Store.str(row, "summary").length() > 0 ? Store.str(row, "summary")
                    : Store.str(row, "topic"))).append("</p>");
        }
        html.append("</div></body></html>");
        return html.toString();
    }

    static byte[] picture(String name) {
        int rgb = (name.hashCode() & 0x7F7F7F) + 0x404040;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------- helpers ----------

    private Routes.Handler configPart(final String name) {
        return new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(store.config.get(name));
            }
        };
    }

    /** The user's channel list is kept per account (logged in) or per device. */
    private static String channelOwner(Request r) {
        String owner = r.first("accid", "ttaccid", "ime", "imei", "deviceid");
        return owner.length() == 0 ? "anonymous" : owner;
    }

    /** 13 chars from [0-9a-z]; the code reads chars 10-12 as numbers mod 8 and mod 4. */
    private String randomKey() {
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            sb.append(alphabet.charAt(store.random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static boolean isNewer(String latestName, String clientVersion, int latestCode) {
        if (clientVersion == null || clientVersion.length() == 0) {
            return true;
        }
        if (clientVersion.matches("\\d+")) {
            return latestCode > Long.parseLong(clientVersion);
        }
        String[] a = latestName.split("\\.");
        String[] b = clientVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long key(JsonObject row) {
        return row.get("key").getAsLong();
    }

    /** "yyyy-MM-dd HH:mm" as epoch milliseconds (search rows carry their time so), 0 when unreadable. */
    static long millis(String date) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static long parseKey(String s) {
        try {
            return s == null || s.length() == 0 || "null".equals(s) ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The rows as the app's models read them (internal fields left out). */
    static List<JsonObject> entities(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            for (String name : INTERNAL) {
                copy.remove(name);
            }
            out.add(copy);
        }
        return out;
    }

    /** A JSON object of the name/value pairs given, in their order. */
    static Map<String, Object> one(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
