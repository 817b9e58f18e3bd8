/*
 * Lists the catalogs whose titles contain a typed query, for a search screen. The rows start out
 * empty. Each pass of the filter scans the full catalogs list without regard to case and publishes
 * its matches into filteredCatalogs, which getCount and getView then read. Each row shows a
 * thumbnail, the title and a shortened subscriber count, with colours picked for day or night
 * mode. Tapping a row sends that row's catalog to the listener set through setClickListener.
 */
package com.cyralin.eastfirst.business.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogSearchAdapter extends BaseAdapter implements Filterable{

    Context context;
    LayoutInflater inflater;
    ItemClickListener clickListener;
    private List<TitleInfo> subscribedTitles;
    private List<TitleInfo> allTitles;
    /**
     * This is the full list the filter searches. performFiltering casts it to ArrayList, so if it
     * is another List type the cast throws, the exception is caught, and no results are published.
     */
    List<SubscribtCatalogInfo> catalogs;
    /**
     * These are the rows on screen. The list starts empty, so getCount is 0 until a filter pass
     * publishes. publishResults clears and refills this same instance rather than replacing it.
     */
    private ArrayList<SubscribtCatalogInfo> filteredCatalogs;

    Drawable addIconDay;
    Drawable cancelIconDay;
    Drawable addIconNight;
    Drawable cancelIconNight;

    /**
     * getFilter creates this on first use and then reuses it, so every filter request goes through
     * one instance.
     */
    CatalogFilter filter;

    public CatalogSearchAdapter(Context context, List<SubscribtCatalogInfo> catalogs,
                                List<TitleInfo> subscribedTitles, List<TitleInfo> allTitles) {
        this.context = context;
        this.catalogs = catalogs;
        filteredCatalogs = new ArrayList<>();
        this.subscribedTitles = subscribedTitles;
        this.allTitles = allTitles;
        inflater = LayoutInflater.from(context);

        addIconDay = context.getResources().getDrawable(R.drawable.subscribt_add_day);
        cancelIconDay = context.getResources().getDrawable(R.drawable.subscribt_cancel_day);
        addIconNight = context.getResources().getDrawable(R.drawable.subscribt_add_night);
        cancelIconNight = context.getResources().getDrawable(R.drawable.subscribt_cancel_night);
    }

    @Override
    public int getCount() {
        return filteredCatalogs == null ? 0 : filteredCatalogs.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        CatalogViewHolder holder;
        // A new row inflates its layout and keeps its child views in a holder in the tag. A
        // recycled row reads them back, so it skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_catalog, null);
            holder = new CatalogViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.img_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            holder.detailView = (TextView) convertView.findViewById(R.id.text_detail);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);
        } else {
            holder = (CatalogViewHolder) convertView.getTag();
        }

        // If the position is outside the current results, the row comes back without new data and
        // keeps whatever a recycled view last showed.
        if(filteredCatalogs == null || position < 0 || position >= filteredCatalogs.size()){
            return convertView;
        }
        final SubscribtCatalogInfo catalog = filteredCatalogs.get(position);
        ImageLoader.loadThumbnailWithPlaceholder(context, holder.headIcon,
                catalog.getImg(), R.drawable.detail_backgroud);
        holder.titleView.setText(catalog.getTitle());
        // Counts under 10000 are shown in full. From 10000 up, integer division gives whole units
        // of ten thousand, so 9999 shows "9999订阅" and 25300 shows "2万+订阅".
        String detailRaw = catalog.getOrder() + "";
        int order = catalog.getOrder();
        if (order >= 10000) {
            detailRaw = (order / 10000) + "万+";
        }

        holder.detailView.setText(detailRaw + "订阅");
        catalog.getTitle();
        // Every branch sets all of its colours and the icon alpha. A recycled row still has the
        // last row's look, so leaving any of them out would carry the old values over. Night mode
        // dims the thumbnail to 70% opacity, and day mode puts it back to full.
        if (BaseApplication.isNightMode) {
            holder.detailView.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
            convertView
                    .setBackgroundDrawable(AppUtils.getDrawable(R.drawable.night_listview_item_backgroud));
            ViewHelper.setAlpha(holder.headIcon, 0.7f);
            holder.titleView.setTextColor(AppUtils.getColor(R.color.ranks_top_button_text_unselected_night));
        } else {
            convertView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.listview_item_backgroud_day));
            holder.detailView.setTextColor(AppUtils.getColor(R.color.ranks_top_button_text_unselected_night));
            ViewHelper.setAlpha(holder.headIcon, 1f);
            holder.titleView.setTextColor(AppUtils.getColor(R.color.main_red_night));
        }
        // The listener is set again on every bind, so it holds the catalog for this position and
        // not the one the row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v, catalog);
            }
        });

        return convertView;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CatalogFilter();
        }
        return filter;
    }

    private class CatalogFilter extends Filter {

        /**
         * Android's Filter calls this on a background thread. The result goes to publishResults on
         * the UI thread. An empty query, or one that is only spaces, gives an empty list, so
         * clearing the search box empties the list instead of showing every catalog.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // If anything here throws, such as a null query or a catalog with a null title, the
            // result keeps null values, and publishResults treats that as no matches.
            try {
                String filterString = constraint.toString().trim();
                if (TextUtils.isEmpty(filterString)) {
                    ArrayList<SubscribtCatalogInfo> empty = new ArrayList<>();
                    result.values = empty;
                    result.count = empty.size();
                } else {
                    ArrayList<SubscribtCatalogInfo> list = (ArrayList<SubscribtCatalogInfo>) catalogs;

                    int count = list.size();
                    ArrayList<SubscribtCatalogInfo> newValues = new ArrayList<>(count);
                    SubscribtCatalogInfo filterable;
                    for (int i = 0; i < count; i++) {
                        filterable = list.get(i);
                        // Both sides are lower-cased and the query is trimmed first. So " News "
                        // matches a title such as "Daily news", because "news" is part of "daily
                        // news".
                        if (filterable.getTitle().toLowerCase()
                                .contains(filterString.toLowerCase())) {
                            newValues.add(filterable);
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // The old rows are always cleared first. A non-empty result refreshes the list. No
            // matches, or a failed pass, invalidates it instead.
            filteredCatalogs.clear();
            if (results != null && results.values  != null) {
                filteredCatalogs.addAll((ArrayList<SubscribtCatalogInfo>) results.values);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    class CatalogViewHolder {
        ImageView headIcon;
        TextView titleView;
        TextView detailView;
        ImageView arrowIcon;
    }
}
