/*
 * Small static string helpers. They cover whitespace and number checks, integer parsing that falls
 * back to 0, regex checks for phone numbers and passwords, and channel type names built from
 * pinyin. They also clean keywords and HTML, trim URLs, append parameters, extract ids and hash
 * URLs. The regexes are compiled once and no method keeps state.
 */
package com.cyralin.common.utils.text;

import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.eastfirst.utils.pinyin.PinyinConverter;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串 / 数字小工具：数字解析、手机号与密码校验、频道类型名、url 处理
 */
public class NumberUtils {

    public enum PasswordStrength {
        NULL, SHORT, LONG, ERROR, OK
    }

    /**
     * Exactly eleven digits starting with 1, such as 12345678901. A leading plus sign or country
     * code fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * An optional minus and digits only, so "-12" matches while "+12" and "1.5" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+$");
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[A-Za-z0-9_]+$");

    public static boolean isEmpty(String s) {
        // A whitespace-only string counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNumber(String s) {
        // This can be true while parseInt still returns 0. For example, "99999999999" matches the
        // pattern but overflows int.
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    public static int parseInt(String s) {
        try {
            // A null input throws a NullPointerException and overflow throws a
            // NumberFormatException. Both are caught and give 0, and trimming lets " 42 " parse as
            // 42.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    /**
     * 密码长度 6~16 位，只能是字母、数字、下划线
     */
    public static PasswordStrength checkPasswordStrength(String password) {
        // The checks run in order (empty, length, characters), so "ab$" reports SHORT rather than
        // ERROR.
        if (TextUtils.isEmpty(password)) {
            return PasswordStrength.NULL;
        }
        if (password.length() < 6) {
            return PasswordStrength.SHORT;
        }
        if (password.length() > 16) {
            return PasswordStrength.LONG;
        }
        if (!PASSWORD_CHARS.matcher(password).matches()) {
            return PasswordStrength.ERROR;
        }
        return PasswordStrength.OK;
    }

    /**
     * 频道类型名：标题的拼音（小写）
     */
    public static String getTypeName(String title) {
        if (title == null) {
            return "";
        }
        return PinyinConverter.toPinyin(title.trim()).toLowerCase();
    }

    public static String toTypeString(String title) {
        return getTypeName(title);
    }

    public static String normalize(String title) {
        return getTypeName(title);
    }

    /**
     * 搜索关键字：去掉首尾空白并把连续空白合成一个空格
     */
    public static String format(String keyword) {
        if (keyword == null) {
            return "";
        }
        // "  hot   news " becomes "hot news".
        return keyword.trim().replaceAll("\\s+", " ");
    }

    /**
     * 去掉 url 的查询串和锚点
     */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        // The cut point is the earlier of '?' and '#'. "a.html?id=1#top" and "a.html#x?y" both
        // become "a.html".
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return url.substring(0, end);
    }

    public static String formatUrl(String url) {
        return getBaseUrl(url);
    }

    /**
     * 在 url 后追加参数串
     */
    public static String appendParams(String url, String params) {
        if (TextUtils.isEmpty(params)) {
            return url;
        }
        if (url == null) {
            url = "";
        }
        // Only one leading '?' or '&' is stripped.
        if (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        // "a?x=1" with "y=2" gives "a?x=1&y=2", and "a" with "?y=2" gives "a?y=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * 新闻 id：url 最后一段去掉扩展名
     */
    public static String generateId(String url) {
        String base = getBaseUrl(url);
        int slash = base.lastIndexOf('/');
        String name = slash >= 0 ? base.substring(slash + 1) : base;
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot, such as ".cfg", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 去掉 html 标签和多余空白
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        // Tags are removed first, then &nbsp; becomes a space, then runs of whitespace collapse to
        // one space.
        return text.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * url 的 md5
     */
    public static String hashUrl(String url) {
        return md5(url == null ? "" : url);
    }

    /**
     * 账号 id 编码后上传
     */
    public static String encrypt(String s) {
        if (s == null) {
            return "";
        }
        // The bytes come from the platform default charset, and NO_WRAP keeps the output on one
        // line.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // Masking gives 0–255 so each byte prints as two lowercase hex digits, 32
                // characters in all. Any exception gives "".
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
