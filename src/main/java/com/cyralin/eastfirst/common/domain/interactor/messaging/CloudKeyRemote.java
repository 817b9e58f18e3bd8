/*
 * Fetches the cloud key synchronously over Retrofit, derives it from the server's reply and caches
 * it under the key-URL preference. fetchKeyFromNetwork() blocks on call.execute(), so it belongs
 * off the main thread. It trims and parses the JSON array, passes the first element to
 * decryptKey() and stores the result. getCachedKey() and clear() read and remove that same
 * preference entry.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class CloudKeyRemote {

    public String getCachedKey() {
        return PreferenceUtils.getString(AppUtils.getContext(), ApiUrls.getKeyUrl, (String) null);
    }

    /**
     * 服务器判定密钥失效时清掉缓存的密钥，下次使用前重新获取
     */
    public void clear() {
        PreferenceUtils.remove(AppUtils.getContext(), ApiUrls.getKeyUrl);
    }

    public String fetchKeyFromNetwork() {
        // Without a network it returns null at once and sends no request.
        if (NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
            Call<ResponseBody> call = ApiClient.createService(ApiService.class)
                    .fetchRawResponse(ApiUrls.getKeyUrl);
            try {
                // Any failure here, from I/O, a reply with no body or a null or empty parsed key
                // array, falls through to the null return.
                Response<ResponseBody> response = call.execute();
                if (null != response) {
                    ResponseBody result = response.body();
                    if (null != result) {
                        String[] keys = parseKeys(result.string());

                        if (keys != null) {
                            String cloudKey = decryptKey(keys[0]);
                            // Only a non-null parse result reaches this write; a null key from
                            // decryptKey() is written as it stands.
                            PreferenceUtils.putString(AppUtils.getContext(), ApiUrls.getKeyUrl, cloudKey);
                            return cloudKey;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String[] parseKeys(String keys) {
        String[] auth = null;
        if (!TextUtils.isEmpty(keys)) {
            try {
                int i1 = keys.indexOf("]");
                int i2 = keys.indexOf("]");

                // Only text up to the first ']' is kept, when that bracket is past index 0;
                // invalid JSON gives null.
                if (i2 > 0) {
                    keys = keys.substring(0, i1 + 1);
                }

                JSONArray jsonArray = new JSONArray(keys);
                auth = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    auth[i] = jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return auth;
    }

    public String decryptKey(String fileName) {
        String cloudKey = null;
        // Any input that is not exactly 13 characters returns null. Characters 1 to 8 form md5,
        // characters 10 to 12 form rand, and characters 0 and 9 are ignored.
        if (fileName != null && fileName.length() == 13) {
            // 第0位该字符被排除 过滤
            String md5 = fileName.substring(1, 9);
            // 第9位该字符被排除 过滤
            String rand = fileName.substring(10);
            char[] chars = rand.toCharArray();
            // Each rand character mod 8, raised to at least 3, sets a length from 3 to 7. For rand
            // "123" ('1'=49, '2'=50): 49%8=1 becomes 3 and 50%8=2 becomes 3.
            int n1 = chars[0] % 8;
            int n2 = chars[1] % 8;
            n1 = (n1 < 3 ? 3 : n1);
            n2 = (n2 < 3 ? 3 : n2);
            String j1 = md5.substring(0, n1);
            String j2 = "";
            // j2 is the last n2 characters of md5 in reverse order; j1 is its first n1 characters.
            for (int i = md5.length() - 1; i >= md5.length() - n2; i--) {
                j2 = j2 + md5.charAt(i);
            }

            // The shorter string is padded by cycling its own characters, e.g. j1 "abc" padded to
            // length 5 becomes "abcab", so both strings match in length.
            if (j1.length() > j2.length()) {
                int num = j1.length() - j2.length();
                char[] c2 = j2.toCharArray();
                for (int i = 0; i < num; i++) {
                    j2 = j2 + c2[i % c2.length];
                }
            } else if (j2.length() > j1.length()) {
                int num = j2.length() - j1.length();
                char[] c1 = j1.toCharArray();
                for (int i = 0; i < num; i++) {
                    j1 = j1 + c1[i % c1.length];
                }
            }
            byte[] c1 = j1.getBytes();
            byte[] c2 = j2.getBytes();
            String toutiao = null;

            String d = null;

            int[] i1 = new int[j1.length()];

            // The third rand character mod 4 picks the byte operation: 0 sum, 1 absolute
            // difference, 2 AND, 3 XOR. '3' (51) gives 51%4=3, XOR. The choice is also stored in
            // preferences.
            int encryptType = chars[2] % 4;

            PreferenceUtils.putInt(AppUtils.getContext(), "EncryptHelp_SP_encrypt_type", encryptType);

            switch (encryptType) {
                case 0:
                    for (int i = 0; i < i1.length; i++) {
                        i1[i] = c1[i] + c2[i];
                    }
                    break;
                case 1:
                    for (int i = 0; i < i1.length; i++) {
                        i1[i] = Math.abs(c1[i] - c2[i]);
                    }
                    break;
                case 2:
                    for (int i = 0; i < i1.length; i++) {
                        i1[i] = (c1[i] & c2[i]);
                    }
                    break;
                case 3:
                    for (int i = 0; i < i1.length; i++) {
                        i1[i] = c1[i] ^ c2[i];
                    }
                    break;
                default:
                    break;
            }

            for (int i = 0; i < i1.length; i++) {

                // Each value becomes hex padded to at least two digits and is appended in order,
                // e.g. values 10 and 255 give "0aff".
                d = Integer.toHexString(i1[i]);

                if (d.length() == 1) {
                    d = "0" + d;
                }

                if (toutiao != null) {
                    d = toutiao + d;
                }

                toutiao = d;
            }

            // Pads the hex string with trailing zeros to 16 characters; j1 holds 3 to 7 values, so
            // the string starts at 6 to 14 digits.
            for (int i = toutiao.length(); i < 16; i++) {
                toutiao = toutiao + "0";
            }
            // The hex is read as an unsigned number and written in decimal. A fixed prefix goes in
            // front and the whole 13-character input goes after it before DeviceUtils.hash.
            BigInteger bi = new BigInteger(toutiao, 16);
            String sellphone = bi.toString();
            sellphone = "toutiao" + sellphone;
            cloudKey = DeviceUtils.hash(sellphone + fileName);
        }
        return cloudKey;
    }
}
