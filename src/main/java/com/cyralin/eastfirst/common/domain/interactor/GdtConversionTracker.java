/*
 * Builds a signed activation-conversion URL for an ad conversion endpoint, and checks whether a
 * channel code starts with the expected prefix. The URL carries an MD5 of the device id and the
 * current time in seconds. These are signed with an MD5 over secretKey, the method and the encoded
 * base URL. The signed string is then XORed with signKey and Base64-encoded into the single v
 * parameter.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class GdtConversionTracker {
    private static String appId = "YOUR_GDT_APP_ID";
    private static String advertiserId = "YOUR_ADVERTISER_ID";
    private static String signKey = "YOUR_SIGN_KEY";
    private static String secretKey = "YOUR_SECRET_KEY";
    private static String channelPrefix = "yybgdt_";


    /**
     * Returns false for null or empty codes; otherwise true only when the code starts with
     * channelPrefix.
     */
    public static boolean isGdtChannel(String channelCode){
        return !TextUtils.isEmpty(channelCode) && channelCode.startsWith(channelPrefix);
    }


    public static String buildConversionUrl(Context context) throws UnsupportedEncodingException {
        String muid = getHashedDeviceId(context);


        String conv_time = currentTimeSeconds();


        String params = "muid=" + URLEncoder.encode(muid, "UTF-8") +
                "&conv_time=" + URLEncoder.encode(conv_time, "UTF-8");
        String conv_url = "http://t.gdt.qq.com/conv/app/" + appId + "/conv?" + params;
        // The signature covers secretKey, the literal GET and the fully URL-encoded URL holding
        // the plain parameters, joined with '&'.
        String seal = secretKey + "&" + "GET" + "&" + URLEncoder.encode(conv_url, "UTF-8");
        String sealedString = URLEncoder.encode(md5Hex(seal), "UTF-8");
        String paramWithSign = params + "&" + "sign=" + sealedString;
        // The signed parameter string is XORed, then Base64-encoded with NO_WRAP so it stays on
        // one URL line. getBytes uses the platform default charset.
        String encryptedParam = xorEncrypt(paramWithSign, signKey);
        String encodedParam = new String(android.util.Base64.encode(encryptedParam.getBytes(), android.util.Base64.NO_WRAP));

        String conv_type = URLEncoder.encode("MOBILEAPP_ACTIVITE", "UTF-8");
        String app_type = URLEncoder.encode("ANDROID","UTF-8");
        String advertiser_id = URLEncoder.encode(advertiserId,"UTF-8");
        String finalUrl = "http://t.gdt.qq.com/conv/app/" + appId + "/conv?" +
                "v=" + encodedParam + "&" +
                "conv_type=" + conv_type + "&" +
                "app_type=" + app_type + "&" +
                "advertiser_id=" + advertiser_id;

        return finalUrl;

    }


    private static String getHashedDeviceId(Context context) {
        TelephonyManager telMgr =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is lowercased before hashing, so letter case does not change muid.
        String deviceId = telMgr.getDeviceId().toLowerCase();
        return md5Hex(deviceId);
    }

    private static String currentTimeSeconds() {
        // Whole seconds, truncated: 12345 ms gives "12".
        return "" + System.currentTimeMillis() / 1000;
    }


    private static String md5Hex(String input) {

        MessageDigest MD5;
        try {
            MD5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

            System.out.println(e.toString());
            e.printStackTrace();
            // If MD5 is unavailable, an empty string is returned instead of a hash.
            return "";
        }

        char[] charArray = input.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        // Each char is narrowed to its low 8 bits before hashing, so only ASCII-range input hashes
        // as its UTF-8 bytes would.
        for (int i = 0; i < charArray.length; i++) { byteArray[i] = (byte) charArray[i]; } byte[] md5bytes = MD5.digest(byteArray); StringBuffer hexValue = new StringBuffer();
        // Bytes below 16 get a leading zero (0x0a gives "0a"), so the 16-byte digest always yields
        // 32 lowercase hex characters.
        for (int i = 0; i < md5bytes.length; i++) { int val = ((int) md5bytes[i]) & 0xff; if (val < 16) { hexValue.append("0"); } hexValue.append(Integer.toHexString(val)); } return hexValue.toString().toLowerCase();
    }


    // XOR with the key repeated over the input
    private static String xorEncrypt(String input, String key) {
        char[] inputChars = input.toCharArray();
        char[] result = new char[inputChars.length];
        char[] keyChars = key.toCharArray();
        // j cycles through the key: a 5-char input with a 3-char key uses key positions 0, 1, 2,
        // 0, 1.
        for (int i = 0, j = 0; i < inputChars.length; i++) {
            result[i] = (char) (inputChars[i] ^ keyChars[j]); j = (j + 1) % keyChars.length;
        }
        return new String(result); }


}
