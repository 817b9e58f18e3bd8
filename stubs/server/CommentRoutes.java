package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in for the comment host (/comment/api/v4/...) and the interaction lists: comments are
 * stored per article, listed new (paged by endkey) and hot (by ding), replies kept under their parent,
 * dings counted, reports recorded; likes (/pjson/zan, /pjson/cai) counted per news url; the "comments on
 * me / likes on me" lists are built from what was stored.
 * The comment calls send one field, param = URL-encoded Base64 of a JSON object of the fields.
 */
class CommentRoutes {

    private final Store store;

    CommentRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/comment/api/v4/comment/submit", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // ReviewSubmitRequest / CommentSubmitter: rowkey = the article (top level) or the parent comment
                JsonObject p = param(r);
                String content = Store.str(p, "content").trim();
                if (content.length() == 0) {
                    return Response.json(NewsRoutes.one("code", "000002"));
                }
                String userid = Store.str(p, "userid");
                if (userid.length() == 0 || store.getAccount(userid) == null) {
                    return Response.json(NewsRoutes.one("code", "000001"));
                }
                Map<String, Object> comment = new LinkedHashMap<String, Object>();
                String aid = Store.str(p, "aid");
                String parent = Store.str(p, "rowkey");
                synchronized (store) {
                    comment.put("rowkey", store.nextCommentKey());
                    comment.put("aid", aid);
                    comment.put("userid", userid);
                    comment.put("username", Store.str(p, "username"));
                    comment.put("userpic", Store.str(p, "userpic"));
                    comment.put("content", content);
                    comment.put("key", Store.str(p, "key")); // the request's signature, kept as sent
                    comment.put("cts", System.currentTimeMillis());
                    comment.put("ding", 0);
                    comment.put("rev", 0);
                    comment.put("reviews", new ArrayList<Map<String, Object>>());
                    store.commentsByKey.put((String) comment.get("rowkey"), comment);
                    Map<String, Object> parentComment = store.commentsByKey.get(parent);
                    if (parentComment != null) {
                        // a reply: kept under its parent
                        comment.put("parent", parent);
                        replies(parentComment).add(comment);
                        parentComment.put("rev", replies(parentComment).size());
                    } else {
                        List<Map<String, Object>> list = store.commentsByArticle.get(aid);
                        if (list == null) {
                            list = new ArrayList<Map<String, Object>>();
                            store.commentsByArticle.put(aid, list);
                        }
                        list.add(0, comment);
                    }
                }
                return Response.json(NewsRoutes.one("code", "200", "comment", view(comment, 0), "totalrev", total(aid)));
            }
        });
        routes.under("/comment/api/v4/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // /comment/api/v4/{aid}/commentreply : the article's list (new, paged by endkey; hot by ding)
                if (!r.path.endsWith("/commentreply") && !r.path.endsWith("/userreviews")) {
                    return null;
                }
                JsonObject p = param(r);
                String[] parts = r.path.split("/");
                String aid = parts[parts.length - 2];
                if (r.path.endsWith("/userreviews")) {
                    return Response.json(userReviews(aid));
                }
                return Response.json(list(aid, Store.str(p, "endkey"), intOf(p, "limitnum", 20), intOf(p, "hotnum", 10),
                        intOf(p, "revnum", 3)));
            }
        });
        Routes.Handler replies = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // CommentFetchRequest.fetchReplies: rowkey = the parent comment
                JsonObject p = param(r);
                String parent = Store.str(p, "rowkey");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                Map<String, Object> parentComment;
                synchronized (store) {
                    parentComment = store.commentsByKey.get(parent);
                    if (parentComment == null) {
                        return Response.json(NewsRoutes.one("code", "000003"));
                    }
                    for (Map<String, Object> reply : replies(parentComment)) {
                        rows.add(view(reply, 0));
                    }
                }
                // the comment page (CommentDetailActivity.showReviewInfo) shows the parent from the answer
                return Response.json(NewsRoutes.one("code", "200", "comment", view(parentComment, 0), "totalrev", rows.size(),
                        "data", rows, "endkey", ""));
            }
        };
        routes.on("/comment/api/v4/comment/reply", replies);
        routes.on("/comment/api/v4/comment", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                JsonObject p = param(r);
                return Response.json(list(Store.str(p, "aid"), Store.str(p, "endkey"), intOf(p, "limitnum", 20), 10, 3));
            }
        });
        routes.on("/comment/api/v4/ding/to", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // CommentDingRequest: one ding per user and comment
                JsonObject p = param(r);
                String rowkey = Store.str(p, "rowkey");
                String userid = Store.str(p, "userid");
                Map<String, Object> comment;
                synchronized (store) {
                    comment = store.commentsByKey.get(rowkey);
                    if (comment == null) {
                        return Response.json(NewsRoutes.one("code", "000003"));
                    }
                    @SuppressWarnings("unchecked")
                    List<String> by = (List<String>) comment.get("dingBy");
                    if (by == null) {
                        by = new ArrayList<String>();
                        comment.put("dingBy", by);
                    }
                    String who = userid.length() > 0 ? userid : Store.str(p, "ime");
                    if (by.contains(who)) {
                        return Response.json(NewsRoutes.one("code", "200006"));
                    }
                    by.add(who);
                    comment.put("ding", by.size());
                }
                return Response.json(NewsRoutes.one("code", "200", "comment", view(comment, 0)));
            }
        });
        routes.on("/comment/api/v4/report", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // CommentReportRequest: reportrowkey, reason ... recorded (a report on no stored comment is refused)
                JsonObject p = param(r);
                Map<String, String> fields = new LinkedHashMap<String, String>();
                for (String name : p.keySet()) {
                    fields.put(name, Store.str(p, name));
                }
                synchronized (store) {
                    if (!store.commentsByKey.containsKey(Store.str(p, "reportrowkey"))) {
                        return Response.json(NewsRoutes.one("code", "000003"));
                    }
                }
                store.record(r.path, fields);
                return Response.json(NewsRoutes.one("code", "200"));
            }
        });

        // ---- "comments on me" and "likes on me" ----
        Routes.Handler interactive = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // CommentOrZanInfo: replies to (or dings on) this user's comments, 10 a page (pg from 1)
                String accid = r.get("accid");
                boolean zan = r.path.contains("zan");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                synchronized (store) {
                    for (Map<String, Object> c : store.commentsByKey.values()) {
                        if (!accid.equals(c.get("userid"))) {
                            continue;
                        }
                        if (zan) {
                            @SuppressWarnings("unchecked")
                            List<String> by = (List<String>) c.get("dingBy");
                            if (by != null) {
                                for (String who : by) {
                                    rows.add(interaction(c, who, null));
                                }
                            }
                        } else {
                            for (Map<String, Object> reply : replies(c)) {
                                rows.add(interaction(c, (String) reply.get("userid"), reply));
                            }
                        }
                    }
                }
                int pg = Math.max(1, r.getInt("pg", 1));
                int from = Math.min(rows.size(), (pg - 1) * 10);
                int to = Math.min(rows.size(), from + 10);
                return Response.json(NewsRoutes.one("status", true, "is_last", to >= rows.size() ? "1" : "0", "data", rows.subList(from, to)));
            }
        };
        routes.on("/interactive/get_pinglun_list_by_pg", interactive);
        routes.on("/interactive/get_zan_list_by_pg", interactive);
    }

    private Map<String, Object> interaction(Map<String, Object> mine, String actor, Map<String, Object> reply) {
        Store.Account who = store.getAccount(actor);
        return NewsRoutes.one("id", reply != null ? reply.get("rowkey") : mine.get("rowkey") + ":" + actor, "act_accid", actor,
                "act_name", who == null ? actor : who.nickname, "act_img", who == null ? "" : who.figureurl,
                "act_pinglun_content", reply == null ? "" : reply.get("content"), "act_unique_id", reply == null ? "" : reply.get("rowkey"),
                "get_accid", mine.get("userid"), "get_name", mine.get("username"), "get_img", mine.get("userpic"),
                "get_pinglun_id", mine.get("rowkey"), "get_pinglun_content", mine.get("content"), "news_key", mine.get("aid"),
                "news_url", "", "news_img", "", "news_content", "",
                "time", String.valueOf(reply == null ? mine.get("cts") : reply.get("cts")), "is_real_user", who == null ? "0" : "1");
    }

    private Map<String, Object> list(String aid, String endkey, int limit, int hotnum, int revnum) {
        List<Map<String, Object>> all;
        synchronized (store) {
            List<Map<String, Object>> stored = store.commentsByArticle.get(aid);
            all = stored == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(stored);
        }
        // new: newest first, after the endkey the app sends back
        int start = 0;
        if (endkey != null && endkey.length() > 0) {
            for (int i = 0; i < all.size(); i++) {
                if (endkey.equals(all.get(i).get("rowkey"))) {
                    start = i + 1;
                }
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = start; i < all.size() && data.size() < limit; i++) {
            data.add(view(all.get(i), revnum));
        }
        // hot: the most dinged (first page only)
        List<Map<String, Object>> hots = new ArrayList<Map<String, Object>>();
        if (start == 0) {
            List<Map<String, Object>> byDing = new ArrayList<Map<String, Object>>(all);
            Collections.sort(byDing, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return (Integer) b.get("ding") - (Integer) a.get("ding");
                }
            });
            for (Map<String, Object> c : byDing) {
                if ((Integer) c.get("ding") > 0 && hots.size() < hotnum) {
                    hots.add(view(c, revnum));
                }
            }
        }
        return NewsRoutes.one("code", "200", "totalrev", total(aid),
                "endkey", data.isEmpty() ? (endkey == null ? "" : endkey) : data.get(data.size() - 1).get("rowkey"),
                "data", data, "hotsdata", hots);
    }

    private Map<String, Object> userReviews(String userid) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Map<String, Object> c : store.commentsByKey.values()) {
                if (userid.equals(c.get("userid"))) {
                    rows.add(0, view(c, 0));
                }
            }
        }
        return NewsRoutes.one("code", "200", "totalrev", rows.size(), "data", rows);
    }

    private int total(String aid) {
        synchronized (store) {
            int n = 0;
            List<Map<String, Object>> list = store.commentsByArticle.get(aid);
            if (list != null) {
                for (Map<String, Object> c : list) {
                    n += 1 + replies(c).size();
                }
            }
            return n;
        }
    }

    /** CommentInfo as the app reads it, with up to revnum replies. */
    private Map<String, Object> view(Map<String, Object> c, int revnum) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"rowkey", "aid", "userid", "username", "userpic", "content", "cts", "ding", "rev"}) {
            v.put(k, c.get(k));
        }
        v.put("ck", c.get("rowkey"));
        v.put("isblack", 0);
        v.put("isban", 0);
        List<Map<String, Object>> reviews = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> reply : replies(c)) {
            if (reviews.size() < revnum) {
                reviews.add(view(reply, 0));
            }
        }
        v.put("reviews", reviews);
        return v;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> c) {
        return (List<Map<String, Object>>) c.get("reviews");
    }

    /** The param field: URL-encoded (once more by the form) Base64 of a JSON object. */
    static JsonObject param(Request r) {
        String value = r.get("param");
        if (value.contains("%")) {
            value = Request.decode(value);
        }
        return json(value);
    }

    /** Base64 of a JSON object, as the app's encoded fields come. */
    static JsonObject json(String value) {
        try {
            String json = new String(java.util.Base64.getMimeDecoder().decode(value.trim()), "UTF-8");
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static int intOf(JsonObject p, String name, int fallback) {
        try {
            return Integer.parseInt(Store.str(p, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
