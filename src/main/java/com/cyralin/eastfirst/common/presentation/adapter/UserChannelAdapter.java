/*
 * Renders the selected channels as grid cells and highlights the cell whose position equals
 * PageHolder.page. In edit mode 1, every cell past the fixed prefix shows a delete mark. DragGrid
 * drives reordering: exchange moves an item and keeps its new cell invisible until
 * setShowDropItem(true) reveals it. Adds and reorders are persisted through
 * ChannelManager.saveLocally. The fixed count comes from the cannot-insert callback, or is 1 when
 * none is set.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.DragGrid;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 频道管理页上方“我的频道”的网格：当前频道高亮；编辑模式下可拖动排序（由 DragGrid 驱动），
 * 前面固定的几个频道不能移动，其余频道右上角显示删除标记。
 */
public class UserChannelAdapter extends BaseAdapter {

    /**
     * 频道项的点击和长按
     */
    public interface OnItemActionListener {

        void onItemClick(int position, View view, ViewGroup parent);

        void onItemLongClick(int position);
    }

    private Context context;
    private List<TitleInfo> items;
    /**
     * Only the value 1 shows delete marks; any other value hides them.
     */
    private int editMode;
    private OnItemActionListener actionListener;
    /**
     * Supplies how many leading channels can be neither moved nor deleted.
     */
    private DragGrid.GetStartCannotInsert cannotInsertCallback;
    // 拖动中被拖的那一项在列表里先隐藏
    private boolean showDropItem = true;
    /**
     * Position of the dragged item after the last exchange; -1 when no cell is hidden.
     */
    private int holdPosition = -1;

    public UserChannelAdapter(Context context, List<TitleInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setCannotInsertCallback(DragGrid.GetStartCannotInsert callback) {
        this.cannotInsertCallback = callback;
    }

    public List<TitleInfo> getItems() {
        return items;
    }

    public void setItems(List<TitleInfo> items) {
        this.items = items;
    }

    public void addItem(TitleInfo item) {
        // There is no null check, so items must be non-null when this is called.
        items.add(item);
        // items 即 ChannelManager 的已选频道：保存并标记改变，回到新闻页时重建频道
        ChannelManager.getInstance(context).saveLocally();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 前面不能移动的频道个数
     */
    private int fixedCount() {
        // With no callback only the first channel is fixed; a callback returning 3 protects
        // positions 0 to 2.
        return cannotInsertCallback == null ? 1 : cannotInsertCallback.getFixedChannelCount();
    }

    /**
     * 编辑模式下点击：删除 position 处的频道（默认频道回到下方“更多频道”的最前面），并保存
     */
    public void removeItem(int position) {
        // Positions in the fixed prefix or past the end are ignored. Nothing here edits items or
        // notifies the grid; the channel is only passed to ChannelManager, and the caller must
        // refresh afterwards.
        if (position >= fixedCount() && position < items.size()) {
            ChannelManager.getInstance(context).removeChannel(items.get(position));
        }
    }

    /**
     * 长按某一项：交给页面（进入编辑模式）
     */
    public void notifyItemLongClick(int position) {
        if (actionListener != null) {
            actionListener.onItemLongClick(position);
        }
    }

    /**
     * Passing true ends the drag state, resetting holdPosition so that no cell stays invisible.
     */
    public void setShowDropItem(boolean show) {
        this.showDropItem = show;
        if (show) {
            holdPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 拖动时交换位置：把 start 处的频道移到 drop，固定频道不参与
     */
    public void exchange(int start, int drop) {
        int top = fixedCount();
        // Both ends must lie past the fixed prefix and inside the list. With fixedCount 1 and five
        // items, exchange(0, 3) and exchange(2, 5) both return unchanged.
        if (start < top || drop < top || start >= items.size() || drop >= items.size()) {
            return;
        }
        // Remove-then-insert shifts the items in between: exchange(1, 3) turns [A,B,C,D,E] into
        // [A,C,D,B,E].
        TitleInfo item = items.remove(start);
        items.add(drop, item);
        ChannelManager.getInstance(context).saveLocally();
        // The moved item stays hidden at its new slot while the drag goes on.
        holdPosition = drop;
        showDropItem = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TitleInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_channel_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_item);
        View textLayout = convertView.findViewById(R.id.rl_text_item);
        View deleteView = convertView.findViewById(R.id.screen_channel_delete);
        textView.setText(items.get(position).getName());
        textView.setTextColor(context.getResources().getColor(BaseApplication.isNightMode
                ? R.color.screen_text_night : R.color.screen_text_day));
        textLayout.setBackgroundResource(BaseApplication.isNightMode ? R.color.screen_bg_night : R.color.screen_bg_day);
        // The highlight compares positions, not channels, with PageHolder.page.
        boolean current = position == PageHolder.page;
        textView.setSelected(current);
        textLayout.setSelected(current);
        // Replaces the day or night colour set above for the current channel.
        if (current) {
            textView.setTextColor(context.getResources().getColor(R.color.screen_title_bg));
        }
        final View itemView = convertView;
        if (editMode == 1 && position >= fixedCount()) {
            deleteView.setVisibility(View.VISIBLE);
            // The listener is rebound on every bind, so a recycled cell reports its current
            // position rather than the one it was first shown with.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(position, itemView, parent);
                    }
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
            // Cleared so that a recycled cell now in the fixed prefix cannot fire an old delete
            // click.
            deleteView.setOnClickListener(null);
        }
        // Only during a drag is the cell at holdPosition hidden; INVISIBLE keeps its space in the
        // grid as a placeholder.
        convertView.setVisibility(!showDropItem && position == holdPosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
