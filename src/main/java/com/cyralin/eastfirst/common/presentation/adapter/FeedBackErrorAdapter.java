/*
 * Shows a list of FeedBackErrorInfo entries, one row each, with the entry's content text and a
 * checkbox set from its checked flag. setErrors swaps in a new list and rebinds the rows, and
 * getView reuses recycled rows through a holder stored in each row's tag.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.FeedBackErrorInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackErrorAdapter extends BaseAdapter{

    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument, and from then on the
     * caller's list reference is kept.
     */
    private List<FeedBackErrorInfo> errors = new ArrayList<>();
    /**
     * This holder is a single field reassigned on every getView call, not state kept per row. Each
     * row's own holder lives in its tag.
     */
    private ErrorViewHolder holder;

    public FeedBackErrorAdapter(Context context,List<FeedBackErrorInfo> errors){
        this.context = context;
        this.errors = errors;
    }

    public void setErrors(List<FeedBackErrorInfo> errors){
        this.errors = errors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the current list directly, so setErrors and the constructor must be given a list
        // rather than null.
        return errors.size();
    }

    @Override
    public Object getItem(int position) {
        return errors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            holder = new ErrorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_back_error,null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_does);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_content);
            convertView.setTag(holder);
        }else {
            holder = (ErrorViewHolder) convertView.getTag();
        }

        FeedBackErrorInfo info = errors.get(position);
        holder.contentView.setText(info.getContent());
        // State only flows from the info to the box here; this adapter attaches no checked-change
        // listener.
        holder.checkBox.setChecked(info.getChecked());

        return convertView;
    }

    private static class ErrorViewHolder{
        CheckBox checkBox;
        TextView contentView;
    }

}
