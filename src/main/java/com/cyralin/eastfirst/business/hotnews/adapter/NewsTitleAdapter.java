/*
 * Shows news category titles as centred text rows in a list and highlights the row whose type
 * matches the category currently selected in HotNewsViewConfig. Each row's TextView carries its
 * TitleInfo as its tag. Clicks go to the one listener set through setItemClickListener, which must
 * be set before any row is clicked because the handler calls it without a check.
 */
package com.cyralin.eastfirst.business.hotnews.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.view.widget.HotNewsViewConfig;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

public class NewsTitleAdapter extends BaseAdapter {
    public NewsTitleAdapter(Context context, List<TitleInfo> titles) {
        this.context = context;
        this.titles = titles;
        inflater = LayoutInflater.from(context);
    }

    @Override

    public int getCount() {
        return titles.size();

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Rows are recycled, so size, gravity, colour, text, tag and listener are all set again on
        // every call, not only when a new TextView is made.
        if (view == null) {
            view = new TextView(context);

        }
        final TextView textView = (TextView) view;
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        // The "toutiao" selection is matched against titles of type "all"; for example,
        // selectedType "toutiao" makes the title with type "all" the highlighted one.
        if (HotNewsViewConfig.selectedType.equals("toutiao")) {
            currentType = "all";

        } else {
            currentType = HotNewsViewConfig.selectedType;
        }
        // The highlight colour and the normal colour each have a day and a night resource, picked
        // from the global night-mode flag when the row is bound.
        if (currentType.equals(titles.get(i).getType())) {

            // When isNightMode is true, the night colour resources are used.
            if (BaseApplication.isNightMode) {
                textView.setTextColor(AppUtils.getColor(R.color.ranks_top_button_bg_night));
            } else {
                textView.setTextColor(AppUtils.getColor(R.color.main_red_day));
            }
        } else {
            if (BaseApplication.isNightMode) {
                textView.setTextColor(AppUtils.getColor(R.color.tab_title_night));
            } else {
                textView.setTextColor(AppUtils.getColor(R.color.font_login_black));

            }
        }
        textView.setText(titles.get(i).getName());
        // The tag lets the click listener tell which TitleInfo the clicked row stands for.
        textView.setTag(titles.get(i));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                itemClickListener.onClick(textView);

            }
        });

        return view;
    }



    public void setItemClickListener(View.OnClickListener listener) {

        this.itemClickListener = listener;


    }

    Context context;
    List<TitleInfo> titles;
    LayoutInflater inflater;
    View.OnClickListener itemClickListener;
    private String currentType;

}
