package com.cyralin.eastfirst.utils.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinConverter {

    /**
     * Converts one character at a time. Only the first reading from PinyinHelper is kept, and a character
     * with no reading (null or empty array) is copied unchanged.
     */
    public static String toPinyin(String input) {

        String str = "";

        char[] arr = input.toCharArray();
        try {
            for (int i = 0; i < arr.length; i++) {
                String[] tmp = PinyinHelper.toHanyuPinyinStringArray(arr[i], buildOutputFormat());
                String temp;
                if (tmp != null && tmp.length > 0) {
                    temp = tmp[0];
                } else {
                    temp = arr[i] + "";
                }
                str = str + temp;
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return str;
    }

    // Output options applied to every converted character
    private static net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat buildOutputFormat() {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat outputFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        outputFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        outputFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
        return outputFormat;
    }
}
