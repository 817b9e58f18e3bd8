/*
 * Shows up to eight hot search words as tappable rows, and passes the tapped word to a listener.
 * The adapter declares two view types: type 0 is a header row that cannot be tapped, and type 1 is
 * a word row. But getItemViewType returns 1 for every position, so getView only ever builds word
 * rows. The first two rows get a hot icon, and the colours follow night mode each time a row is
 * bound.
 */
package com.cyralin.eastfirst.business.search.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

public class HotWordsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ItemClickListener clickListener;
    List<String> words;

    public HotWordsAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public int getCount() {
        Log.e("tag", "size===>"+words.size());
        // The count is capped at eight, so 12 words give 8 rows and 5 words give 5. words must not
        // be null, because its size is read on every call.
        return words.size() <= 8 ? words.size() : 8;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the ListView keeps a separate pool of recycled views for each. That
        // means a convertView passed in always matches the type of the position being bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The switch chooses which layout to inflate and bind. A recycled convertView already has
        // the layout for this type, so only new rows are inflated.
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_hotwords_title, null);
                }
                TextView tempHeader = (TextView) convertView.findViewById(R.id.text_title);
                tempHeader.setText(words.get(position));
                if (BaseApplication.isNightMode) {
                    tempHeader.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
                } else {
                    tempHeader.setTextColor(AppUtils.getColor(R.color.font_login_gray));
                }
                // A disabled header row is not meant to be tapped.
                convertView.setEnabled(false);
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_hotwords, null);
                }
                final TextView textView = (TextView) convertView.findViewById(R.id.text_hotwords);
                ImageView iconView = (ImageView) convertView.findViewById(R.id.img_hot);
                // Only positions 0 and 1 get the hot icon. It is hidden everywhere else on
                // purpose, because a recycled row may still have it showing from an earlier
                // position.
                if (position == 0 || position == 1) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                textView.setText(words.get(position));
                textView.setTag(words.get(position));
                if (BaseApplication.isNightMode) {
                    iconView.setImageResource(R.drawable.search_hot_night);
                    textView.setTextColor(AppUtils.getColor(R.color.news_source_night));
                    convertView.setBackgroundResource(R.color.night_sub_search_itemcolor);
                } else {
                    iconView.setImageResource(R.drawable.search_hot_day);
                    textView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
                    convertView.setBackgroundResource(R.color.color_19);
                }
                // A new listener is set on each bind, so it carries this position. With no
                // listener set, a tap does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The word's TextView is passed as the clicked view, not the whole
                            // row, together with the word at this position.
                            clickListener.onClick(textView, words.get(position));
                        }
                    }
                });
                break;
        }

        return convertView;
    }

}
