package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Backend stand-in: the in-memory state of the app's servers. Seeded at start from the JSON files in
 * stubs/server/data/ (news, channels, videos, live rooms, topics, image sets, splash items, hot words,
 * config); everything the app sends (accounts, SMS codes, comments, likes, favourites, follows, reports,
 * statistics) is kept here so tests can read it back.
 */
public class Store {

    // ---------- seed ----------
    /** All news rows, newest first; each carries "channel" and a numeric paging "key". */
    final List<JsonObject> news = new ArrayList<JsonObject>();
    /** Video rows, newest first, with "channel" and "key". */
    final List<JsonObject> videos = new ArrayList<JsonObject>();
    final JsonObject channels;
    final JsonObject live;
    final JsonArray topics;
    final JsonObject imageSets;
    final JsonArray splash;
    final JsonArray hotWords;
    final JsonObject config;
    private long nextKey = 1;

    // ---------- state ----------
    final Map<String, Account> accountsById = new LinkedHashMap<String, Account>();
    /** Latest SMS code per mobile number (kept so a test can read it, as a user reads the message). */
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** Image captcha text per mobile number. */
    final Map<String, String> captchas = new LinkedHashMap<String, String>();
    final Map<String, List<Map<String, Object>>> commentsByArticle = new LinkedHashMap<String, List<Map<String, Object>>>();
    final Map<String, Map<String, Object>> commentsByKey = new LinkedHashMap<String, Map<String, Object>>();
    /** Favourites per account id: column id → stored row. */
    final Map<String, Map<String, JsonObject>> favourites = new LinkedHashMap<String, Map<String, JsonObject>>();
    /** Live follows: follower accid → anchor accids. */
    final Map<String, List<String>> follows = new LinkedHashMap<String, List<String>>();
    /** Live rooms by roomid (seeded, plus those anchors create). */
    final Map<String, JsonObject> rooms = new LinkedHashMap<String, JsonObject>();
    /** Visitors per roomid and rooms visited per accid. */
    final Map<String, List<String>> roomVisitors = new LinkedHashMap<String, List<String>>();
    final Map<String, List<String>> visitHistory = new LinkedHashMap<String, List<String>>();
    /** Channel lists uploaded per account (the storage host's put/get). */
    final Map<String, String> storedChannels = new LinkedHashMap<String, String>();
    /** Feedback chat per account. */
    final Map<String, List<Map<String, String>>> chats = new LinkedHashMap<String, List<Map<String, String>>>();
    final Map<String, String> inviteCodes = new LinkedHashMap<String, String>();
    final Map<String, String> invitedBy = new LinkedHashMap<String, String>();
    /** The last day each account signed in (yyyy-MM-dd). */
    final Map<String, String> signDays = new LinkedHashMap<String, String>();

    // ---------- records for tests ----------
    /** Request count per path. */
    final Map<String, Integer> hits = new LinkedHashMap<String, Integer>();
    /** Fields of each report/statistics call, per path. */
    final Map<String, List<Map<String, String>>> reports = new LinkedHashMap<String, List<Map<String, String>>>();
    final List<String> requestLog = new ArrayList<String>();

    final Random random = new Random();
    private int nextAccid = 10000001;
    private int nextColumn = 1;
    private int nextCommentKey = 1;
    private int nextRoom = 1;

    Store() {
        JsonObject seedNews = readJson("news.json").getAsJsonObject();
        for (JsonElement e : seedNews.getAsJsonArray("items")) {
            news.add(e.getAsJsonObject());
        }
        JsonObject seedVideos = readJson("videos.json").getAsJsonObject();
        for (JsonElement e : seedVideos.getAsJsonArray("items")) {
            videos.add(e.getAsJsonObject());
        }
        // oldest row gets the smallest key, so "newer than" is key > n
        for (int i = news.size() - 1; i >= 0; i--) {
            news.get(i).addProperty("key", nextKey++);
        }
        for (int i = videos.size() - 1; i >= 0; i--) {
            videos.get(i).addProperty("key", nextKey++);
        }
        channels = readJson("channels.json").getAsJsonObject();
        live = readJson("live.json").getAsJsonObject();
        for (JsonElement e : live.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            rooms.put(room.get("roomid").getAsString(), room);
        }
        topics = readJson("topics.json").getAsJsonObject().getAsJsonArray("items");
        imageSets = readJson("imagesets.json").getAsJsonObject();
        splash = readJson("splash.json").getAsJsonObject().getAsJsonArray("items");
        hotWords = readJson("hotwords.json").getAsJsonObject().getAsJsonArray("items");
        config = readJson("config.json").getAsJsonObject();
    }

