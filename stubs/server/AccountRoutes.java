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
        routes.on("/mobilelogin/newimg", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the image captcha for a number: code 0 and the picture as Base64 PNG
                String mobile = r.get("mobile_num");
                if (!isMobile(mobile)) {
                    return Response.json(smsInfo(1, "手机号错误", null));
                }
                return Response.json(smsInfo(0, "ok", newCaptcha(mobile)));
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
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("accid", a.accid);
                user.put("othertype", 1);
                user.put("otheraccount", mobile);
                user.put("nickname", a.nickname);
                user.put("sex", a.sex);
                user.put("figureurl", a.figureurl);
                user.put("email", a.email);
                user.put("binddate", a.binddate);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("auto_login_token", a.token);
                data.put("userinfo", Collections.singletonList(user));
                Map<String, Object> body = codeMsg(0, "ok");
                body.put("data", Collections.singletonList(data));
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
                Map<String, Object> body = statMsg(0, a.accid);
                body.put("data", Collections.singletonList(accountRow(a)));
                return Response.json(body);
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
                    // LoginHelper2 / NormalLoginPresenter: account and password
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
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                synchronized (store) {
                    Store.Account other = store.findAccount(name, usertype);
                    if (other != null && other != a) {
                        return Response.json(statMsg(1, "已绑定其他账号"));
                    }
                    a.bound.put(usertype, name);
                    a.password = r.get("password");
                    login(a);
                    for (Map.Entry<Integer, String> e : a.bound.entrySet()) {
                        Map<String, Object> row = accountRow(a);
                        row.put("usertype", e.getKey());
                        row.put("loginname", e.getValue());
                        rows.add(row);
                    }
                }
                Map<String, Object> body = statMsg(0, a.accid);
                body.put("data", rows);
                return Response.json(body);
            }
        });
        routes.on("/ucenter/user/usertypelogin", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(thirdPartyLogin(r, null));
            }
        });
        routes.on("/ucenter/otheruser/login", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(thirdPartyLogin(r, r.get("accid")));
            }
        });
        routes.on("/ucenter/otheruser/otherlogin", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(thirdPartyLogin(r, r.get("accid")));
            }
        });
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
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                synchronized (store) {
                    for (Map.Entry<Integer, String> e : a.bound.entrySet()) {
                        Map<String, Object> row = accountRow(a);
                        row.put("usertype", e.getKey());
                        row.put("loginname", e.getValue());
                        rows.add(row);
                    }
                }
                Map<String, Object> body = statMsg(0, a.accid);
                body.put("data", rows);
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                boolean known = store.getAccount(r.get("accid")) != null;
                body.put("status", known);
                body.put("err_code", known ? "0" : "1");
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("stat", 0);
                body.put("bonus", a.bonus);
                // yesterday's lines of the ledger: all of them, and those of the reading task
                String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
                int all = 0;
                int read = 0;
                synchronized (store) {
                    List<Map<String, String>> lines = store.reports.get("bonus:" + a.accid);
                    for (Map<String, String> line : lines == null ? Collections.<Map<String, String>>emptyList() : lines) {
                        if (yesterday.equals(line.get("day"))) {
                            all += Integer.parseInt(line.get("bonus"));
                            read += "read_news".equals(line.get("task")) ? Integer.parseInt(line.get("bonus")) : 0;
                        }
                    }
                }
                body.put("yesterdaybonus", all);
                body.put("yesterdayreadbonus", read);
                return Response.json(body);
            }
        });
        routes.on("/ucenter/bonus/bonusdetail", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                if (a == null) {
                    return Response.json(statMsg(1, "账号不存在"));
                }
                List<Map<String, Object>> rows;
                synchronized (store) {
                    rows = new ArrayList<Map<String, Object>>(ledger(a.accid));
                }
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
                Map<String, Object> body = statMsg(0, "ok");
                body.put("data", rows.subList(from, Math.min(rows.size(), from + size)));
                return Response.json(body);
            }
        });
        routes.on("/ucenter/rank/bonusall", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Store.Account a = store.getAccount(r.get("accid"));
                int total = 0;
                synchronized (store) {
                    if (a != null) {
                        for (Map<String, Object> row : ledger(a.accid)) {
                            total += (Integer) row.get("bonus");
                        }
                    }
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("stat", a == null ? 1 : 0);
                body.put("bonusall", String.valueOf(total));
                return Response.json(body);
            }
        });
        routes.on("/bonus/config", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", true);
                body.put("config", store.config.get("bonus_config"));
                body.put("price_msg_limit", 100);
                body.put("time", System.currentTimeMillis() / 1000);
                return Response.json(body);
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
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("name", task);
                    info.put("finish_nums", done);
                    info.put("max_times", max);
                    info.put("bonus", t.get("point").getAsInt());
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("id", t.get("id").getAsInt());
                    row.put("point", t.get("point").getAsInt());
                    row.put("actTask", done < max);
                    row.put("info", info);
                    data.add(row);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                if (store.getAccount(accid) == null) {
                    body.put("status", false);
                    body.put("err_code", "1");
                    return Response.json(body);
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
                    body.put("status", false);
                    body.put("err_code", "2");
                    body.put("step", String.valueOf(done));
                    return Response.json(body);
                }
                award(accid, point, task);
                body.put("status", true);
                body.put("bonus", String.valueOf(point));
                body.put("step", String.valueOf(done + 1));
                body.put("show_step", String.valueOf(done + 1));
                return Response.json(body);
            }
        });
        Routes.Handler sign = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // PreloadInteractor: /sign signs today in (once), /sign/get_sign_info reads the state
                String accid = r.get("accid");
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                boolean signed;
                synchronized (store) {
                    List<String> days = store.signDays.get(accid);
                    if (days == null) {
                        days = new ArrayList<String>();
                        store.signDays.put(accid, days);
                    }
                    if (r.path.equals("/sign") && store.getAccount(accid) != null && !days.contains(today)) {
                        days.add(today);
                        award(accid, 10, "sign");
                    }
                    signed = days.contains(today);
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", true);
                body.put("today_signed", signed);
                return Response.json(body);
            }
        };
        routes.on("/sign", sign);
        routes.on("/sign/get_sign_info", sign);
        routes.on("/luckybag/status", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // a lucky bag is open to a user who has signed in today
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                boolean open;
                synchronized (store) {
                    List<String> days = store.signDays.get(r.get("accid"));
                    open = days != null && days.contains(today);
                }
                return Response.json(NewsRoutes.one("status", open));
            }
        });
        routes.on("/hongbao/claim_state", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // BaseResponse: state 1 = claimed already
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("state", countDone(r.get("accid"), "hongbao") > 0 ? 1 : 0);
                body.put("flag", 1);
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", first);
                body.put("point", first ? 50 : 0);
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", can);
                body.put("sender_bonus", "100");
                body.put("geter_bonus", "50");
                body.put("html_base64ed", "");
                // users registered in the last 7 days may type a code (InviteFriendActivity compares reg dates)
                body.put("limit_time", System.currentTimeMillis() / 1000 - 7L * 24 * 3600);
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", code == 0);
                body.put("code", code);
                body.put("bonus", code == 0 ? "50" : "0");
                return Response.json(body);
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("status", true);
                body.put("msg_list", store.config.get("messages"));
                return Response.json(body);
            }
        });
        routes.on("/push/taginfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the tag group a qid belongs to: its first letters
                String qid = r.get("qid", "default");
                String group = "g_" + (qid.length() > 3 ? qid.substring(0, 3) : qid);
                Map<String, Object> bean = NewsRoutes.one("qid_group_id", group);
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("code", "0");
                body.put("data", Collections.singletonList(bean));
                return Response.json(body);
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
                JsonObject row = store.findNewsByUrl(r.get("url"));
                JsonObject saved = row == null ? new JsonObject() : NewsRoutes.entities(Collections.singletonList(row)).get(0);
                saved.addProperty("url", r.get("url"));
                String column;
                synchronized (store) {
                    Map<String, JsonObject> mine = favouritesOf(accid);
                    for (Map.Entry<String, JsonObject> e : mine.entrySet()) {
                        if (r.get("url").equals(Store.str(e.getValue(), "url"))) {
                            Map<String, Object> body = new LinkedHashMap<String, Object>();
                            body.put("stat", 1);
                            body.put("column", e.getKey());
                            return Response.json(body);
                        }
                    }
                    column = store.nextColumn();
                    saved.addProperty("column", column);
                    saved.addProperty("favtype", r.get("type"));
                    saved.addProperty("pagedate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    mine.put(column, saved);
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("stat", 1);
                body.put("column", column);
                return Response.json(body);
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
                return Response.text(200, "application/json; charset=UTF-8", rows.toString());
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
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("stat", removed > 0 ? 1 : 0);
                body.put("removed", removed);
                return Response.json(body);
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

    Map<String, Object> accountRow(Store.Account a) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("accid", a.accid);
        row.put("usertype", a.usertype);
        row.put("loginname", a.loginname);
        row.put("nickname", a.nickname);
        row.put("sex", a.sex);
        row.put("figureurl", a.figureurl);
        row.put("email", a.email);
        row.put("binddate", a.binddate);
        row.put("bonus", a.bonus);
        row.put("logincnt", a.logincnt);
        row.put("key", a.token);
        return row;
    }

    private Map<String, Object> loginBody(Store.Account a) {
        Map<String, Object> body = statMsg(0, a.accid);
        body.put("data", Collections.singletonList(accountRow(a)));
        return body;
    }

    /** Third-party login: the account bound to (loginname, usertype), made on first use, or bound to accid. */
    private Map<String, Object> thirdPartyLogin(Request r, String accid) {
        String name = r.get("loginname");
        int usertype = r.getInt("usertype", 0);
        if (name.length() == 0) {
            return statMsg(1, "缺少账号");
        }
        Store.Account a = store.findAccount(name, usertype);
        if (a == null) {
            Store.Account owner = accid == null || accid.length() == 0 ? null : store.getAccount(accid);
            if (owner != null) {
                synchronized (store) {
                    owner.bound.put(usertype, name);
                }
                a = owner;
            } else {
                a = store.newAccount(name, usertype);
            }
            synchronized (store) {
                if (r.get("nickname").length() > 0) {
                    a.nickname = r.get("nickname");
                }
                a.figureurl = r.get("figureurl");
                a.sex = r.getInt("sex", 0);
            }
        }
        login(a);
        Map<String, Object> body = loginBody(a);
        ((Map<String, Object>) ((List<?>) body.get("data")).get(0)).put("usertype", usertype);
        ((Map<String, Object>) ((List<?>) body.get("data")).get(0)).put("loginname", name);
        return body;
    }

    private List<Map<String, Object>> ledger(String accid) {
        List<Map<String, String>> reports = store.reports.get("bonus:" + accid);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (reports != null) {
            for (Map<String, String> rep : reports) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("mem", rep.get("task"));
                row.put("mem02", "");
                row.put("dt", Long.parseLong(rep.get("dt")));
                row.put("detailtype", 1);
                row.put("actiontype", 1);
                row.put("bonus", Integer.parseInt(rep.get("bonus")));
                rows.add(row);
            }
        }
        return rows;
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
            line.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            store.record("bonus:" + accid, line);
        }
    }

    /** How often the user did a task today. */
    private int countDone(String accid, String task) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int n = 0;
        synchronized (store) {
            List<Map<String, String>> lines = store.reports.get("bonus:" + accid);
            if (lines != null) {
                for (Map<String, String> line : lines) {
                    if (task.equals(line.get("task")) && (today.equals(line.get("day")) || "hongbao".equals(task)
                            || "newuser".equals(task))) {
                        n++;
                    }
                }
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
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", ok);
        body.put("error_code", errorCode);
        return body;
    }

    static Map<String, Object> statMsg(int stat, String msg) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("stat", stat);
        body.put("msg", msg);
        return body;
    }

    static Map<String, Object> codeMsg(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }

    private static Map<String, Object> smsInfo(int code, String msg, String image) {
        Map<String, Object> body = codeMsg(code, msg);
        if (image != null) {
            body.put("data", Collections.singletonList(NewsRoutes.one("img_code", image)));
        }
        return body;
    }
}
