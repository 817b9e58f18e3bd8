/*
 * Shows up to six hot search words as tappable rows, marking the first two with a hot icon.
 * Colours, the icon drawable and the row background follow BaseApplication.isNightMode. A tap
 * reports a click log event and passes the row's TextView and word to an optional listener set
 * through setListener.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.List;

public class HotWordsAdapter extends BaseAdapter{

    LayoutInflater inflater;
    Context context;
    List<String> hotWords;
    /**
     * May be null. It is read at click time, so a listener set after the rows were bound still
     * receives taps.
     */
    ItemClickListener listener;

    public HotWordsAdapter(final Context context, final List<String> hotWords) {
        this.context = context;
        this.hotWords = hotWords;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(final ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the rows at 6. For example, 10 words show the first 6, 4 words show all 4, and a
        // null list shows none.
        int count;
        if (hotWords == null) {
            count = 0;
        } else {
            if (hotWords.size() > 6) {
                count = 6;
            } else {
                count = hotWords.size();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; the word reaches callers only through the click
        // listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_newslist_hotwords, null);
        }
        // There is no holder, so the children are looked up again on every bind.
        final TextView textView = (TextView) convertView.findViewById(R.id.text_hotwords);
        final ImageView hotImage = (ImageView) convertView.findViewById(R.id.img_hot);

        final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

        // Only positions 0 and 1 get the hot icon. Visibility is set both ways because rows are
        // recycled.
        if (position == 0 || position == 1) {
            hotImage.setVisibility(View.VISIBLE);
        } else {
            hotImage.setVisibility(View.GONE);
        }
        textView.setText(hotWords.get(position));
        // The word is also stored as the TextView's tag.
        textView.setTag(hotWords.get(position));
        if (BaseApplication.isNightMode) {
            hotImage.setImageResource(R.drawable.search_hot_night);
            textView.setTextColor(AppUtils.getColor(R.color.news_source_night));
            contentLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
        } else {
            hotImage.setImageResource(R.drawable.search_hot_day);
            textView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
            contentLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        }

        // A new click handler per bind captures this row's position and TextView. Without a
        // listener a tap does nothing, and no log event is sent either.
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ClickLog.report("128","");
                        listener.onClick(textView, hotWords.get(position));
                    }
                }

        });
        return convertView;
    }
}
