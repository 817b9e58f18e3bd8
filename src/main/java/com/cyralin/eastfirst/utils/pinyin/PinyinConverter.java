package com.cyralin.eastfirst.utils.pinyin;

import net.a.a.a.d_2;
import net.a.a.c_2;

public class PinyinConverter {

    /**
     * Converts one character at a time. Only the first reading from c_2.a is kept, and a character
     * with no reading (null or empty array) is copied unchanged.
     */
    public static String toPinyin(String input) {

        String str = "";

        char[] arr = input.toCharArray();
        try {
            for (int i = 0; i < arr.length; i++) {
                String[] tmp = c_2.a(arr[i], buildOutputFormat());
                String temp;
                if (tmp != null && tmp.length > 0) {
                    temp = tmp[0];
                } else {
                    temp = arr[i] + "";
                }
                str = str + temp;
            }
        } catch (net.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return str;
    }

    // Output options applied to every converted character
    private static net.a.a.a.b_2 buildOutputFormat() {
        net.a.a.a.b_2 outputFormat = new net.a.a.a.b_2();
        outputFormat.a(net.a.a.a.a_2.a);
        outputFormat.a(net.a.a.a.c_2.b);
        outputFormat.a(d_2.a);
        return outputFormat;
    }
}
