/*
 * Binds a list of MessageInfo entries to list rows. Each row shows a date, title and summary, a
 * "more" label with an arrow when the entry has a url, and a delete checkbox that is visible only
 * in edit mode. getView reuses rows through a ViewHolder kept as the view tag and re-applies day
 * or night colours from BaseApplication.isNightMode on every bind. Ticking a box writes the choice
 * into the MessageInfo itself and posts code 151 through NotifyCenter. Tapping a row calls the
 * entry's own onClick with the adapter's context.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<MessageInfo> messages;
    /**
     * Read at bind time for every row, so a new value only shows on rows bound after it is set.
     */
    private boolean editMode;

    public MessageAdapter(Context context, List<MessageInfo> messageInfos) {
        this.context = context;
        messages = messageInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null guard, so callers must pass a position below getCount.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row gets the
        // same holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
            holder.deleteBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final MessageInfo message = messages.get(position);

        String date = message.getCreateDate();
        // Keeps at most the first 16 characters. For example, a 19-character value loses its last
        // 3, while a 10-character value is shown whole.
        if (date.length() >= 16) {
            date = date.substring(0, 16);
        }
        holder.date.setText(date);
        holder.title.setText(message.getTitle());
        holder.content.setText(message.getSummary());


        // The old listener is removed first because a recycled row still carries the listener of
        // the message it showed before. Without this, setChecked would write this row's state into
        // that earlier message and post a notification.
        holder.deleteBox.setOnCheckedChangeListener(null);
        holder.deleteBox.setChecked(message.isSelected());
        // A new listener is bound to the message now shown, so later ticks change only this entry.
        holder.deleteBox.setOnCheckedChangeListener(new SelectChangeListener(message));

        // Checkbox visibility follows the shared editMode flag, so all rows switch together once
        // they are redrawn.
        if (editMode) {
            holder.deleteBox.setVisibility(View.VISIBLE);
        } else {
            holder.deleteBox.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides both the more label and
        // its arrow.
        if (TextUtils.isEmpty(message.getUrl())) {
            holder.more.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        //整个item可点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so the captured message always matches
                // the row's current position.
                message.onClick(context);
            }
        });

        // Colours are applied on every bind because a recycled row keeps whatever colours it was
        // last drawn with, possibly from the other mode.
        applyTheme(holder, convertView);
        return convertView;

    }


    /**
     * 应用主题
     *
     * @param holder   holder
     * @param itemView itemview
     */
    private void applyTheme(ViewHolder holder, View itemView) {
        // When BaseApplication.isNightMode is set, the night colours and drawables are used.
        // Otherwise the day ones are.
        if (BaseApplication.isNightMode) {
            holder.date.setTextColor(context.getResources().getColor(R.color.color_3));
            holder.title.setTextColor(context.getResources().getColor(R.color.color_6));
            holder.content.setTextColor(context.getResources().getColor(R.color.color_6));
            holder.more.setTextColor(context.getResources().getColor(R.color.color_5));

            holder.deleteBox.setButtonDrawable(R.drawable.selector_checkbox_delmsg_night);

            itemView.setBackgroundColor(context.getResources().getColor(R.color.color_212121)); //背景
            // The content block gets a newly built rounded drawable, with radius 10, on each bind
            // in both modes.
            GradientDrawable bg = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_292929), 10);
            ShapeUtils.setBackground(holder.layoutContent, bg);

        } else {
            holder.date.setTextColor(context.getResources().getColor(R.color.color_7));
            holder.title.setTextColor(context.getResources().getColor(R.color.color_0));
            holder.content.setTextColor(context.getResources().getColor(R.color.color_0));
            holder.more.setTextColor(context.getResources().getColor(R.color.color_7));

            holder.deleteBox.setButtonDrawable(R.drawable.selector_checkbox_delmsg_day);

            itemView.setBackgroundColor(context.getResources().getColor(R.color.white)); //背景

            GradientDrawable bg = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_19), 10);
            ShapeUtils.setBackground(holder.layoutContent, bg);

        }

    }


    public boolean getEditMode() {
        return editMode;
    }


    /**
     * Only stores the flag and triggers no redraw, so the caller must call notifyDataSetChanged
     * for visible rows to show or hide their checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Caches the row's view lookups; it is stored as the row view's tag and read back when the row
     * is recycled.
     */
    class ViewHolder {
        TextView date, title, content, more;
        CheckBox deleteBox;
        LinearLayout layoutContent;
        ImageView arrow;

    }

    private class SelectChangeListener implements CompoundButton.OnCheckedChangeListener {
        MessageInfo message;

        SelectChangeListener(MessageInfo message) {
            this.message = message;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The choice is stored in the model, so it survives row recycling and is read back by
            // getView. Observers are then notified through NotifyCenter with code 151 after each
            // change.
            message.setSelected(isChecked);
            NotifyCenter.getInstance().notifyObservers(151);
        }
    }

}
