package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Backend stand-in for the user centre and the account-bound endpoints (user/sapi/api/collection hosts):
 * SMS codes and the image captcha, register / login (password, SMS, token, key, third party), password
 * change, profile, bound accounts, bonus and its ledger, tasks, sign-in, invite codes, messages,
 * favourites per user, the feedback chat.
 */
class AccountRoutes {

    private final Store store;

    AccountRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        // ---- SMS codes ----
        routes.on("/make/code_s", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // CallbackRequester: sign = md5(mobile)
                String mobile = r.get("mobile");
                if (!isMobile(mobile)) {
                    return Response.json(status(false, 1));
                }
                if (!md5(mobile).equalsIgnoreCase(r.get("sign"))) {
                    return Response.json(status(false, 2));
                }
                store.issueSmsCode(mobile, "type " + r.get("type"));
                return Response.json(status(true, 0));
            }
        });
        routes.on("/check/code", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // SmsCodeHelper: status true, or error_code
                boolean ok = store.checkSmsCode(r.get("mobile"), r.get("code"));
                return Response.json(status(ok, ok ? 0 : 3));
            }
        });
        Routes.Handler getSms = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // QuickLoginApi / ResetPwdApi: 0 sent, 1 bad number, 2 image code needed or wrong (a new image comes
                // along); on the login screen, asking again while the last code sent is unused needs the image code
                String mobile = r.get("mobile_num");
                if (!isMobile(mobile)) {
                    return Response.json(smsInfo(1, "手机号错误", null));
                }
                if (r.path.endsWith("newimg")) {
                    // the image captcha for a number: code 0 and the picture as Base64 PNG
                    return Response.json(smsInfo(0, "ok", newCaptcha(mobile)));
                }
                String captcha = store.getCaptcha(mobile);
                if (captcha == null && r.path.startsWith("/mobilelogin") && store.getSmsCode(mobile) != null) {
                    return Response.json(smsInfo(2, "请输入图形验证码", newCaptcha(mobile)));
                }
                if (captcha != null) {
                    if (!captcha.equalsIgnoreCase(r.get("img_code"))) {
                        return Response.json(smsInfo(2, "图形验证码错误", newCaptcha(mobile)));
                    }
                    synchronized (store) {
                        store.captchas.remove(mobile);
                    }
                }
                if (r.path.startsWith("/changepwd") && store.findAccount(mobile) == null) {
                    return Response.json(smsInfo(1, "账号不存在", null));
                }
                store.issueSmsCode(mobile, r.path);
                return Response.json(smsInfo(0, "ok", null));
            }
        };
        routes.on("/mobilelogin/getsms", getSms);
        routes.on("/mobilelogin/newimg", getSms);
        routes.on("/changepwd/getsms", getSms);
        routes.on("/changepwd/update", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // ResetPwdInfo: 0 changed, 1 wrong SMS code, 2 no such account
                Store.Account a = store.findAccount(r.get("mobile_num"));
                if (a == null) {
                    return Response.json(codeMsg(2, "账号不存在"));
                }
                if (!store.checkSmsCode(r.get("mobile_num"), r.get("sms_code"))) {
                    return Response.json(codeMsg(1, "短信验证码错误"));
                }
                synchronized (store) {
                    // ResetPwdApi sends the password as typed; the other endpoints get and keep its md5
                    a.password = md5(r.get("password"));
                }
                return Response.json(codeMsg(0, "ok"));
            }
        });
        Routes.Handler quickLogin = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // QuickLoginPresenter: by login_token (auto login) or by SMS code; 3 = wrong SMS code
                String mobile = r.get("mobile_num");
                Store.Account a = store.findAccount(mobile, 1);
                String token = r.get("login_token");
                if (token.length() > 0) {
                    if (a == null || !token.equals(a.token)) {
                        return Response.json(codeMsg(1, "登录已失效"));
                    }
                } else {
                    if (!store.checkSmsCode(mobile, r.get("sms_code"))) {
                        return Response.json(codeMsg(3, "短信验证码错误"));
                    }
                    if (a == null) {
                        a = store.newAccount(mobile, 1);
                    }
                }
                login(a);
                Map<String, Object> user = NewsRoutes.one("accid", a.accid, "othertype", 1, "otheraccount", mobile,
                        "nickname", a.nickname, "sex", a.sex, "figureurl", a.figureurl, "email", a.email, "binddate", a.binddate);
                Map<String, Object> body = codeMsg(0, "ok");
                body.put("data", Collections.singletonList(NewsRoutes.one("auto_login_token", a.token,
                        "userinfo", Collections.singletonList(user))));
                return Response.json(body);
            }
        };
        routes.on("/mobilelogin/nosign", quickLogin);

        // ---- user centre ----
        routes.on("/ucenter/user/checkuser", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // RegisterCheckHelper: 0 free, 1 registered
                return Response.json(NewsRoutes.one("stat", store.findAccount(r.get("accountname")) == null ? 0 : 1));
            }
        });
        routes.on("/ucenter/user/register", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String name = r.get("accountname");
                if (store.findAccount(name) != null) {
                    return Response.json(statMsg(1, "该账号已注册"));
                }
                if (!store.checkSmsCode(name, r.get("code"))) {
                    return Response.json(statMsg(2, "验证码错误"));
                }
                Store.Account a = store.newAccount(name, 1);
                synchronized (store) {
                    a.password = r.get("password");
                    if (r.get("nickname").length() > 0) {
                        a.nickname = r.get("nickname");
                    }
                    a.sex = r.getInt("sex", 0);
                }
                return Response.json(loginBody(a));
            }
        });
        routes.on("/ucenter/user/resetpwd", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.findAccount(r.get("accountname"));
                if (a == null) {
                    return Response.json(NewsRoutes.one("stat", 2));
                }
                if (!store.checkSmsCode(r.get("accountname"), r.get("code"))) {
                    return Response.json(NewsRoutes.one("stat", 1));
                }
                synchronized (store) {
                    a.password = r.get("newpwd");
                }
                return Response.json(NewsRoutes.one("stat", 0));
            }
        });
        routes.on("/ucenter/user/login", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String name = r.get("loginname");
                int usertype = r.getInt("usertype", 1);
                Store.Account a = store.findAccount(name);
                if (r.params.containsKey("password")) {
                    // PasswordLoginHelper / NormalLoginPresenter: account and password
                    if (a == null) {
                        return Response.json(statMsg(2, "账号不存在"));
                    }
                    if (!a.password.equals(r.get("password"))) {
                        return Response.json(statMsg(1, "密码错误"));
                    }
                    login(a);
                    return Response.json(loginBody(a));
                }
                // LoginHelper / LoginRequester: by name and type; 0 known, 1 created now
                int stat = 0;
                if (a == null) {
                    a = store.newAccount(name, usertype);
                    stat = 1;
                }
                login(a);
                Map<String, Object> body = loginBody(a);
                body.put("stat", r.params.containsKey("accid") ? 0 : stat);
                return Response.json(body);
            }
        });
        routes.on("/ucenter/user/keylogin", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null || !a.token.equals(r.get("key"))) {
                    return Response.json(statMsg(1, "登录已失效"));
                }
                login(a);
                return Response.json(loginBody(a));
            }
        });
        routes.on("/ucenter/user/accidlogin", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // ResetPasswordActivity.submitRegister: the phone (loginname, usertype) proved by its SMS code is
                // bound to the account and the password set; data holds one row per bound login
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(2, "账号不存在"));
                }
                String name = r.get("loginname");
                int usertype = r.getInt("usertype", 1);
                if (!store.checkSmsCode(name, r.get("code"))) {
                    return Response.json(statMsg(3, "验证码错误"));
                }
                synchronized (store) {
                    Store.Account other = store.findAccount(name, usertype);
                    if (other != null && other != a) {
                        return Response.json(statMsg(1, "已绑定其他账号"));
                    }
                    a.bound.put(usertype, name);
                    a.password = r.get("password");
                    login(a);
                    return Response.json(boundRows(a));
                }
            }
        });
        Routes.Handler thirdParty = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the account bound to (loginname, usertype), made on first use or (otheruser/...) bound to accid
                String name = r.get("loginname");
                int usertype = r.getInt("usertype", 0);
                if (name.length() == 0) {
                    return Response.json(statMsg(1, "缺少账号"));
                }
                Store.Account a = store.findAccount(name, usertype);
                if (a == null) {
                    Store.Account owner = r.path.startsWith("/ucenter/otheruser") ? store.getAccount(r.get("accid")) : null;
                    a = owner != null ? owner : store.newAccount(name, usertype);
                    synchronized (store) {
                        a.bound.put(usertype, name);
                        if (r.get("nickname").length() > 0) {
                            a.nickname = r.get("nickname");
                        }
                        a.figureurl = r.get("figureurl");
                        a.sex = r.getInt("sex", 0);
                    }
                }
                login(a);
                return Response.json(statMsg(0, a.accid, Collections.singletonList(accountRow(a, usertype, name))));
            }
        };
        routes.on("/ucenter/user/usertypelogin", thirdParty);
        routes.on("/ucenter/otheruser/login", thirdParty);
        routes.on("/ucenter/otheruser/otherlogin", thirdParty);
        routes.on("/ucenter/otheruser/verify", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // 0: the third-party name is free, 1: bound to an account already
                Store.Account a = store.findAccount(r.get("loginname"), r.getInt("usertype", 0));
                return Response.json(statMsg(a == null ? 0 : 1, a == null ? "" : a.accid));
            }
        });
        Routes.Handler binding = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(2, "账号不存在"));
                }
                int usertype = r.getInt("usertype", 0);
                String name = r.get("loginname");
                synchronized (store) {
                    if (r.path.endsWith("unbinding")) {
                        a.bound.remove(usertype);
                    } else {
                        Store.Account other = store.findAccount(name, usertype);
                        if (other != null && other != a) {
                            return Response.json(statMsg(1, "已绑定其他账号"));
                        }
                        a.bound.put(usertype, name);
                    }
                }
                return Response.json(statMsg(0, a.accid));
            }
        };
        routes.on("/ucenter/otheruser/binding", binding);
        routes.on("/ucenter/otheruser/unbinding", binding);
        routes.on("/ucenter/otheruser/getaccoutsbyuid", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // AccountFetcher: msg = accid, data = one row per bound login
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(1, ""));
                }
                return Response.json(boundRows(a));
            }
        });
        routes.on("/ucenter/user/update", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(1, "账号不存在"));
                }
                synchronized (store) {
                    if (r.params.containsKey("nickname")) {
                        a.nickname = r.get("nickname");
                    }
                    if (r.params.containsKey("sex")) {
                        a.sex = r.getInt("sex", a.sex);
                    }
                }
                return Response.json(statMsg(0, "ok"));
            }
        });
        routes.on("/ucenter/user/submitaccid", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                store.record(r.path, r.params);
                return Response.json(statMsg(store.getAccount(r.get("accid")) == null ? 1 : 0, r.get("accid")));
            }
        });
        routes.on("/ucenter/blacklist", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // status true = the account is in good standing (AccountManager logs out on false);
                // an unknown accid counts as blocked
                boolean known = store.getAccount(r.get("accid")) != null;
                return Response.json(NewsRoutes.one("status", known, "err_code", known ? "0" : "1"));
            }
        });

        // ---- bonus ----
        routes.on("/ucenter/bonus/read", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(NewsRoutes.one("stat", 1));
                }
                // yesterday's lines of the ledger: all of them, and those of the reading task
                int all = 0;
                int read = 0;
                for (Map<String, String> line : store.getReports("bonus:" + a.accid)) {
                    if (day(-1).equals(line.get("day"))) {
                        all += Integer.parseInt(line.get("bonus"));
                        read += "read_news".equals(line.get("task")) ? Integer.parseInt(line.get("bonus")) : 0;
                    }
                }
                return Response.json(NewsRoutes.one("stat", 0, "bonus", a.bonus, "yesterdaybonus", all, "yesterdayreadbonus", read));
            }
        });
        routes.on("/ucenter/bonus/bonusdetail", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(1, "账号不存在"));
                }
                List<Map<String, Object>> rows = ledger(a.accid);
                // querytype 1 = income, 2 = spent (BonusDetailFetcher's filter)
                int type = r.getInt("querytype", 0);
                for (java.util.Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
                    if (type > 0 && !Integer.valueOf(type).equals(it.next().get("detailtype"))) {
                        it.remove();
                    }
                }
                Collections.reverse(rows);
                int size = r.getInt("pagesize", 20);
                int page = Math.max(1, r.getInt("page", 1));
                int from = Math.min(rows.size(), (page - 1) * size);
                return Response.json(statMsg(0, "ok", rows.subList(from, Math.min(rows.size(), from + size))));
            }
        });
        routes.on("/ucenter/rank/bonusall", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                int total = 0;
                for (Map<String, Object> row : ledger(a == null ? "" : a.accid)) {
                    total += (Integer) row.get("bonus");
                }
                return Response.json(NewsRoutes.one("stat", a == null ? 1 : 0, "bonusall", String.valueOf(total)));
            }
        });
        routes.on("/bonus/config", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(NewsRoutes.one("status", true, "config", store.config.get("bonus_config"),
                        "price_msg_limit", 100, "time", System.currentTimeMillis() / 1000));
            }
        });
        routes.on("/tasklist", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // BonusTaskEntity: each task with how often this user has done it today
                JsonArray tasks = store.config.getAsJsonArray("tasks");
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (JsonElement e : tasks) {
                    JsonObject t = e.getAsJsonObject();
                    String task = Store.str(t, "task");
                    int done = countDone(r.get("accid"), task);
                    int max = t.get("max_times").getAsInt();
                    int point = t.get("point").getAsInt();
                    data.add(NewsRoutes.one("id", t.get("id").getAsInt(), "point", point, "actTask", done < max,
                            "info", NewsRoutes.one("name", task, "finish_nums", done, "max_times", max, "bonus", point)));
                }
                return Response.json(NewsRoutes.one("data", data));
            }
        });
        routes.under("/taskfinish/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // SimpleHttpResposeEntity: a task done pays its points until its daily limit
                String task = r.path.substring("/taskfinish/".length());
                String accid = r.first("accid", "ttaccid", "k");
                if (store.getAccount(accid) == null) {
                    return Response.json(NewsRoutes.one("status", false, "err_code", "1"));
                }
                int point = 10;
                int max = 1;
                for (JsonElement e : store.config.getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    if (task.equals(Store.str(t, "task"))) {
                        point = t.get("point").getAsInt();
                        max = t.get("max_times").getAsInt();
                    }
                }
                int done = countDone(accid, task);
                if (done >= max) {
                    return Response.json(NewsRoutes.one("status", false, "err_code", "2", "step", String.valueOf(done)));
                }
                award(accid, point, task);
                return Response.json(NewsRoutes.one("status", true, "bonus", String.valueOf(point), "step", String.valueOf(done + 1),
                        "show_step", String.valueOf(done + 1)));
            }
        });
        Routes.Handler sign = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // PreloadInteractor: /sign signs today in (once), /sign/get_sign_info reads the state
                String accid = r.get("accid");
                synchronized (store) {
                    if (r.path.equals("/sign") && store.getAccount(accid) != null && !signedToday(accid)) {
                        store.signDays.put(accid, day(0));
                        award(accid, 10, "sign");
                    }
                    return Response.json(NewsRoutes.one("status", true, "today_signed", signedToday(accid)));
                }
            }
        };
        routes.on("/sign", sign);
        routes.on("/sign/get_sign_info", sign);
        routes.on("/luckybag/status", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // a lucky bag is open to a user who has signed in today
                return Response.json(NewsRoutes.one("status", signedToday(r.get("accid"))));
            }
        });
        routes.on("/hongbao/claim_state", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // BaseResponse: state 1 = claimed already
                return Response.json(NewsRoutes.one("state", countDone(r.get("accid"), "hongbao") > 0 ? 1 : 0, "flag", 1));
            }
        });
        routes.on("/reglog/newuser", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // RegisterGiftHelper: k is Base64 of a JSON object of the user's fields, the accid among them
                // (a '+' of it comes in the query as a space); the answer is status and the points given
                String accid = Store.str(CommentRoutes.json(r.get("k").replace(' ', '+')), "accid");
                boolean first = store.getAccount(accid) != null && countDone(accid, "newuser") == 0;
                if (first) {
                    award(accid, 50, "newuser");
                }
                return Response.json(NewsRoutes.one("status", first, "point", first ? 50 : 0));
            }
        });

        // ---- invite codes ----
        routes.on("/invitation/can_type_code", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // InviteFriendCheckInfo: a user may type a code once
                String accid = r.get("accid");
                boolean can;
                synchronized (store) {
                    can = store.getAccount(accid) != null && !store.invitedBy.containsKey(accid);
                }
                // users registered in the last 7 days may type a code (InviteFriendActivity compares reg dates)
                return Response.json(NewsRoutes.one("status", can, "sender_bonus", "100", "geter_bonus", "50", "html_base64ed", "",
                        "limit_time", System.currentTimeMillis() / 1000 - 7L * 24 * 3600));
            }
        });
        routes.on("/invitation/type_invitation_code", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // InviteFriendAwardInfo: code 0 done, 1 own code, 2 unknown code, 3 typed before
                // (InviteFriendActivity: 1 "自己不可以邀请自己", the others "请填写有效的邀请码")
                String accid = r.get("accid");
                String owner = ownerOfCode(r.get("code"));
                int code;
                synchronized (store) {
                    if (owner == null) {
                        code = 2;
                    } else if (owner.equals(accid)) {
                        code = 1;
                    } else if (store.invitedBy.containsKey(accid)) {
                        code = 3;
                    } else {
                        store.invitedBy.put(accid, owner);
                        award(owner, 100, "invite");
                        award(accid, 50, "invited");
                        code = 0;
                    }
                }
                return Response.json(NewsRoutes.one("status", code == 0, "code", code, "bonus", code == 0 ? "50" : "0"));
            }
        });
        routes.under("/invitation/index/code/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String accid = r.path.substring("/invitation/index/code/".length());
                return Response.html("<html><body><p>邀请码 <b id=\"code\">" + inviteCode(accid) + "</b></p></body></html>");
            }
        });

        // ---- messages, push tags, contacts ----
        routes.on("/messagelist/blend_with_directional", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(NewsRoutes.one("status", true, "msg_list", store.config.get("messages")));
            }
        });
        routes.on("/push/taginfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the tag group a qid belongs to: its first letters
                String qid = r.get("qid", "default");
                String group = "g_" + (qid.length() > 3 ? qid.substring(0, 3) : qid);
                return Response.json(NewsRoutes.one("code", "0", "data", Collections.singletonList(NewsRoutes.one("qid_group_id", group))));
            }
        });
        routes.on("/contacts", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                int n = store.record(r.path, r.params);
                return Response.json(NewsRoutes.one("count", n));
            }
        });

        // ---- favourites ----
        routes.on("/collection/putnews", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // FavoritesManager: stat 1 and the column (the row's id on the server)
                String accid = r.get("ttaccid");
                if (accid.length() == 0) {
                    return Response.json(NewsRoutes.one("stat", 0));
                }
                JsonObject row = store.findNews(r.get("url"), false);
                JsonObject saved = row == null ? new JsonObject() : NewsRoutes.entities(Collections.singletonList(row)).get(0);
                saved.addProperty("url", r.get("url"));
                String column = null;
                synchronized (store) {
                    Map<String, JsonObject> mine = favouritesOf(accid);
                    for (Map.Entry<String, JsonObject> e : mine.entrySet()) {
                        if (r.get("url").equals(Store.str(e.getValue(), "url"))) {
                            column = e.getKey();
                        }
                    }
                    if (column == null) {
                        column = store.nextColumn();
                        saved.addProperty("column", column);
                        saved.addProperty("favtype", r.get("type"));
                        saved.addProperty("pagedate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                        mine.put(column, saved);
                    }
                }
                return Response.json(NewsRoutes.one("stat", 1, "column", column));
            }
        });
        routes.on("/collection/getnews", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // FavoriteLoader: a JSON array of the user's rows of that type (zixun, tuji, meinv, video)
                String type = r.get("type");
                JsonArray rows = new JsonArray();
                synchronized (store) {
                    for (JsonObject saved : favouritesOf(r.get("ttaccid")).values()) {
                        if (type.length() == 0 || type.equals(Store.str(saved, "favtype"))) {
                            rows.add(saved);
                        }
                    }
                }
                return Response.json(rows);
            }
        });
        Routes.Handler deleteFavourites = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // column = ids joined by "|"; stat 1 when the rows were there
                int removed = 0;
                synchronized (store) {
                    Map<String, JsonObject> mine = favouritesOf(r.get("ttaccid"));
                    for (String column : r.get("column").split("\\|")) {
                        if (mine.remove(column.trim()) != null) {
                            removed++;
                        }
                    }
                }
                return Response.json(NewsRoutes.one("stat", removed > 0 ? 1 : 0, "removed", removed));
            }
        };
        routes.on("/collection/delete", deleteFavourites);
        routes.on("/collection/update", deleteFavourites);

        // ---- feedback chat and suggestions ----
        routes.on("/newsoperate/subquestion", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String accid = r.first("ttaccid", "ime", "deviceid");
                store.addChat(accid, r.get("question"), "0");
                store.record(r.path, r.params);
                return Response.json(status(true, 0));
            }
        });
        Routes.Handler answers = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // GetNewChatMessageResponse: the messages after rowkey (getanswer) or the last num (getanswernew)
                String accid = r.first("ttaccid", "ime", "deviceid");
                long after = NewsRoutes.parseKey(r.get("rowkey"));
                List<Map<String, String>> out = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    List<Map<String, String>> all = store.chats.get(accid);
                    if (all != null) {
                        if (r.path.endsWith("getanswernew")) {
                            int num = r.getInt("num", 20);
                            List<Map<String, String>> older = new ArrayList<Map<String, String>>();
                            for (Map<String, String> m : all) {
                                if (after <= 0 || Long.parseLong(m.get("col")) < after) {
                                    older.add(m);
                                }
                            }
                            out.addAll(older.subList(Math.max(0, older.size() - num), older.size()));
                        } else {
                            for (Map<String, String> m : all) {
                                if (Long.parseLong(m.get("col")) > after) {
                                    out.add(m);
                                }
                            }
                        }
                    }
                }
                return Response.json(NewsRoutes.one("data", out));
            }
        };
        routes.on("/newsoperate/getanswer", answers);
        routes.on("/newsoperate/getanswernew", answers);
    }

    // ---------- helpers ----------

    private void login(Store.Account a) {
        synchronized (store) {
            a.logincnt++;
            a.token = store.newToken();
        }
    }

    private Map<String, Object> accountRow(Store.Account a, int usertype, String loginname) {
        return NewsRoutes.one("accid", a.accid, "usertype", usertype, "loginname", loginname, "nickname", a.nickname, "sex", a.sex,
                "figureurl", a.figureurl, "email", a.email, "binddate", a.binddate, "bonus", a.bonus, "logincnt", a.logincnt,
                "key", a.token);
    }

    private Map<String, Object> loginBody(Store.Account a) {
        return statMsg(0, a.accid, Collections.singletonList(accountRow(a, a.usertype, a.loginname)));
    }

    /** stat 0, msg = accid, data = one row per bound login. */
    private Map<String, Object> boundRows(Store.Account a) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Map.Entry<Integer, String> e : a.bound.entrySet()) {
                rows.add(accountRow(a, e.getKey(), e.getValue()));
            }
        }
        return statMsg(0, a.accid, rows);
    }

    private List<Map<String, Object>> ledger(String accid) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> rep : store.getReports("bonus:" + accid)) {
            rows.add(NewsRoutes.one("mem", rep.get("task"), "mem02", "", "dt", Long.parseLong(rep.get("dt")), "detailtype", 1,
                    "actiontype", 1, "bonus", Integer.parseInt(rep.get("bonus"))));
        }
        return rows;
    }

    /** The day offset days from today, as yyyy-MM-dd. */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private boolean signedToday(String accid) {
        synchronized (store) {
            return day(0).equals(store.signDays.get(accid));
        }
    }

    /** Pays points and writes the ledger line (kept as the "bonus:ACCID" record). */
    private void award(String accid, int points, String task) {
        synchronized (store) {
            Store.Account a = store.getAccount(accid);
            if (a == null) {
                return;
            }
            a.bonus += points;
            Map<String, String> line = new LinkedHashMap<String, String>();
            line.put("task", task);
            line.put("bonus", String.valueOf(points));
            line.put("dt", String.valueOf(System.currentTimeMillis() / 1000));
            line.put("day", day(0));
            store.record("bonus:" + accid, line);
        }
    }

    /** How often the user did a task today. */
    private int countDone(String accid, String task) {
        int n = 0;
        for (Map<String, String> line : store.getReports("bonus:" + accid)) {
            if (task.equals(line.get("task")) && (day(0).equals(line.get("day")) || "hongbao".equals(task) || "newuser".equals(task))) {
                n++;
            }
        }
        return n;
    }

    /** A user's invite code: made once, 6 letters and digits. */
    String inviteCode(String accid) {
        synchronized (store) {
            String code = store.inviteCodes.get(accid);
            if (code == null) {
                String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(alphabet.charAt(store.random.nextInt(alphabet.length())));
                }
                code = sb.toString();
                store.inviteCodes.put(accid, code);
            }
            return code;
        }
    }

    private String ownerOfCode(String code) {
        synchronized (store) {
            // the app shows a user's accid as the invite code (DeviceUtils.formatInviteCode)
            if (code != null && store.getAccount(code.trim()) != null) {
                return code.trim();
            }
            for (Map.Entry<String, String> e : store.inviteCodes.entrySet()) {
                if (e.getValue().equalsIgnoreCase(code)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private Map<String, JsonObject> favouritesOf(String accid) {
        Map<String, JsonObject> mine = store.favourites.get(accid);
        if (mine == null) {
            mine = new LinkedHashMap<String, JsonObject>();
            store.favourites.put(accid, mine);
        }
        return mine;
    }

    private String newCaptcha(String mobile) {
        String digits = String.format("%04d", store.random.nextInt(10000));
        synchronized (store) {
            store.captchas.put(mobile, digits);
        }
        return captchaPng(digits);
    }

    /** Draws the digits with a 3x5 pixel font (no system fonts needed) and returns the PNG as Base64. */
    static String captchaPng(String digits) {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int scale = 6;
        int w = (digits.length() * 4 + 1) * scale;
        int h = 7 * scale;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, 0xF0F0F0);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = font[digits.charAt(i) - '0'];
            for (int gy = 0; gy < 5; gy++) {
                for (int gx = 0; gx < 3; gx++) {
                    if (glyph.charAt(gy * 3 + gx) == '1') {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB((1 + i * 4 + gx) * scale + dx, (1 + gy) * scale + dy, 0x203080);
                            }
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static String md5(String s) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> status(boolean ok, int errorCode) {
        return NewsRoutes.one("status", ok, "error_code", errorCode);
    }

    static Map<String, Object> statMsg(int stat, String msg) {
        return NewsRoutes.one("stat", stat, "msg", msg);
    }

    static Map<String, Object> statMsg(int stat, String msg, Object data) {
        return NewsRoutes.one("stat", stat, "msg", msg, "data", data);
    }

    static Map<String, Object> codeMsg(int code, String msg) {
        return NewsRoutes.one("code", code, "msg", msg);
    }

    private static Map<String, Object> smsInfo(int code, String msg, String image) {
        Map<String, Object> body = codeMsg(code, msg);
        if (image != null) {
            body.put("data", Collections.singletonList(NewsRoutes.one("img_code", image)));
        }
        return body;
    }
}
