/*
 * Parses a JSON array of channel entries into TitleInfo objects with Gson, and returns null
 * instead of throwing on empty or malformed text.
 */
package com.cyralin.eastfirst.utils;

import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 解析
 */
public class JsonUtils {

    /**
     * 频道列表 JSON 数组；为空或格式错误时返回 null
     */
    public static List<TitleInfo> parseTitleList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic List<TitleInfo> type at runtime,
            // so Gson builds TitleInfo elements and not plain maps.
            return new Gson().fromJson(json, new TypeToken<List<TitleInfo>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Syntax errors are JsonParseException subclasses, so malformed text ends here.
            return null;
        }
    }
}
