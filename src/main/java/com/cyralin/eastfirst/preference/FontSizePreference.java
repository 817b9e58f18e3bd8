/*
 * Stores the article font size index in its own private preferences file through a lazily created
 * singleton; the value defaults to 1 when nothing has been saved.
 */
package com.cyralin.eastfirst.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字号档位 0..3（小、中、大、特大），默认 1（中）
 */
public class FontSizePreference {

    private static final String FILE_NAME = "font_size";
    private static final String KEY_FONT_SIZE = "font_size_index";
    public static final int DEFAULT_FONT_SIZE = 1;

    private static FontSizePreference instance;

    private final SharedPreferences sp;

    private FontSizePreference(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sp = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FontSizePreference getInstance(Context context) {
        if (instance == null) {
            instance = new FontSizePreference(context);
        }
        return instance;
    }

    public int getFontSize() {
        return sp.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int index) {
        // Stores the index as given, without checking the 0..3 range, and apply writes it
        // asynchronously.
        sp.edit().putInt(KEY_FONT_SIZE, index).apply();
    }
}
