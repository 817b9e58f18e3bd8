/*
 * Binds a list of TaskEntity objects to a ListView as two kinds of rows: section labels for
 * entities with a negative id, and task rows for all others. Each row is inflated once and then
 * recycled through a holder kept in its tag. Task rows pick their reward text, progress text and
 * visible widgets by the entity's numeric id, and some ids fall through into the branch of another
 * id. Status colors follow BaseApplication.isNightMode as it stands when a row is bound, and the
 * list is held by reference, so changes the owner makes to it appear once the ListView re-binds.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager;
import com.cyralin.eastfirst.common.domain.model.TaskEntity;
import com.cyralin.eastfirst.common.domain.model.TaskInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TaskAdapter extends BaseAdapter{
    
    private LayoutInflater inflater;
    private List<TaskEntity> tasks;
    /**
     * Both type values must stay between 0 and getViewTypeCount() minus one, because ListView uses
     * them to index its pools of recycled views.
     */
    private final int viewTypeLabel = 0;
    private final int viewTypeTask = 1;
    private Context context;

    public TaskAdapter(Context context, List<TaskEntity> tasks){
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.context = context;
    }
    
    @Override
    public int getItemViewType(int position) {
        
        // A negative id marks a section label, so id -1 gives viewTypeLabel, while zero and
        // positive ids are tasks.
        if(tasks.get(position).getId() < 0){
            return viewTypeLabel;
        }else{
            return viewTypeTask;
        }
    }
    
    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, so that a
        // recycled convertView always comes from a row of the same type and the tag casts in
        // getView hold.
        return 2;
    }
    
    @Override
    public int getCount() {
        return this.tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity's TaskInfo rather than the entity, and getView treats that info as
        // possibly null.
        return this.tasks.get(position).getInfo();
    }

    @Override
    public long getItemId(int position) {
        return this.tasks.get(position).getId();
    }

    /**
     * Scans from the top for the first entity whose info name equals the new-user label string,
     * then reports whether position lies strictly below it. With the label at index 4, position 6
     * gives true and position 4 gives false. With no such label, or a null list, the result is
     * false. The scan runs on every call, so each bound row costs one pass over the list.
     */
    private boolean isAfterNewUserItem(int position){
        int flag = -1;
        //判断该位置是否在新手专享标签之后
        if(tasks != null){
            for(int i = 0; i < tasks.size(); i ++){
                TaskEntity taskEntity = tasks.get(i);
                TaskInfo taskInfo = taskEntity.getInfo();
                if(taskInfo != null && taskInfo.getName() != null
                        && taskInfo.getName().equals(context.getString(R.string.new_user_only))){
                    flag = i;
                    break;
                }
            }
        }
        if(flag != -1 && position > flag)
        {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if(type == viewTypeLabel) {

            LabelHolder holder = null;
            if(convertView == null){
                holder = new LabelHolder();
                convertView = this.inflater.inflate(R.layout.item_task_label, parent, false);
                // The listener is attached only when the view is inflated, which is enough because
                // a recycled label view keeps it.
                convertView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //禁止用户操作
                        return true;
                    }
                });
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_label);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_task_status);
                convertView.setTag(holder);
            }else{
                holder = (LabelHolder) convertView.getTag();
            }
            TaskInfo info = tasks.get(position).getInfo();
            // Label rows take their text from TaskInfo, so a label entity needs non-null info or
            // this line throws.
            holder.titleView.setText(info.getName());
            // Only the daily label shows a status, and every other label hides it, which also
            // resets a recycled view that had shown it.
            if ((info.getName() != null) && (info.getName().equals(context.getString(R.string.daily_label)))) {
                // The daily status is computed only when the entity at index 1 has info, so the
                // list needs at least two entries whenever a daily label is bound.
                TaskInfo tempinfo = tasks.get(1).getInfo();
                if (tempinfo != null){
                    // Any unfinished count above zero shows the unfinished status text, while zero
                    // clears the text but leaves the view visible.
                    int size = DailyTaskManager.countUnfinishedTasks(context, tasks);
                    holder.statusView.setVisibility(View.VISIBLE);
                    if (size > 0) {
                        holder.statusView.setText(context.getString(R.string.daily_task_status_unfinished));
                    }else{
                        holder.statusView.setText("");
                    }
                    int textColor = BaseApplication.isNightMode ? AppUtils.getColor(R.color.sub_catalog_detail_night)
                            : AppUtils.getColor(R.color.sub_catalog_detail_day);
                    holder.statusView.setTextColor(textColor);
                }
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

        }else if(type == viewTypeTask){

            TaskHolder holder = null;
            if(convertView == null){
                holder = new TaskHolder();
                convertView = this.inflater.inflate(R.layout.task_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.pointsView = (TextView) convertView.findViewById(R.id.tv_points);
                holder.finishView = (TextView) convertView.findViewById(R.id.tv_finish);
                holder.integralIcon = (ImageView) convertView.findViewById(R.id.iv_integral_icon);
                holder.newImage = (ImageView) convertView.findViewById(R.id.image_new);
                holder.bottomLine = convertView.findViewById(R.id.line_setting_bottom);

                convertView.setTag(holder);
            }else{
                holder = (TaskHolder) convertView.getTag();
            }
            if(tasks == null || position < 0 || position >= tasks.size()){
                return null;
            }
            TaskEntity entity = tasks.get(position);
            TaskInfo info = entity.getInfo();


            // Entity names are string resource ids, so setText resolves them here, and the
            // colored-name branch below fetches the same id with getString.
            holder.nameView.setText(entity.getName());
            holder.detailView.setText(entity.getDetail());
            // The reward prefers the server bonus from TaskInfo and falls back to the entity's own
            // point value, so a bonus of 20 shows +20.
            if (info == null){
                holder.pointsView.setText("+" + entity.getPoint());
            } else {
                holder.pointsView.setText("+" + info.getBonus());
            }

            // Each branch sets the visibility of the widgets it uses itself, because one holder is
            // reused across rows of different task ids.
            switch(entity.getId()){
                case 2:
                case 7:
                    // Activity tasks get their name replaced by an HTML font-colored copy whose
                    // color depends on night mode. There is no break, so ids 2 and 7 go on into
                    // the id 11 progress display.
                    if (entity.isActTask()) {
                        String taskName = context.getResources().getString(entity.getName());
                        String coloredName;
                        if (BaseApplication.isNightMode) {
                            coloredName = "<font color='#55aaec'>" + taskName + "</font>";
                        } else {
                            coloredName = "<font color='#f44b50'>" + taskName + "</font>";
                        }
                        holder.nameView.setText(Html.fromHtml(coloredName));
                    }
                    // 继续显示完成进度
                case 11:
                    holder.finishView.setVisibility(View.GONE);
                    holder.pointsView.setVisibility(View.VISIBLE);
                    holder.integralIcon.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.VISIBLE);
                    holder.newImage.setVisibility(View.GONE);
                    // Progress shows finished over maximum, clamped so it never exceeds the
                    // maximum, so finish 5 with max 3 shows 3/3. Without info a placeholder keeps
                    // the same shape.
                    if (info != null){
                        int finishNums = info.getFinish_nums();
                        int maxTimes = info.getMax_times();
                        if (finishNums > maxTimes) {
                            finishNums = maxTimes;
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append(finishNums).append("/").append(maxTimes);
                        String detail = builder.toString();
                        holder.detailView.setText(detail);
                    }else {
                        holder.detailView.setText("--/--");
                    }
                    break;
                // Ids 3 and 6 replace reward and progress with a fixed line of text. The detail
                // view is INVISIBLE rather than GONE, so it still takes layout space.
                case 3:
                    holder.pointsView.setVisibility(View.GONE);
                    holder.integralIcon.setVisibility(View.GONE);
                    holder.finishView.setText("积分奖励无上限");
                    holder.finishView.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.INVISIBLE);
                    holder.newImage.setVisibility(View.GONE);
                    break;
                case 5: {
                    holder.finishView.setVisibility(View.VISIBLE);
                    holder.pointsView.setVisibility(View.VISIBLE);
                    holder.integralIcon.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.VISIBLE);
                    holder.newImage.setVisibility(View.GONE);
                    // The status is built in three steps, each of which can override the one
                    // before. First comes the unfinished text, grey at night or highlighted below
                    // the new-user label. Then the online check replaces it with the expired text.
                    // Last, the finished text replaces it once finish_nums reaches max_times, so
                    // finished wins over both.
                    String content1 = "未完成";
                    if (BaseApplication.isNightMode){
                        content1 = "<font color='#888888'>" + content1 + "</font>";
                    }else {
                        // The red highlight applies only when isNightMode is off and the row
                        // follows the new-user label.
                        if (isAfterNewUserItem(position)) {
                            content1 = "<font color='#f44b50'>" + content1 + "</font>";
                        }
                    }
                    if (AccountManager.getInstance(context.getApplicationContext()).
                            isOnLine()){
                        content1 = "已失效";
                    }
                    if (info != null) {
                        if (info.getFinish_nums() >= info.getMax_times()) {
                            content1 = "已完成";
                        }
                    }
                    holder.finishView.setText(Html.fromHtml(content1));
                    break;
                }
                case 6:
                    holder.pointsView.setVisibility(View.GONE);
                    holder.integralIcon.setVisibility(View.GONE);
                    holder.finishView.setText("共享3重好礼");
                    holder.finishView.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.INVISIBLE);
                    holder.newImage.setVisibility(View.GONE);
                    break;
                // The shown maximum is three times the single reward, so a bonus of 10 shows the
                // prefix followed by 30. With no break, id 9 then takes the shared status layout
                // of ids 4, 8 and 10, which keeps this points text because that branch never sets
                // it.
                case 9:
                    if (info == null) {
                        holder.pointsView.setText("最高+" +
                                entity.getPoint() * 3);
                    } else {
                        holder.pointsView.setText("最高+" + (info.getBonus() * 3));
                    }
                    // 继续显示完成状态
                case 4:
                case 8:
                case 10: {
                    // The same status rules as id 5 apply here, minus the online override, and
                    // detail is GONE, so the status text stands in for the progress line.
                    holder.finishView.setVisibility(View.VISIBLE);
                    holder.pointsView.setVisibility(View.VISIBLE);
                    holder.integralIcon.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.GONE);
                    holder.newImage.setVisibility(View.GONE);
                    String content = "未完成";
                    if (BaseApplication.isNightMode) {
                        content = "<font color='#888888'>" + content + "</font>";
                    }else {
                        if (isAfterNewUserItem(position)) {
                            content = "<font color='#f44b50'>" + content + "</font>";
                        }
                    }
                    if (info != null) {
                        if (info.getFinish_nums() >= info.getMax_times()) {
                            content = "已完成";
                        }
                    }
                    holder.finishView.setText(Html.fromHtml(content));
                    break;
                }
                case 12:  //点击热评
                    holder.pointsView.setVisibility(View.GONE);
                    holder.integralIcon.setVisibility(View.GONE);
                    holder.finishView.setText("评论集赞赢积分");
                    holder.detailView.setVisibility(View.INVISIBLE);
                    holder.newImage.setVisibility(View.VISIBLE);
                    // This preference flag decides which of the two views the row shows. Until the
                    // flag is true the new badge appears and the status text is hidden, and after
                    // that the reverse holds.
                    boolean isClick = PreferenceUtils.getBoolean(AppUtils.getContext(), "click_hot_comment", false);
                    if (!isClick){
                        holder.newImage.setVisibility(View.VISIBLE);
                        holder.finishView.setVisibility(View.GONE);
                    }else {
                        holder.newImage.setVisibility(View.GONE);
                        holder.finishView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // Ids 8, 11 and 12 hide the bottom divider and all other task rows show it, which also
            // restores it on a recycled view.
            if (entity.getId() == 11 || entity.getId() == 12 ||
                    entity.getId() == 8){
                holder.bottomLine.setVisibility(View.GONE);
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
    
    /**
     * Keeps the label row's views so that recycled rows skip findViewById.
     */
    static class LabelHolder{
        public TextView titleView;
        public TextView statusView;
    }
    /**
     * Holds the task row's views, looked up once at inflation and reused for every task id later
     * bound to the recycled view.
     */
    static class TaskHolder{
        public TextView nameView;
        public TextView detailView;
        public TextView pointsView;
        public TextView finishView;
        public ImageView integralIcon;
        public ImageView newImage;
        public View bottomLine;
    }
}
