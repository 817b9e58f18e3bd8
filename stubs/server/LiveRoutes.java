package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in for the live host (/liveshow/...): seeded rooms and anchors, rooms anchors create and
 * finish, visitors entering and leaving (counted), follows and fans, watch history, anchor
 * registration and profile, portrait upload, reports.
 */
class LiveRoutes {

    private final Store store;

    LiveRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/liveshow/liveRooms", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // LiveRoomListLoader: rooms now live first, paged by colparam (index of the next room)
                return Response.json(roomPage(r, "rooms", roomsInOrder()));
            }
        });
        Routes.Handler enter = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // LiveRoomRepository / LiveRoomLoader: by roomid, roomkey or the anchor's accid; the visitor is counted
                JsonObject room = findRoom(r.get("roomid"), r.get("roomkey"), r.get("accid"));
                if (room == null) {
                    return Response.json(NewsRoutes.one("rooms", new ArrayList<Object>()));
                }
                String visitor = visitor(r);
                if (visitor.length() > 0) {
                    synchronized (store) {
                        List<String> visitors = listOf(store.roomVisitors, Store.str(room, "roomid"));
                        if (!visitors.contains(visitor)) {
                            visitors.add(visitor);
                        }
                        List<String> history = listOf(store.visitHistory, visitor);
                        history.remove(Store.str(room, "roomid"));
                        history.add(0, Store.str(room, "roomid"));
                    }
                }
                return Response.json(roomReply(room));
            }
        };
        routes.on("/liveshow/enter", enter);
        routes.on("/liveshow/visiternum", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                JsonObject room = findRoom(r.get("roomid"), r.get("roomkey"), r.get("anchorid"));
                return Response.json(NewsRoutes.one("actual", room == null ? 0 : visitors(room).size()));
            }
        });
        routes.on("/liveshow/getaudienceinfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                JsonObject room = findRoom(r.get("roomid"), "", "");
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                if (room != null) {
                    int num = r.getInt("num", 20);
                    for (String v : visitors(room)) {
                        if (data.size() >= num) {
                            break;
                        }
                        Store.Account a = store.getAccount(v);
                        data.add(NewsRoutes.one("accid", v, "nickname", a == null ? "游客" : a.nickname,
                                "headpic", a == null ? "" : a.figureurl, "istemp", a == null ? 1 : 0));
                    }
                }
                return Response.json(NewsRoutes.one("stat", room == null ? "1" : "0", "data", data));
            }
        });
        routes.on("/liveshow/createRoom", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // AnchorRoomLoader: only a registered anchor gets a room (stat "0")
                String accid = r.first("ttaccid", "accid");
                Store.Account a = store.getAccount(accid);
                if (a == null || !a.anchor) {
                    return Response.json(NewsRoutes.one("stat", "1"));
                }
                JsonObject room = new JsonObject();
                String roomid = store.nextRoomId();
                String roomkey = "k" + roomid;
                room.addProperty("roomid", roomid);
                room.addProperty("roomkey", roomkey);
                room.addProperty("accid", accid);
                room.addProperty("title", r.get("title", a.nickname + "的直播"));
                room.addProperty("coverpic", a.headpic);
                room.addProperty("livestatus", "0");
                room.addProperty("flvurl", "http://live.news.example/flv/" + roomkey + ".flv");
                room.addProperty("pushurl", "rtmp://live.news.example/push/" + roomkey);
                room.addProperty("starttime", String.valueOf(System.currentTimeMillis()));
                room.addProperty("endtime", "");
                room.add("recordingurl", new JsonArray());
                synchronized (store) {
                    store.rooms.put(roomid, room);
                }
                return Response.json(NewsRoutes.one("stat", "0", "roomId", roomid, "roomkey", roomkey,
                        "roomTitle", Store.str(room, "title"), "pushurl", Store.str(room, "pushurl"), "flvurl", Store.str(room, "flvurl")));
            }
        });
        routes.on("/liveshow/finishRoom", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // RoomInfoRepository (end live): only the room's anchor ends it; the ended room comes back as
                // roomInfo with its recording, as enter answers
                JsonObject room = findRoom(r.get("roomid"), r.get("roomkey"), "");
                if (room == null || !Store.str(room, "accid").equals(visitor(r))) {
                    return Response.json(state(false));
                }
                synchronized (store) {
                    room.addProperty("livestatus", "1");
                    room.addProperty("endtime", String.valueOf(System.currentTimeMillis()));
                    room.getAsJsonArray("recordingurl").add(Store.str(room, "flvurl").replace(".flv", ".mp4"));
                }
                return Response.json(roomReply(room));
            }
        });
        routes.on("/liveshow/history", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // LiveHistoryLoader: rooms the user watched (or, isanchor=1, hosted), newest first
                String accid = r.get("ttaccid");
                List<JsonObject> rooms = new ArrayList<JsonObject>();
                synchronized (store) {
                    if ("1".equals(r.get("isanchor"))) {
                        for (JsonObject room : store.rooms.values()) {
                            if (accid.equals(Store.str(room, "accid"))) {
                                rooms.add(0, room);
                            }
                        }
                    } else {
                        for (String id : listOf(store.visitHistory, accid)) {
                            JsonObject room = store.rooms.get(id);
                            if (room != null) {
                                rooms.add(room);
                            }
                        }
                    }
                }
                return Response.json(roomPage(r, "data", rooms));
            }
        });
        routes.on("/liveshow/delvisiterhis", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // deleteall=1 clears the history; else collist = roomids joined by ","
                int removed = 0;
                synchronized (store) {
                    List<String> history = listOf(store.visitHistory, r.get("ttaccid"));
                    if ("1".equals(r.get("deleteall"))) {
                        removed = history.size();
                        history.clear();
                    } else {
                        for (String id : r.get("collist").split("[,|]")) {
                            if (history.remove(id.trim())) {
                                removed++;
                            }
                        }
                    }
                }
                Map<String, Object> body = state(true);
                body.put("removed", removed);
                return Response.json(body);
            }
        });
        routes.on("/liveshow/getuserauthority", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("ttaccid"));
                return Response.json(NewsRoutes.one("stat", a != null && a.anchor));
            }
        });
        Routes.Handler liveUser = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // registlive (LiveUserRequest) makes the user an anchor with this profile; getliveuserinfo reads it
                Store.Account a = store.getAccount(r.get("ttaccid"));
                if (a == null) {
                    return Response.json(NewsRoutes.one());
                }
                synchronized (store) {
                    if (r.path.endsWith("registlive")) {
                        a.anchor = true;
                        if (r.get("livenickname").length() > 0) {
                            a.nickname = r.get("livenickname");
                        }
                        a.headpic = r.get("portraiturl", a.headpic);
                        a.sex = r.getInt("sex", a.sex);
                        a.introduce = r.get("introduce");
                        a.age = r.get("age");
                        a.address = r.get("address");
                    } else if (a.headpic.length() == 0) {
                        a.headpic = r.get("headpic");
                    }
                }
                return Response.json(NewsRoutes.one("userinfo", userInfo(a.accid, null)));
            }
        };
        routes.on("/liveshow/registlive", liveUser);
        routes.on("/liveshow/getliveuserinfo", liveUser);
        routes.on("/liveshow/getotheruserinfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Map<String, Object> info = userInfo(r.get("otheraccid"), r.get("ttaccid"));
                return Response.json(info == null ? NewsRoutes.one() : NewsRoutes.one("userinfo", info));
            }
        });
        routes.on("/liveshow/followOrcancel", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // type 1 / "follow" follows, 0 / "cancel" cancels, anything else toggles; stat "0" = done
                String me = r.get("accid");
                String anchor = resolveAnchor(r.get("anchorid"));
                if (me.length() == 0 || anchor.length() == 0 || me.equals(anchor)) {
                    return Response.json(NewsRoutes.one("stat", "1"));
                }
                synchronized (store) {
                    List<String> mine = listOf(store.follows, me);
                    String type = r.get("type");
                    boolean follow = "1".equals(type) || "follow".equals(type)
                            || (!"0".equals(type) && !"cancel".equals(type) && !mine.contains(anchor));
                    mine.remove(anchor);
                    if (follow) {
                        mine.add(anchor);
                    }
                }
                return Response.json(NewsRoutes.one("stat", "0"));
            }
        });
        Routes.Handler people = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // fanslist: who follows the anchor (accid may be the anchor's roomkey); followlist: whom the user follows
                String owner = resolveAnchor(r.get("accid"));
                boolean fans = r.path.endsWith("fanslist");
                List<String> ids = new ArrayList<String>();
                synchronized (store) {
                    if (fans) {
                        for (Map.Entry<String, List<String>> e : store.follows.entrySet()) {
                            if (e.getValue().contains(owner)) {
                                ids.add(e.getKey());
                            }
                        }
                    } else {
                        ids.addAll(listOf(store.follows, owner));
                    }
                }
                int size = r.getInt("pgsize", 20);
                int page = Math.max(1, r.getInt("pgno", 1));
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (int i = (page - 1) * size; i < ids.size() && data.size() < size; i++) {
                    Map<String, Object> info = userInfo(ids.get(i), null);
                    data.add(NewsRoutes.one("hostid", ids.get(i), "headpic", info == null ? "" : info.get("headpic"),
                            "nickname", info == null ? ids.get(i) : info.get("nickname"),
                            "introduce", info == null ? "" : info.get("introduce"), "hasCancel", false));
                }
                return Response.json(NewsRoutes.one("data", data));
            }
        };
        routes.on("/liveshow/fanslist", people);
        routes.on("/liveshow/followlist", people);
        routes.on("/liveshow/uploadportrait", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the picture comes Base64 in img; its address is served back
                String accid = r.get("accid");
                String ext = r.get("ext", "jpg");
                String src = "http://live.news.example/portrait/" + accid + "_" + r.get("img").length() + "." + ext;
                Store.Account a = store.getAccount(accid);
                if (a != null) {
                    synchronized (store) {
                        a.headpic = src;
                    }
                }
                store.record(r.path, java.util.Collections.singletonMap("src", src));
                return Response.json(NewsRoutes.one("src", src));
            }
        });
        Routes.Handler record = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                int n = store.record(r.path, r.params);
                Map<String, Object> body = state(true);
                body.put("flag", n);
                return Response.json(body);
            }
        };
        routes.on("/liveshow/report", record);
        routes.on("/liveshow/countstate", record);
        routes.on("/liveshow/roomevent", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // LiveRoomRepository.notifyRoomEvent: the viewer leaves the room (anchor accid, roomid or roomkey)
                JsonObject room = findRoom(r.get("roomid"), r.get("roomkey"), r.get("accid"));
                if (room != null) {
                    synchronized (store) {
                        listOf(store.roomVisitors, Store.str(room, "roomid")).remove(visitor(r));
                    }
                }
                store.record(r.path, r.params);
                return Response.json(state(room != null));
            }
        });
    }

    /** The viewer: the account whose login token comes as key (LiveRoomRepository), else ttaccid, ime or deviceid. */
    private String visitor(Request r) {
        String token = r.get("key");
        synchronized (store) {
            for (Store.Account a : store.accountsById.values()) {
                if (token.length() > 0 && token.equals(a.token)) {
                    return a.accid;
                }
            }
        }
        return r.first("ttaccid", "ime", "deviceid");
    }

    // ---------- helpers ----------

    private List<JsonObject> roomsInOrder() {
        List<JsonObject> live = new ArrayList<JsonObject>();
        List<JsonObject> ended = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject room : store.rooms.values()) {
                ("0".equals(Store.str(room, "livestatus")) ? live : ended).add(room);
            }
        }
        live.addAll(ended);
        return live;
    }

    JsonObject findRoom(String roomid, String roomkey, String anchor) {
        synchronized (store) {
            if (roomid.length() > 0 && store.rooms.containsKey(roomid)) {
                return store.rooms.get(roomid);
            }
            JsonObject byAnchor = null;
            for (JsonObject room : store.rooms.values()) {
                if (roomkey.length() > 0 && roomkey.equals(Store.str(room, "roomkey"))) {
                    return room;
                }
                if (anchor.length() > 0 && anchor.equals(Store.str(room, "accid"))
                        && (byAnchor == null || "0".equals(Store.str(room, "livestatus")))) {
                    byAnchor = room;
                }
            }
            return byAnchor;
        }
    }

    /** An anchor named by accid or by one of their rooms' keys. */
    private String resolveAnchor(String id) {
        synchronized (store) {
            for (JsonObject room : store.rooms.values()) {
                if (id.equals(Store.str(room, "roomkey"))) {
                    return Store.str(room, "accid");
                }
            }
        }
        return id;
    }

    private List<String> visitors(JsonObject room) {
        synchronized (store) {
            return new ArrayList<String>(listOf(store.roomVisitors, Store.str(room, "roomid")));
        }
    }

    /** LiveRoomInfo.Rooms: the room with its anchor's name and picture and the current audience. */
    private Map<String, Object> roomView(JsonObject room) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> e : room.entrySet()) {
            v.put(e.getKey(), e.getValue());
        }
        Map<String, Object> anchor = userInfo(Store.str(room, "accid"), null);
        v.put("nickname", anchor == null ? "" : anchor.get("nickname"));
        v.put("headpic", anchor == null ? "" : anchor.get("headpic"));
        v.put("actual", visitors(room).size());
        return v;
    }

    /** One page of rooms under name, from the index colparam names; colparam = the index of the next. */
    private Map<String, Object> roomPage(Request r, String name, List<JsonObject> rooms) {
        int from = (int) Math.max(0, NewsRoutes.parseKey(r.get("colparam")));
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (int i = from; i < rooms.size() && page.size() < r.getInt("num", 10); i++) {
            page.add(roomView(rooms.get(i)));
        }
        return NewsRoutes.one(name, page, "colparam", String.valueOf(Math.min(rooms.size(), from + page.size())));
    }

    /** The room's view, also under roomInfo (enter and finishRoom answer so). */
    private Map<String, Object> roomReply(JsonObject room) {
        Map<String, Object> view = roomView(room);
        Map<String, Object> body = new LinkedHashMap<String, Object>(view);
        body.put("roomInfo", view);
        return body;
    }

    /** LiveUserInfo for a seeded anchor or an account; followstatus as seen by viewer. */
    private Map<String, Object> userInfo(String accid, String viewer) {
        JsonObject seeded = null;
        for (JsonElement e : store.live.getAsJsonArray("anchors")) {
            if (accid.equals(Store.str(e.getAsJsonObject(), "accid"))) {
                seeded = e.getAsJsonObject();
            }
        }
        Store.Account a = store.getAccount(accid);
        if (seeded == null && a == null) {
            return null;
        }
        synchronized (store) {
            int followers = 0;
            for (List<String> f : store.follows.values()) {
                if (f.contains(accid)) {
                    followers++;
                }
            }
            return NewsRoutes.one("accid", accid, "accountname", a != null ? a.loginname : Store.str(seeded, "accountname"),
                    "nickname", a != null ? a.nickname : Store.str(seeded, "nickname"),
                    "headpic", a != null ? a.headpic : Store.str(seeded, "headpic"),
                    "introduce", a != null ? a.introduce : Store.str(seeded, "introduce"),
                    "sex", a != null ? String.valueOf(a.sex) : Store.str(seeded, "sex"),
                    "age", a != null ? a.age : Store.str(seeded, "age"), "address", a != null ? a.address : Store.str(seeded, "address"),
                    "followcnt", String.valueOf(listOf(store.follows, accid).size()), "followedcnt", String.valueOf(followers),
                    "followstatus", viewer != null && listOf(store.follows, viewer).contains(accid) ? "1" : "0",
                    "ismodifyname", a != null ? 1 : 0);
        }
    }

    private static List<String> listOf(Map<String, List<String>> map, String key) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(key, list);
        }
        return list;
    }

    private static Map<String, Object> state(boolean ok) {
        return NewsRoutes.one("state", ok ? 1 : 0, "flag", ok ? 1 : 0);
    }
}
