/*
 * Binds a list of FavoritesItem entries to list rows in three layouts: text only, one thumbnail,
 * or three thumbnails. getItemViewType picks the layout from the item's miniimg count and the
 * imageMode flag. getView then inflates or reuses the matching holder and fills in text, day or
 * night colours, sizes and images. editMode is set through updateData and decides two things:
 * whether rows show a checkbox, and whether a tap selects the item or opens it. Checkbox changes
 * are written into the item and passed on to the hosting FavoritesActivity, so the adapter must be
 * built with that activity as its context.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.activity.FavoritesActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    /**
     * At 0 a tap opens the item. Any other value makes a tap toggle the row's selection. The
     * checkbox itself is shown for every value except 0 and 3.
     */
    protected int editMode = 0;

    protected LayoutInflater inflater;
    /**
     * The caller's list reference is kept and read on every call. Changes made to that list show
     * up once the list view rebinds.
     */
    protected List<FavoritesItem> items;
    protected Context context;
    /**
     * When true, every item uses the text-only layout whatever images it has. It is recomputed
     * only in the constructor and in updateData.
     */
    private boolean imageMode = false;
    private final int TYPE_UNKNOWN = -1;
    /**
     * Type ids must stay within 0 to 2 to fit getViewTypeCount.
     */
    private final int TYPE_NO_IMAGE = 0;
    private final int TYPE_ONE_IMAGE = 1;
    private final int TYPE_THREE_IMAGE = 2;

    @Override
    public Object getItem(int position) {
        return getFavoritesItem(position);
    }

    /**
     * The inflater is created once from this context. The same context is later cast to Activity
     * and to FavoritesActivity, so it must be one.
     */
    public FavoritesAdapter(Context context, List<FavoritesItem> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);

        refreshImageMode();
    }

    /**
     * Replaces the mode and the list, and re-reads the image preference and the network state
     * before asking every visible row to rebind. The order matters because getItemViewType reads
     * imageMode during that rebind.
     */
    public void updateData(int editMode, List<FavoritesItem> items) {
        this.editMode = editMode;
        this.items = items;

        refreshImageMode();

        super.notifyDataSetChanged();
    }

    /**
     * imageMode ends up true only when the "image_mode" preference is on and NetworkUtils reports
     * type 2 or 0. Any other type leaves it false.
     */
    private void refreshImageMode() {
        boolean openImg = false;
        // Defaults to false when the preference has never been stored.
        openImg = PreferenceUtils.getBoolean(context, "image_mode", false);
        boolean wifiOn = false;
        boolean other = false;
        // the network type is only queried when the image setting is on
        if (openImg) {
            if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE) {
                wifiOn = true;
            } else if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE) {
                other = true;
            }
        }
        imageMode = openImg && (wifiOn || other);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public FavoritesItem getFavoritesItem(int position) {
        return position >= items.size() ? null : items
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't follow an item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2). The list
        // view keeps one recycle pool per type, so a row of one layout is never handed back for
        // another.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        FavoritesItem favoritesItem = getFavoritesItem(position);

        List<Image> imgList = favoritesItem.getTopNewsInfo().getMiniimg();
        boolean imageModeLocal = imageMode;
        // Example: with imageMode false, an item with 2 thumbnails gets TYPE_ONE_IMAGE and one
        // with 5 gets TYPE_THREE_IMAGE. With imageMode true both get TYPE_NO_IMAGE, as does any
        // item whose list is null or empty.
        if (imgList == null || imgList.size() == 0) {
            return TYPE_NO_IMAGE;
        }
        if (imgList.size() < 3) {//一图模式
            return imageModeLocal ? TYPE_NO_IMAGE : TYPE_ONE_IMAGE;
        } else {//三图模式
            return imageModeLocal ? TYPE_NO_IMAGE : TYPE_THREE_IMAGE;
        }

    }

    /**
     * Views of the text-only row, looked up once at inflate time and kept as the row's tag.
     */
    class NoImageViewHolder extends FavoriteViewHolder {
        public TextView topicView;
        public TextView sourceView;
        public TextView timeView;
        public TextView tujiView;
    }

    /**
     * Views of the one-thumbnail row. topLayout and bottomLayout swap visibility depending on how
     * many lines the title wraps to.
     */
    class OneImageViewHolder extends FavoriteViewHolder {
        public LinearLayout topLayout;
        public LinearLayout bottomLayout;
        public TextView topicView;
        public TextView sourceView;
        public TextView source1View;
        public TextView timeView;
        public TextView time1View;
        public ImageView imageView;
        public TextView imageNumberView;
    }

    /**
     * Views of the three-thumbnail row. The image sizes are set only when the row is first
     * inflated.
     */
    class ThreeImageViewHolder extends FavoriteViewHolder {
        public TextView topicView;
        public TextView sourceView;
        public TextView timeView;
        public ImageView image1View;
        public ImageView image2View;
        public ImageView image3View;
        public TextView imageNumberView;
        public RelativeLayout threeImageLayout;
        LinearLayout contentImgLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavoritesItem item = getFavoritesItem(position);
        final TopNewsInfo info = item.getTopNewsInfo();
        Log.e("tag","imgsize===>"+(info.getMiniimg() == null ? 0 : info.getMiniimg().size()));
        // The branch taken matches getItemViewType, so a recycled convertView always carries a
        // holder of the class cast to below. The item and its TopNewsInfo must be non-null.
        int type = getItemViewType(position);
        if (type == TYPE_NO_IMAGE) {
            NoImageViewHolder holder;
            // A null convertView means no recycled row is available: the layout is inflated, each
            // child is looked up once, and the holder is kept in the view's tag for later reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_favorites_noimg,
                        null);
                holder = new NoImageViewHolder();
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_delete);
                holder.topicView = (TextView) convertView
                        .findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) convertView
                        .findViewById(R.id.tv_source);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tujiView = (TextView) convertView
                        .findViewById(R.id.tv_tuji);
                convertView.setTag(holder);
            } else {
                holder = (NoImageViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind because a recycled row may still show the state of
            // the previous item.
            if (editMode != 0
                    && editMode != 3) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The new listener must be attached before setChecked. If the box state changes, the
            // callback then writes to this row's item, setting the value it already holds and
            // notifying the activity. Otherwise it would flip the selection of the item the
            // recycled row showed before.
            holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(
                    item));
            holder.checkBox.setChecked(item.isSelected());

            // Size comes from the text_size preference, with AppUtils.TEXT_SIZE_MIDDLE as the
            // default. It is read on every bind, so a changed setting applies as rows rebind.
            holder.topicView.setTextSize(PreferenceUtils.getInt(
                    AppUtils.getContext(),
                    "text_size", AppUtils.TEXT_SIZE_MIDDLE));
            holder.topicView.setText(info.getTopic());
            holder.sourceView.setText(info.getSource());
            // While BaseApplication.isNightMode is set, rows use the night colours. Otherwise
            // they use the day colours.
            if (BaseApplication.isNightMode) {
                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_night));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.tujiView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
            } else {
                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_day));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.tujiView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
            }

            // The stored time is scaled by 1000 in long arithmetic, so the product can't overflow
            // int. For example, 1600000000 becomes 1600000000000.
            String time = AppUtils.getRelativeTime(
                    item.getFavoritesTime() * 1000L);
            holder.timeView.setText(time);

            // Gallery items (istuji 1) show their picture count followed by 图. Other items hide
            // the label so a reused row doesn't keep an old count.
            if (1 == info.getIstuji()) {
                holder.tujiView.setVisibility(View.VISIBLE);
                holder.tujiView.setText(info.getPicnums() + "图");
            } else {
                holder.tujiView.setVisibility(View.GONE);
            }
            convertView.setVisibility(View.VISIBLE);
            // A fresh listener is created on each bind, capturing this row's item, holder and
            // position.
            convertView.setOnClickListener(new ItemClickListener(item, holder,
                    position));
        } else if (type == TYPE_ONE_IMAGE) {
            OneImageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_favorites_oneimg,
                        null);
                holder = new OneImageViewHolder();
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_delete);
                holder.topicView = (TextView) convertView
                        .findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) convertView
                        .findViewById(R.id.tv_source);
                holder.source1View = (TextView) convertView
                        .findViewById(R.id.tv_source1);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.time1View = (TextView) convertView
                        .findViewById(R.id.tv_time1);
                holder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv);
                holder.imageNumberView = (TextView) convertView.findViewById(R.id.tv_image_number);
                convertView.setTag(holder);
            } else {
                holder = (OneImageViewHolder) convertView.getTag();
            }

            // Thumbnail width is 57/167 of the screen width less 41 dp, and its height is 5/7 of
            // that width. Example: at 1080 px and density 3, 1080 - 123 = 957, so the width is
            // 957*57/167 = 326 and the height is 326*5/7 = 232.
            float scale = context.getResources().getDisplayMetrics().density;
            int widthPixels = ScreenUtils.getScreenWidth(context);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.width = (widthPixels - (int) (41.0f * scale)) * 57 / 167;
            params.height = params.width * 5 / 7;
            holder.imageView.setLayoutParams(params);

            holder.checkBox.setVisibility(View.VISIBLE);
            if (editMode == 0
                    || editMode == 3) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(
                    item));
            holder.checkBox.setChecked(item.isSelected());
            holder.topicView.setTextSize(PreferenceUtils.getInt(
                    AppUtils.getContext(),
                    "text_size", AppUtils.TEXT_SIZE_MIDDLE));
            holder.topicView.setText(info.getTopic());
            holder.sourceView.setText(info.getSource());
            // The title gets the other 110/167 of the same width, since 57 + 110 = 167. Example:
            // 957*110/167 = 630 px.
            int textViewWidth = (widthPixels - (int) (scale * 41.0f)) * 110 / 167;
            int textViewWidthSpec = View.MeasureSpec.makeMeasureSpec(textViewWidth,
                    View.MeasureSpec.AT_MOST);
            int textViewHeightSpec = View.MeasureSpec.makeMeasureSpec(textViewWidth, View.MeasureSpec.UNSPECIFIED);
            // Measuring before layout lets getLineCount report how many lines the title wraps to
            // at that width.
            holder.topicView.measure(textViewWidthSpec, textViewHeightSpec);
            // Titles of one or two lines show topLayout and collapse bottomLayout to zero height
            // with no margins. Titles of three or more lines do the reverse and are capped at 3
            // lines.
            if (holder.topicView.getLineCount() < 3) {
                holder.topLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                linearParams.height = 0;
                linearParams.setMargins(0, 0, 0, 0);
                holder.bottomLayout.setLayoutParams(linearParams);
                holder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.topLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                linearParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // The 10 passed to setMargins is in pixels, not dp.
                linearParams.setMargins(0, 10, 0, 0);
                holder.bottomLayout.setLayoutParams(linearParams);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.topicView.setMaxLines(3);
            }
            if (BaseApplication.isNightMode) {
                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_night));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.source1View.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.time1View.setTextColor(AppUtils
                        .getColor(R.color.night_source));
            } else {
                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_day));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.source1View.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.time1View.setTextColor(AppUtils
                        .getColor(R.color.day_source));
            }

            String time = AppUtils.getRelativeTime(
                    item.getFavoritesTime() * 1000L);
            holder.timeView.setText(time);

            // Night mode dims the thumbnail to 0.4 alpha. Day mode restores 1.0, since the view
            // may have been dimmed by an earlier bind.
            if (BaseApplication.isNightMode) {
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.imageView, 0.4f);
            } else {
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.imageView, 1.0f);
            }
            // Only the first thumbnail is shown. The tag keyed by R.id.iv remembers the URL this
            // ImageView last loaded, so rebinding a recycled row to the same src skips a second
            // load.
            String src = info.getMiniimg().get(0).getSrc();
            if (!src.equals(holder.imageView.getTag(R.id.iv))) {
                holder.imageView.setTag(R.id.iv, src);
                ImageLoader.loadThumbnailWithPlaceholder(context,
                        holder.imageView,
                        src,
                        R.drawable.detail_backgroud);
            }

            // The picture-count badge gets a rounded, translucent black background, built again on
            // every bind.
            final GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
            ShapeUtils.setBackground(holder.imageNumberView, drawable);
            if (1 == info.getIstuji()) {
                holder.imageNumberView.setVisibility(View.VISIBLE);
                holder.imageNumberView.setText(info.getPicnums() + "图");
            } else {
                holder.imageNumberView.setVisibility(View.GONE);
            }

            convertView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new ItemClickListener(item, holder,
                    position));

        } else if (type == TYPE_THREE_IMAGE) {
            ThreeImageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_favorites_threeimg, null);
                holder = new ThreeImageViewHolder();
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_delete);
                holder.topicView = (TextView) convertView
                        .findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) convertView
                        .findViewById(R.id.tv_source);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.image1View = (ImageView) convertView
                        .findViewById(R.id.iv1);
                holder.image2View = (ImageView) convertView
                        .findViewById(R.id.iv2);
                holder.image3View = (ImageView) convertView
                        .findViewById(R.id.iv3);
                holder.threeImageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_iv_three);
                holder.imageNumberView = (TextView) convertView.findViewById(R.id.tv_image_news_number);
                holder.contentImgLayout = (LinearLayout) convertView.findViewById(R.id.content_img);
                // The context is cast to Activity to read the display size. Sizes are set only at
                // inflate time because recycled rows keep their layout params. Each slot is a
                // third of the width less 33 dp, at 5/7 height. Example: 1080 px at density 3
                // gives (1080 - 99)/3 = 327 wide and 327*5/7 = 233 high.
                float scale = context.getResources().getDisplayMetrics().density;
                int screenWidth = ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getWidth();
                int screenHeight = ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getHeight();

                ViewGroup.LayoutParams params = holder.image1View.getLayoutParams();
                params.width = (screenWidth - (int) (33.0 * scale)) / 3;
                params.height = params.width * 5 / 7;
                holder.image1View.setLayoutParams(params);


                params = holder.image2View.getLayoutParams();
                params.width = (screenWidth - (int) (33.0 * scale)) / 3;
                params.height = params.width * 5 / 7;
                holder.image2View.setLayoutParams(params);


                // The third slot is sized through its RelativeLayout container rather than through
                // image3View.
                params = holder.threeImageLayout.getLayoutParams();
                params.width = (screenWidth - (int) (33.0 * scale)) / 3;
                params.height = params.width * 5 / 7;
                holder.threeImageLayout.setLayoutParams(params);


                convertView.setTag(holder);
            } else {
                holder = (ThreeImageViewHolder) convertView.getTag();
            }

            // All three images are made visible and set to the alpha for the current mode on every
            // bind, so a reused row starts from a known state.
            holder.image1View.setVisibility(View.VISIBLE);
            holder.image2View.setVisibility(View.VISIBLE);
            holder.image3View.setVisibility(View.VISIBLE);
            if (BaseApplication.isNightMode) {
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image1View, 0.4f);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image2View, 0.4f);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image3View, 0.4f);

                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_night));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.night_source));
            } else {
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image1View, 1.0f);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image2View, 1.0f);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.image3View, 1.0f);

                holder.topicView.setTextColor(AppUtils
                        .getColor(R.color.font_list_item_title_day));
                holder.sourceView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
                holder.timeView.setTextColor(AppUtils
                        .getColor(R.color.day_source));
            }

            // The box is shown first and then hidden for modes 0 and 3, which is the same rule as
            // the text-only branch.
            holder.checkBox.setVisibility(View.VISIBLE);
            if (editMode == 0
                    || editMode == 3) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(
                    item));
            holder.checkBox.setChecked(item.isSelected());
            holder.topicView.setTextSize(PreferenceUtils.getInt(
                    AppUtils.getContext(),
                    "text_size", AppUtils.TEXT_SIZE_MIDDLE));
            holder.topicView.setText(info.getTopic());
            holder.sourceView.setText(info.getSource());

            String time = AppUtils.getRelativeTime(
                    item.getFavoritesTime() * 1000L);
            holder.timeView.setText(time);

            // This holds for every item routed here by getItemViewType. Indexes 0, 1 and 2 each
            // compare against their own keyed tag before loading.
            if (info.getMiniimg().size() >= 3) {

                String src = info.getMiniimg().get(0).getSrc();
                if (!src.equals(holder.image1View.getTag(R.id.iv1))) {
                    holder.image1View.setTag(R.id.iv1, src);
                    ImageLoader.loadThumbnailWithPlaceholder(context,
                            holder.image1View,
                            src,
                            R.drawable.detail_backgroud);
                }

                src = info.getMiniimg().get(1).getSrc();
                if (!src.equals(holder.image2View.getTag(R.id.iv2))) {
                    holder.image2View.setTag(R.id.iv2, src);
                    ImageLoader.loadThumbnailWithPlaceholder(context,
                            holder.image2View,
                            src,
                            R.drawable.detail_backgroud);
                }

                src = info.getMiniimg().get(2).getSrc();
                if (!src.equals(holder.image3View.getTag(R.id.iv3))) {
                    holder.image3View.setTag(R.id.iv3, src);
                    ImageLoader.loadThumbnailWithPlaceholder(context,
                            holder.image3View,
                            src,
                            R.drawable.detail_backgroud);
                }

            }

            final GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
            ShapeUtils.setBackground(holder.imageNumberView, drawable);

            if (1 == info.getIstuji()) {
                holder.imageNumberView.setVisibility(View.VISIBLE);
                holder.imageNumberView.setText(info.getPicnums() + "图");
            } else {
                holder.imageNumberView.setVisibility(View.GONE);
            }

            convertView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new ItemClickListener(item, holder,
                    position));
        }
        return convertView;
    }

    /**
     * Common holder type for all three rows. getView assigns only checkBox, which
     * ItemClickListener reaches through this type.
     */
    public class FavoriteViewHolder {
        public RelativeLayout contentLayout;
        public CheckBox checkBox;
        public TextView extraText;
        public ImageView extraImage;
        public LinearLayout imageLayout;
        public View topDivider;
        public View middleDivider;
        public View bottomDivider;
    }

    /**
     * Captures the item, holder and position at bind time. A recycled row gets a new listener on
     * its next bind.
     */
    public class ItemClickListener implements View.OnClickListener {
        FavoritesItem item;
        FavoriteViewHolder holder;
        int position;

        public ItemClickListener(FavoritesItem item,
                                 FavoriteViewHolder holder, int position) {
            this.item = item;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Any nonzero editMode, including 3 where the box is hidden, turns a tap into a toggle
            // of the checkbox. That toggle fires ItemCheckedListener, which updates the item and
            // the activity.
            if (editMode != 0) {
                holder.checkBox.setChecked(!item.isSelected());
            } else {
                TopNewsInfo info = item.getTopNewsInfo();
                // The topic flag is checked before the gallery flag, so an item with both flags
                // opens the topic page. The position is passed on as a string.
                if (info.getIssptopic() == 1) {
                    NewsJumpUtils.openTopicDetail(context,
                            info, position + "", "favorite", "Favorite");
                } else if (info.getIstuji() == 1) {
                    NewsJumpUtils.openGalleryDetail(context,
                            info, "favorite", "Favorite");
                } else {
                    NewsJumpUtils.openNewsDetail(context,
                            info, "favorite", "Favorite");
                }
            }

        }
    }

    /**
     * Copies the box state into the item and then calls FavoritesActivity.onItemCheckedChanged.
     * The cast of the context requires that the adapter was built with that activity.
     */
    public class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
        FavoritesItem item;

        public ItemCheckedListener(FavoritesItem item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.e("xxfigo", "onCheckedChanged");
            item.setSelected(isChecked);

            ((FavoritesActivity) context).onItemCheckedChanged(item);
        }
    }

}
