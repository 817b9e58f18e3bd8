/*
 * Lists the names of all local city channels and lets the user narrow them by substring as they
 * type. onCreate builds allCities once from the area channel cache. filter rebuilds shownCities in
 * place from allCities on every text change. Tapping a row passes the current title and the chosen
 * name to ChannelManager.replaceCityChannel and closes the screen.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 选择城市频道：列出本地城市频道，可按名字筛选；选中后用它替换 "FROM_TITLE" 给出的当前城市频道
 */
public class CityListActivity extends BaseActivity {

    /**
     * Full deduplicated list, sorted, with the current area first if present; it is never
     * filtered.
     */
    private List<String> allCities = new ArrayList<String>();
    /**
     * Backing list of the ArrayAdapter, so it must be changed in place and never reassigned, or
     * the list view would stop updating.
     */
    private List<String> shownCities = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * Channel being replaced. It is passed through to ChannelManager as given, even when null.
     */
    private String fromTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search_list);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_city_list);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fromTitle = getIntent().getStringExtra("FROM_TITLE");
        String selectedArea = getIntent().getStringExtra("FROM_BANNER");
        Map<String, TitleInfo> cityMap = AreaChannelCache.getInstance(this).getTitleInfoMap();
        if (cityMap != null) {
            for (TitleInfo info : cityMap.values()) {
                // Several map entries can share a name, so names are deduplicated. Entries with no
                // name are skipped.
                if (info != null && info.getName() != null && !allCities.contains(info.getName())) {
                    allCities.add(info.getName());
                }
            }
        }
        // Plain String order (by char value), not locale or pinyin order.
        Collections.sort(allCities);
        // 当前所在地区排在最前
        if (selectedArea != null && allCities.remove(selectedArea)) {
            allCities.add(0, selectedArea);
        }
        // The filter starts empty, so every city is shown at first.
        shownCities.addAll(allCities);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownCities);
        ListView listView = (ListView) findViewById(R.id.screen_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shownCities, not allCities, because the visible list may be
                // filtered.
                ChannelManager.getInstance(CityListActivity.this)
                        .replaceCityChannel(fromTitle, shownCities.get(position));
                finish();
            }
        });
        EditText input = (EditText) findViewById(R.id.screen_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Leading and trailing spaces are ignored, so typing only spaces shows the full
                // list.
                filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filter(String text) {
        shownCities.clear();
        for (String city : allCities) {
            // Case-sensitive substring match. For example, "州" keeps both "广州" and "杭州". Empty
            // text keeps everything, with the selected area still first.
            if (text.length() == 0 || city.contains(text)) {
                shownCities.add(city);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