    // ---------- data files ----------

    /** Opens a seed file: first from the class path (server/data/NAME), else from stubs/server/data/ under the working dir or a parent. */
    static InputStream openData(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/server/data/" + name);
        if (in == null) {
            in = Store.class.getResourceAsStream("/" + name);
        }
        if (in != null) {
            return in;
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/data/" + name);
            if (f.isFile()) {
                return new FileInputStream(f);
            }
            dir = dir.getParentFile();
        }
        throw new FileNotFoundException("stubs/server/data/" + name);
    }

    static JsonElement readJson(String name) {
        try {
            InputStream in = openData(name);
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                return new JsonParser().parse(reader);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name + " unreadable", e);
        }
    }

    // ---------- news ----------

    /** Adds a row at the top of a channel (as the news feed would receive a new story); returns it. */
    public synchronized JsonObject addNews(String channel, String topic, String source) {
        JsonObject row = new JsonObject();
        long key = nextKey++;
        row.addProperty("channel", channel);
        row.addProperty("topic", topic);
        row.addProperty("source", source);
        row.addProperty("url", "http://mini.news.example/" + channel + "/n" + key + ".html");
        row.addProperty("rowkey", "n" + key);
        row.addProperty("type", channel);
        row.addProperty("date", "2020-01-01 08:00");
        row.addProperty("bigpic", "0");
        row.add("miniimg", new JsonArray());
        row.add("lbimg", new JsonArray());
        row.addProperty("key", key);
        news.add(0, row);
        return row;
    }

    /** The news or video row of a url, or (byPath) of the path part of its url; null when none. */
    synchronized JsonObject findNews(String url, boolean byPath) {
        for (List<JsonObject> list : java.util.Arrays.asList(news, videos)) {
            for (JsonObject row : list) {
                String own = str(row, "url");
                if ((byPath ? own.substring(Math.max(0, own.indexOf('/', own.indexOf("//") + 2))) : own).equals(url)) {
                    return row;
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---------- accounts ----------

    public static class Account {
        public String accid;
        public String loginname;
        public String password = "";
        public int usertype;
        public String nickname;
        public int sex;
        public String figureurl = "";
        public String email = "";
        public String binddate;
        public int bonus;
        public int logincnt;
        /** Login key handed out at each login; keylogin and the quick-login token check it. */
        public String token = "";
        /** Other login names bound to this account, by usertype. */
        public final Map<Integer, String> bound = new LinkedHashMap<Integer, String>();
        public boolean anchor;
        public String introduce = "";
        public String headpic = "";
        public String age = "";
        public String address = "";
    }

    synchronized Account newAccount(String loginname, int usertype) {
        Account a = new Account();
        a.accid = String.valueOf(nextAccid++);
        a.loginname = loginname;
        a.usertype = usertype;
        a.nickname = "用户" + a.accid.substring(a.accid.length() - 4);
        a.binddate = String.valueOf(System.currentTimeMillis() / 1000); // registration time, unix seconds
        a.bound.put(usertype, loginname);
        accountsById.put(a.accid, a);
        return a;
    }

    public synchronized Account findAccount(String loginname, int usertype) {
        for (Account a : accountsById.values()) {
            String name = a.bound.get(usertype);
            if (loginname.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** Any usertype: a mobile number or third-party name already bound to an account. */
    public synchronized Account findAccount(String loginname) {
        for (Account a : accountsById.values()) {
            if (a.bound.containsValue(loginname)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account getAccount(String accid) {
        return accountsById.get(accid);
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    // ---------- SMS / captcha ----------

    synchronized String issueSmsCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[backend stand-in] SMS code for " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** True when the code is the last one sent to the number; a used code is spent. */
    synchronized boolean checkSmsCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    /** The last SMS code sent to a number (what the user would read on the phone), or null. */
    public synchronized String getSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized String getCaptcha(String mobile) {
        return captchas.get(mobile);
    }

    // ---------- records ----------

    synchronized void count(String path) {
        Integer n = hits.get(path);
        hits.put(path, n == null ? 1 : n + 1);
    }

    synchronized int record(String path, Map<String, String> fields) {
        List<Map<String, String>> list = reports.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            reports.put(path, list);
        }
        list.add(new LinkedHashMap<String, String>(fields));
        return list.size();
    }

    synchronized void log(String line) {
        requestLog.add(line);
    }

    /** How many requests reached a path (e.g. "/appstatistics/newsclick"). */
    public synchronized int getHits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    /** The fields of each report or statistics call received on a path. */
    public synchronized List<Map<String, String>> getReports(String path) {
        List<Map<String, String>> list = reports.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
    }

    public synchronized List<String> getRequestLog() {
        return new ArrayList<String>(requestLog);
    }

    public synchronized List<Map<String, Object>> getComments(String aid) {
        List<Map<String, Object>> list = commentsByArticle.get(aid);
        return list == null ? Collections.<Map<String, Object>>emptyList() : new ArrayList<Map<String, Object>>(list);
    }

    public synchronized List<JsonObject> getFavourites(String accid) {
        Map<String, JsonObject> map = favourites.get(accid);
        return map == null ? Collections.<JsonObject>emptyList() : new ArrayList<JsonObject>(map.values());
    }

    public synchronized List<String> getFollows(String accid) {
        List<String> list = follows.get(accid);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** A live room by roomid (a copy), or null. */
    public synchronized JsonObject getRoom(String roomid) {
        JsonObject room = rooms.get(roomid);
        return room == null ? null : room.deepCopy();
    }

    public synchronized List<String> getRoomVisitors(String roomid) {
        List<String> list = roomVisitors.get(roomid);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** Rooms an account watched, newest first. */
    public synchronized List<String> getVisitHistory(String accid) {
        List<String> list = visitHistory.get(accid);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** Adds a feedback-chat line for a user (type "0" = the user's question, "1" = a support answer). */
    public synchronized void addChat(String accid, String content, String type) {
        List<Map<String, String>> list = chats.get(accid);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            chats.put(accid, list);
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("col", String.valueOf(list.size() + 1));
        m.put("content", content);
        m.put("type", type);
        m.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        list.add(m);
    }

    /** What a support agent types back to a user's feedback chat. */
    public void answerChat(String accid, String content) {
        addChat(accid, content, "1");
    }

    /** Sets the version /software/update offers (code 0 or below the app's own: no update). */
    public synchronized void setLatestVersion(int versionCode, String versionName) {
        JsonObject version = config.getAsJsonObject("version");
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
    }

    /** Whether the offered version is a forced update (/software/update answers 1001) or optional (1002). */
    public synchronized void setForcedUpdate(boolean force) {
        config.getAsJsonObject("version").addProperty("force", force);
    }

    /** Sets one key of the global config /global/config hands out (switches, mute list, listed accounts). */
    public synchronized void setGlobal(String key, String value) {
        config.getAsJsonObject("global").addProperty(key, value);
    }

    /** Adds an ad the ad server hands out for pages of type pgtype (list, detail); fields as NewsEntity names them. */
    public synchronized JsonObject addAd(String pgtype, Map<String, Object> fields) {
        JsonObject ad = Response.GSON.toJsonTree(fields).getAsJsonObject();
        ad.addProperty("pgtype", pgtype);
        ad.addProperty("isadv", "1");
        config.getAsJsonArray("ads").add(ad);
        return ad;
    }

    /** Takes every ad off the ad server. */
    public synchronized void clearAds() {
        config.add("ads", new JsonArray());
    }

    synchronized JsonArray adsFor(String pgtype) {
        JsonArray ads = new JsonArray();
        for (JsonElement ad : config.getAsJsonArray("ads")) {
            if (pgtype.equals(str(ad.getAsJsonObject(), "pgtype"))) {
                ads.add(ad);
            }
        }
        return ads;
    }

    synchronized String nextColumn() {
        return String.valueOf(nextColumn++);
    }

    synchronized String nextCommentKey() {
        return "c" + (nextCommentKey++);
    }

    synchronized String nextRoomId() {
        String id;
        do {
            id = "r" + (1000 + nextRoom++);
        } while (rooms.containsKey(id));
        return id;
    }
}
