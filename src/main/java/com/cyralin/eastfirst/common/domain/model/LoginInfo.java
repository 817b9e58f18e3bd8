/*
 * Serializable record of one login, holding the account, profile, password choice, bonus figures
 * and third-party token of a user. The seven-argument constructor takes what a third-party SDK
 * hands over, the six-argument one a plain account login, and the fourteen-argument one a full
 * reply, which the fifteen-argument one extends with a bonus. Each constructor that takes a token
 * derives thirdLoginName from its uid, and neither field has a setter, so the two stay as
 * constructed.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;

/**
 * One login of an account (phone, QQ, WeChat, Sina ...), keyed by its platform.
 */
public class LoginInfo implements Serializable {

    /**
     * Changing this value makes logins serialized before the change fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String msg;
    private String account;
    private String nickname;
    private String password;
    /**
     * Whether the password is to be remembered; it stays false for the third-party constructor,
     * which does not set it.
     */
    private boolean remPwd;
    private int sex;
    private String email;
    private String figureurl;
    private String stat;
    private String accid;
    private int platform;
    /** Third-party token, kept in memory only. */
    private transient Oauth2AccessToken token;
    /** The third-party user id the token names. */
    private String thirdLoginName;
    private String regDate;
    private String birthday;
    /**
     * bonus is a whole number while the two yesterday figures are floats; only the
     * fifteen-argument constructor sets bonus at creation, the rest leave it 0.
     */
    private int bonus;
    private float yesterdaybonus;
    private float yesterdayreadbonus;
    /**
     * Starts true and no constructor sets it, so every new login counts as bound until
     * setBinding(false).
     */
    private boolean binding = true;
    /**
     * quickkLogin and quickToken are filled only through their setters; no constructor sets them.
     */
    private boolean quickkLogin;
    private String quickToken;
    /** Live: whether the user may broadcast. */
    private boolean hasAuthority;

    public LoginInfo() {
    }

    /**
     * A third-party login as its SDK hands it over.
     */
    public LoginInfo(int platform, Oauth2AccessToken token, int sex, String nickname, String email, String figureurl, String birthday) {
        this.platform = platform;
        this.token = token;
        // Null-guarded so an SDK login without a token still builds, leaving thirdLoginName null.
        this.thirdLoginName = token == null ? null : token.getUid();
        this.sex = sex;
        this.nickname = nickname;
        this.email = email;
        this.figureurl = figureurl;
        this.birthday = birthday;
    }

    /**
     * Plain account login: platform stays 0 and token and thirdLoginName stay null, since this
     * constructor sets none of them.
     */
    public LoginInfo(String account, String accid, String nickname, String password, int sex, boolean remPwd) {
        this.account = account;
        this.accid = accid;
        this.nickname = nickname;
        this.password = password;
        this.sex = sex;
        this.remPwd = remPwd;
    }

    /**
     * Copies each argument as given; email, figureurl and birthday are fields the six-argument
     * constructor leaves null.
     */
    public LoginInfo(String msg, String account, String nickname, String password, boolean remPwd, int sex, String email,
                     String figureurl, String stat, String accid, int platform, Oauth2AccessToken token, String regDate,
                     String birthday) {
        this.msg = msg;
        this.account = account;
        this.nickname = nickname;
        this.password = password;
        this.remPwd = remPwd;
        this.sex = sex;
        this.email = email;
        this.figureurl = figureurl;
        this.stat = stat;
        this.accid = accid;
        this.platform = platform;
        this.token = token;
        this.thirdLoginName = token == null ? null : token.getUid();
        this.regDate = regDate;
        this.birthday = birthday;
    }

    public LoginInfo(String msg, String account, String nickname, String password, boolean remPwd, int sex, String email,
                     String figureurl, String stat, String accid, int platform, Oauth2AccessToken token, String regDate,
                     String birthday, int bonus) {
        // Chains to the fourteen-argument constructor so the token-derived name is set in one
        // place, then adds the bonus.
        this(msg, account, nickname, password, remPwd, sex, email, figureurl, stat, accid, platform, token, regDate, birthday);
        this.bonus = bonus;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRemPwd() {
        return remPwd;
    }

    public void setRemPwd(boolean remPwd) {
        this.remPwd = remPwd;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getStat() {
        return stat;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Null after deserialization because the field is transient, even though thirdLoginName, which
     * is not transient, still carries the uid.
     */
    public Oauth2AccessToken getToken() {
        return token;
    }

    public String getThirdLoginName() {
        return thirdLoginName;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public float getYesterdaybonus() {
        return yesterdaybonus;
    }

    public void setYesterdaybonus(float yesterdaybonus) {
        this.yesterdaybonus = yesterdaybonus;
    }

    public float getYesterdayreadbonus() {
        return yesterdayreadbonus;
    }

    public void setYesterdayreadbonus(float yesterdayreadbonus) {
        this.yesterdayreadbonus = yesterdayreadbonus;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public boolean isQuickkLogin() {
        return quickkLogin;
    }

    public void setQuickkLogin(boolean quickkLogin) {
        this.quickkLogin = quickkLogin;
    }

    public String getQuickToken() {
        return quickToken;
    }

    public void setQuickToken(String quickToken) {
        this.quickToken = quickToken;
    }

    public boolean isHasAuthority() {
        return hasAuthority;
    }

    public void setHasAuthority(boolean hasAuthority) {
        this.hasAuthority = hasAuthority;
    }
}
