/*
 * Builds a signature string from a map of request parameters. The keys are sorted with an English
 * Collator, and the values are folded together in that order using a cached key and one of four
 * character-wise operations, chosen by the int stored under "EncryptHelp_SP_encrypt_type". Each
 * fold combines the running result with the next value, combines that with the key, writes every
 * resulting code as upper-case hex and passes the hex through DeviceUtils.encodeString.
 * encryptParams is the public entry point, and the other methods are reached through
 * encryptWithType.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 参数生成工具类
 * 0  ((a+b)+c)
 * 1  ((a-b)-c)
 * 2  ((a&b)&c)
 * 3  ((a^b)^c)
 */
public class ParamEncryptor {


    /**
     * Walks the longer string and cycles the shorter one from its start, XORing char codes and
     * writing each as hex. The result has two hex digits per char of the longer string. Example:
     * "ab" with "c" gives 0x61^0x63=02 and 0x62^0x63=01, so "0201". An empty input gives "".
     */
    private static String xorStrings(String a, String b) {
        char[] c = a.toCharArray();
        char[] d = b.toCharArray();
        int len_c = c.length;
        int len_d = d.length;
        String result = "";
        if (len_c == 0 || len_d == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        int i = 0;
        if (len_c >= len_d) {
            for (int j = 0; j < len_c; j++) {
                if (i == len_d) {
                    i = 0;
                }
                temp = c[j] ^ d[i];
                sb.append(toHexByte(temp));
                i++;
            }
        } else {
            for (int j = 0; j < len_d; j++) {
                if (i == len_c) {
                    i = 0;
                }
                temp = c[i] ^ d[j];
                sb.append(toHexByte(temp));
                i++;
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Same cycling walk as xorStrings, adding char codes. Example: "ab" with "c" gives 97+99=196,
     * "C4", and 98+99=197, "C5", so "C4C5". Sums above 255 give three hex digits, so the output
     * length is not fixed.
     */
    private static String addStrings(String a, String b) {
        char[] c = a.toCharArray();
        char[] d = b.toCharArray();
        int len_c = c.length;
        int len_d = d.length;
        String result = "";
        if (len_c == 0 || len_d == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        int i = 0;
        if (len_c >= len_d) {
            for (int j = 0; j < len_c; j++) {
                if (i == len_d) {
                    i = 0;
                }
                temp = c[j] + d[i];
                sb.append(toHexByte(temp));
                i++;
            }
        } else {
            for (int j = 0; j < len_d; j++) {
                if (i == len_c) {
                    i = 0;
                }
                temp = c[i] + d[j];
                sb.append(toHexByte(temp));
                i++;
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Same walk, taking the absolute difference of the codes, so swapping a and b does not change
     * the result. Example: "ab" with "c" gives 2 and 1, so "0201".
     */
    private static String diffStrings(String a, String b) {
        char[] c = a.toCharArray();
        char[] d = b.toCharArray();
        int len_c = c.length;
        int len_d = d.length;
        String result = "";
        if (len_c == 0 || len_d == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        int i = 0;
        if (len_c >= len_d) {
            for (int j = 0; j < len_c; j++) {
                if (i == len_d) {
                    i = 0;
                }
                temp = c[j] - d[i];
                if (temp < 0) {
                    temp = 0 - temp;
                }
                sb.append(toHexByte(temp));
                i++;
            }
        } else {
            for (int j = 0; j < len_d; j++) {
                if (i == len_c) {
                    i = 0;
                }
                temp = c[i] - d[j];
                if (temp < 0) {
                    temp = 0 - temp;
                }
                sb.append(toHexByte(temp));
                i++;
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Same walk with bitwise AND. Example: "ab" with "c" gives 0x61&0x63=0x61 and 0x62&0x63=0x62,
     * so "6162".
     */
    private static String andStrings(String a, String b) {
        char[] c = a.toCharArray();
        char[] d = b.toCharArray();
        int len_c = c.length;
        int len_d = d.length;
        String result = "";
        if (len_c == 0 || len_d == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        int i = 0;
        if (len_c >= len_d) {
            for (int j = 0; j < len_c; j++) {
                if (i == len_d) {
                    i = 0;
                }
                temp = c[j] & d[i];
                sb.append(toHexByte(temp));
                i++;
            }
        } else {
            for (int j = 0; j < len_d; j++) {
                if (i == len_c) {
                    i = 0;
                }
                temp = c[i] & d[j];
                sb.append(toHexByte(temp));
                i++;
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Upper-case hex with a leading zero for single digits: 10 gives "0A", 255 gives "FF", and 300
     * gives "12C", since longer values are not cut.
     */
    private static String toHexByte(int val) {
        String ss = Integer.toHexString(val);
        if (ss.length() == 1) {
            ss = "0" + ss;
        }
        ss = ss.toUpperCase();
        return ss;
    }

    /**
     * Combines b with c first, then that result with a, and encodes the outcome. Returns "" when b
     * or c is null or type is outside 0 to 3. An empty b or c makes r empty before encoding.
     */
    private static String encryptWithType(int type, String a, String b, String c) {
        String result = "";
        if (b == null || c == null || type < 0 || type > 3) {
            return result;
        }
        String r = "";
        switch (type) {
            case 0:
                r = addStrings(addStrings(b, c), a);
                break;
            case 1:
                r = diffStrings(diffStrings(b, c), a);
                break;
            case 2:
                r = andStrings(andStrings(b, c), a);
                break;
            case 3:
                r = xorStrings(xorStrings(b, c), a);
                break;
        }
        result = DeviceUtils.encodeString(r);
        return result;
    }

    /**
     * Returns "" for a null context, a null or empty map, a missing type (the default -1) or a
     * null cached key from FavoritesHolder.
     */
    public static String encryptParams(Context context, Map<String, String> paramsMap) {
        if (context == null || paramsMap == null || paramsMap.size() <= 0) {
            return "";
        }
        int sType = PreferenceUtils.getInt(context, "EncryptHelp_SP_encrypt_type", -1);
        String key = FavoritesHolder.getInstance().getCachedKey();
        if (sType == -1 || key == null) {
            return "";
        }
        List<String> tList = new ArrayList<String>();
        for (String keyName : paramsMap.keySet()) {
            tList.add(keyName);
        }
        // Sorting makes the result independent of the map's iteration order. The Collator follows
        // English rules rather than raw char codes, so the keys "b", "A", "c" sort as "A", "b",
        // "c".
        Collator ca = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(tList, ca);

        // With one parameter the loop never runs, and that value is returned as it is, without
        // encoding. With keys a, b, c the result is the fold of (a with b) folded with c, and the
        // cached key is mixed in at each step.
        String paramEn = paramsMap.get(tList.get(0));
        for (int i = 1; i < tList.size(); i++) {
            String kk = tList.get(i);
            paramEn = encryptWithType(sType, key, paramEn, paramsMap.get(kk));
        }
        return paramEn;
    }

}
