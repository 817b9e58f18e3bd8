/*
 * Fills a month grid of sign-in days, one SignDayInfo per cell, where a null entry becomes a blank
 * cell. A cell is one of three kinds: a lucky-bag day, whose background shows the bag's state; a
 * plain day number, highlighted when it is today and filled once a bonus was earned; or a gift
 * day, where an icon replaces the number and shows as open once a bonus exists. Cells are reused
 * through DayViewHolder, so the branches set visibility, selection and background afresh. All
 * colours and drawables follow BaseApplication.isNightMode.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.SignDayInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 签到日历的数据适配器
 */
public class SignCalendarAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0 cells.
     */
    private List<SignDayInfo> signDays;
    private Context context;

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or empty.
        return getSignDay(position);
    }

    public SignCalendarAdapter(Context context,
                               List<SignDayInfo> signDays) {
        this.context = context;
        this.signDays = signDays;
    }

    @Override
    public int getCount() {
        return signDays == null ? 0 : signDays.size();
    }

    public SignDayInfo getSignDay(int position) {
        // Gives null for a null or empty list; otherwise returns the entry at the position, which
        // may itself be null for a blank cell.
        return signDays != null && signDays.size() != 0 ? signDays.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"ResourceAsColor", "ViewHolder"})
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder;
        if (convertView == null) {
            holder = new DayViewHolder();
            // Inflated without a parent, so the root layout parameters of the item layout are not
            // applied and the grid supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_center_month_item, null);
            holder.dayText = (TextView) convertView
                    .findViewById(R.id.tv_date);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            convertView.setTag(holder);
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        // An empty list returns the cell without binding any day data.
        if (signDays.size() == 0) return convertView;
        if (signDays.get(position) != null) {

            SignDayInfo signDayInfo = signDays.get(position);
            // Takes characters 8 and 9 of the sign date and strips leading zeros, so "05" there
            // shows as 5 and "12" as 12. The date must be at least 10 characters long, or
            // substring throws.
            String dayNumber = signDayInfo.getSign_date().substring(8, 10).replaceFirst("^0*", ""); // 去掉开头的0
            holder.dayText.setText(dayNumber);

            boolean is_luckly = signDayInfo.is_luckly();
            // For a lucky-bag day the gift icon is hidden and the text is cleared, so only the
            // background drawable chosen by lucky state shows.
            if (signDayInfo.is_luckly()) {
                holder.giftIcon.setVisibility(View.GONE);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dayText.setSelected(false);
                holder.dayText.setTextColor(context.getResources().getColor(BaseApplication.isNightMode ? R.color.color_6 : R.color.color_4));
                if (is_luckly) {
                    // States 1, 2 and 3 each pick a day or night drawable. Any other value sets no
                    // background, so the cell keeps whatever background it had before.
                    switch (signDayInfo.getLucklyState()) {
                        case 1: //之前已开启
                            if (BaseApplication.isNightMode) {
                                //夜间
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_open_befor_night);
                            } else {
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_open_befor_day);
                            }
                            break;
                        case 2:   //之前未开启
                            if (BaseApplication.isNightMode) {
                                //夜间
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_close_befor_night);
                            } else {
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_close_befor_day);
                            }
                            break;
                        case 3:     //当天未开启
                            if (BaseApplication.isNightMode) {
                                //夜间
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_close_cur_night);
                            } else {
                                holder.dayText.setBackgroundResource(R.drawable.lucklybag_close_cur_day);
                            }
                            break;
                        default:
                            break;
                    }
                    holder.dayText.setText("");
                }
            } else {
                // A plain day with is_today equal to 1 is selected and drawn in the accent colour;
                // other days are deselected and use the normal text colour.
                if (BaseApplication.isNightMode) {
                    //夜间
                    if (signDayInfo.getIs_today() == 1) {
                        holder.dayText.setSelected(true);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.blue_night));
                    } else {
                        holder.dayText.setSelected(false);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.color_6));
                    }
                } else {
                    if (signDayInfo.getIs_today() == 1) {
                        holder.dayText.setSelected(true);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.main_red_day));
                    } else {
                        holder.dayText.setSelected(false);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.color_4));
                    }
                }

                int bonus = signDayInfo.getGet_bonus();
                // A non-zero bonus gives a filled background with white text. This overrides the
                // text colour chosen just above, so the order of these steps matters.
                if (bonus != 0) {
                    if (BaseApplication.isNightMode) {
                        holder.dayText.setBackgroundResource(R.drawable.bg_task_center_month_in7_sign_sharp_night);
                    } else {
                        holder.dayText.setBackgroundResource(R.drawable.bg_task_center_month_in7_sign_sharp);
                    }
                    holder.dayText.setTextColor(AppUtils.getColor(R.color.white));

                } else {
                    // A transparent background clears any fill left over from the cell's earlier
                    // use.
                    holder.dayText.setBackgroundResource(android.R.color.transparent);
                }

                int is_libao = signDayInfo.getIs_libao();
                // On a gift day the icon replaces the number, and the same bonus test picks the
                // open or the unopened gift image.
                if (is_libao == 1) {
                    holder.giftIcon.setVisibility(View.VISIBLE);
                    holder.dayText.setVisibility(View.GONE);
                    if (bonus != 0) {
                        if (BaseApplication.isNightMode) {
                            holder.giftIcon.setImageResource(R.drawable.ic_task_center_month_gift_open_night);
                        } else {
                            holder.giftIcon.setImageResource(R.drawable.ic_task_center_month_gift_open_day);
                        }
                    } else {
                        if (BaseApplication.isNightMode) {
                            holder.giftIcon.setImageResource(R.drawable.ic_task_center_month_gift_unopen_night);
                        } else {
                            holder.giftIcon.setImageResource(R.drawable.ic_task_center_month_gift_unopen_day);
                        }
                    }
                } else {
                    // Restores the number and hides the icon, because a recycled cell may have
                    // been a gift day before.
                    holder.giftIcon.setVisibility(View.GONE);
                    holder.dayText.setVisibility(View.VISIBLE);

                }
            }

        } else {
            // A null entry becomes an empty cell; all states set by the other branches are reset
            // here.
            holder.dayText.setText("");
            holder.dayText.setSelected(false);
            holder.dayText.setBackgroundResource(android.R.color.transparent);
            holder.dayText.setVisibility(View.VISIBLE);
            holder.giftIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached views of one grid cell, kept as that cell's tag.
     */
    public class DayViewHolder {
        TextView dayText;
        ImageView giftIcon;
    }
}
