/*
 * Builds one page per image news item: inflates a layout, shows a counter-and-caption text, and
 * loads the image through ImageLoader unless the saved image-saving mode is on and the device is
 * not on Wi-Fi. Pages whose image failed or was skipped are kept in holders by position, and a tap
 * on their placeholder text while online clears imageMode and reloads every kept page at once. An
 * entry leaves holders when its image loads through the listener or its page is destroyed. Tapping
 * an image calls the listener and then re-syncs caption visibility across all attached pages,
 * while a long press opens a bottom dialog that saves the image.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsdetail.data.source.CachedImageHolder;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.ImageSaver;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.List;

public class NewsDetailImageNewsAdapter extends PagerAdapter {

    /**
     * Backing list, read by position; its size is the page count, so it must not be null.
     */
    private List<ImageNewsBean> beans;
    private ImageClickListener listener;
    private LayoutInflater inflater;
    public boolean loadEnabled = true;
    /**
     * Positions where the user tapped to load while offline; a later load failure at such a
     * position shows the network message instead of the tap-to-load prompt.
     */
    private SparseArray<Boolean> clickedPositions = new SparseArray<>();
    /**
     * Read once from the "image_mode" preference; while true and not on Wi-Fi, pages skip
     * automatic loading. A successful tap-to-load sets it false for the rest of this adapter's
     * life.
     */
    private boolean imageMode;
    private Context context;
    /**
     * Pages whose image is not showing, keyed by position, each with its URL and views, so one tap
     * can reload them all.
     */
    private SparseArray<CachedImageHolder> holders = new SparseArray<>();
    /**
     * Set only by the three-argument constructor; refreshTextVisibility walks its children.
     */
    private ViewGroup container;
    /**
     * One-based number of the page most recently built; each instantiateItem call overwrites it,
     * so it need not match the page on screen.
     */
    public int currentPosition;

    public NewsDetailImageNewsAdapter(Context context, List<ImageNewsBean> beans) {
        this.beans = beans;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A preference change made after construction is not seen by this adapter.
        imageMode = PreferenceUtils.get(AppUtils.getContext(), "image_mode", false);
    }

    public NewsDetailImageNewsAdapter(Context context, List<ImageNewsBean> beans, ViewGroup container) {
        this(context, beans);
        this.container = container;
    }

    @Override
    public int getCount() {
        // Both branches yield beans.size().
        if (beans.size() != 0) {
            return beans.size();
        } else {
            return 0;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageNewsBean bean = beans.get(position);
        final ViewHolder holder = new ViewHolder();
        // Inflated without a parent; it is attached at the end of this method.
        View view = inflater.inflate(R.layout.item_image_news, null);
        holder.progress = (ProgressBar) view.findViewById(R.id.loading);
        holder.image = (ImageView) view.findViewById(R.id.img);
        holder.text = (TextView) view.findViewById(R.id.image_news_text);
        holder.networkLayout = (LinearLayout) view.findViewById(R.id.ll_not_network);
        holder.noImage = (TextView) view.findViewById(R.id.no_img);
        // The caption follows the activity's static bar flag, so a newly built page matches the
        // pages already shown.
        if (NewsDetailImageNewsActivity.barsVisible) {
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
        }
        // Lets a long caption scroll inside its TextView.
        holder.text.setMovementMethod(ScrollingMovementMethod.getInstance());

        holder.progress.setVisibility(View.VISIBLE);
        String imageContent = bean.getImageContent();
        currentPosition = position + 1;
        String textSource = currentPosition + "/" + getCount() + " " + imageContent;
        SpannableStringBuilder ssb = new SpannableStringBuilder(textSource);
        // The red span covers the page number before the slash: page 3 of 12 gives "3/12 ..." with
        // only "3" red, and page 12 gives "12/12 ..." with "12" red.
        if (currentPosition >= 10) {
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.text.setText(ssb);
        boolean isWifiConnect = NetworkUtils.getNetworkType(AppUtils.getContext()) == NetworkUtils.NETWORK_WIFI ? true : false;
        // Loads automatically when saving mode is off, or on Wi-Fi even with it on.
        if (!imageMode || isWifiConnect) {//正常有图模式
            holder.image.setVisibility(View.VISIBLE);
            holder.networkLayout.setVisibility(View.GONE);
            final String url = bean.getImageUrl();
            ImageLoader.loadWithListener(context, holder.image, url, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // On failure the placeholder replaces the image and the page is cached for a
                    // bulk reload. Returning false leaves Glide's own failure handling in place.
                    holder.networkLayout.setVisibility(View.VISIBLE);
                    if (clickedPositions.get(position, false)) {//点击过一次加载
                        holder.noImage.setText(AppUtils.getString(R.string.netword_image_news));
                    } else {
                        holder.noImage.setText(AppUtils.getString(R.string.click_load_image));
                    }
                    holder.image.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    cacheHolder(position, url, holder);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.networkLayout.setVisibility(View.GONE);
                    // The image is showing, so this page no longer needs a reload.
                    removeHolder(position);
                    return false;
                }
            });
        } else {//省流量模式
            // Saving mode off Wi-Fi: nothing is fetched; the page shows the tap-to-load prompt and
            // is cached.
            holder.networkLayout.setVisibility(View.VISIBLE);
            holder.noImage.setText(AppUtils.getString(R.string.click_load_image));
            holder.image.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            cacheHolder(position,bean.getImageUrl(),holder);
        }
        holder.noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.progress.setVisibility(View.VISIBLE);
                // Offline: the position is marked so later load failures there show the network
                // message.
                if (NetworkUtils.getNetworkType(App.getInstance().getConfigManager()) == NetworkUtils.NETWORK_NONE){//是否有网络
                    holder.networkLayout.setVisibility(View.VISIBLE);
                    holder.noImage.setText(AppUtils.getString(R.string.netword_image_news));
                    holder.image.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    clickedPositions.put(position,true);
                }else{
                    // Online: saving mode is turned off so later pages load on their own, then
                    // every cached page, this one included, is reloaded with loadOriginal.
                    imageMode = false;
                    ClickLog.report("222", null);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.networkLayout.setVisibility(View.GONE);
                    int size = holders.size();
                    for (int i = 0; i < size; i++) {
                        // Inside the loop, holder is the cached entry and shadows the page's
                        // ViewHolder.
                        CachedImageHolder holder = holders.valueAt(i);
                        if (holder != null&&holder.getImage()!=null){
                            ImageLoader.loadOriginal(context,holder.getImage(),holder.getUrl());
                            holder.getImage().setVisibility(View.VISIBLE);
                            holder.getNetworkLayout().setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing. The refresh runs after the listener so
                // captions follow whatever barsVisible it leaves.
                if (listener != null) {
                    listener.onImageClick();
                    refreshTextVisibility();
                }
            }
        });
        holder.image.setOnLongClickListener(new SaveImageLongClickListener(context, holder, position, bean));
        // -1, -1 are MATCH_PARENT for width and height. The returned view is also the page key
        // that isViewFromObject matches by identity.
        container.addView(view, -1, -1);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the cache entry keeps a later bulk reload away from a page that is leaving the
        // pager.
        removeHolder(position);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public interface ImageClickListener {
        void onImageClick();
    }

    /**
     * Views of a single page, captured by that page's load and click callbacks.
     */
    class ViewHolder {
        TextView text;
        ImageView image;
        ProgressBar progress;
        TextView noImage;
        LinearLayout networkLayout;
    }

    /**
     * Shows a bottom sheet offering to save the pressed image, themed for day or night.
     */
    public class SaveImageLongClickListener implements View.OnLongClickListener {
        Context context;
        ViewHolder holder;
        ImageNewsBean bean;
        int position;
        Dialog dialog;

        public SaveImageLongClickListener(Context context, ViewHolder holder, int i, ImageNewsBean bean) {
            this.context = context;
            this.holder = holder;
            this.position = i;
            this.bean = bean;
        }

        @Override
        public boolean onLongClick(View v) {
            final String imageUrl = bean.getImageUrl();
            //获取弹出菜单对象
            dialog = new Dialog(context, R.style.WeslyDialog);
            // The context must be an Activity, since ImageSaver is built from it.
            final Activity activity = (Activity) context;
            View view = LayoutInflater.from(context).inflate(R.layout.pupwindow_pictrue_longclick_save, null);
            dialog.setContentView(view);
            LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            TextView tv_pictrue_save = (TextView) view.findViewById(R.id.tv_pictrue_save);
            View view_line = view.findViewById(R.id.view_line);

            // When BaseApplication.isNightMode is set, the dialog uses the night palette;
            // otherwise it uses the day palette.
            boolean isLogEnabled = BaseApplication.isNightMode;
            if (isLogEnabled) {
                ll_bg.setBackgroundResource(R.color.news_detail_titlebar_night);
                view_line.setBackgroundResource(R.color.common_line_night);
                tv_cancle.setTextColor(AppUtils.getColor(R.color.common_text_black_night));
                tv_pictrue_save.setTextColor(AppUtils.getColor(R.color.common_text_black_night));
            } else {
                ll_bg.setBackgroundResource(R.color.tab_text_color_selected_day);
                view_line.setBackgroundResource(R.color.channel_btn_bg_bound);
                tv_cancle.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
                tv_pictrue_save.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));

            }

            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel logs event "130" and closes the sheet.
                    ClickLog.report("130", "");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            tv_pictrue_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save logs event "220", closes the sheet, then hands the URL to ImageSaver.
                    ClickLog.report("220", "");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    new ImageSaver(activity).saveImageUrl(imageUrl);
                }
            });
            // Bottom-anchored, full-width sheet with a slide animation, closed by a touch outside
            // it.
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Returning true marks the long press as handled.
            return true;
        }

    }

    private void cacheHolder(int position, String url, ViewHolder holder) {
        // Replaces any earlier entry for the same position.
        holders.put(position, new CachedImageHolder(url, holder.image, holder.networkLayout));
    }

    private void removeHolder(int position) {
        if (holders.indexOfKey(position) >= 0) {
            holders.delete(position);
        }
    }

    /**
     * The loop index is a child index in container, not an adapter position, so every attached
     * page is updated whatever its position.
     */
    private void refreshTextVisibility(){
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount;i++){
            setTextVisibility(i);
        }
    }

    private void setTextVisibility(int position) {
        View view = container.getChildAt(position);
        // Children that are not ViewGroups are skipped.
        if (view instanceof ViewGroup){
            TextView textView = (TextView) view.findViewById(R.id.image_news_text);
            if (NewsDetailImageNewsActivity.barsVisible){
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }


}
