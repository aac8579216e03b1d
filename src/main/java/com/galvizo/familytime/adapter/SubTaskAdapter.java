package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.listener.BooleanCallback;
import com.galvizo.familytime.network.api.TodoService;
import com.galvizo.familytime.network.callback.TimeLineItemCallback;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubTaskAdapter extends BaseRecyclerAdapter {
    /**
     * Maps position to checked, where true means is_done == 1.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Told the parent to-do's done flag after each successful update.
     */
    private BooleanCallback parentListener;
    /**
     * Identifies the to-do whose subtasks are sent in updateTodo.
     */
    private int todoId;

    public SubTaskAdapter(RecyclerView rv, Context context, List<SubTask> items, int todoId, BooleanCallback listener) {
        super(rv, context, items);
        this.todoId = todoId;
        this.parentListener = listener;
        //初始化选中状态
        for (int i = 0; i < items.size(); i++) {
            // An is_done of 1 counts as checked, and any other value as unchecked.
            checkedStates.put(i, items.get(i).getIs_done() == 1);
        }
    }

    /**
     * As in the other adapters, the row takes the full parent width and wraps its content in
     * height.
     */
    public SubTaskViewHolder createHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_todo_item, parent, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new SubTaskViewHolder(v, context);
    }

    /**
     * 替换全部子任务，并按新数据重建选中状态
     */
    public void replaceAll(List<SubTask> items) {
        this.items.clear();
        this.items.addAll(items);
        // notifyDataSetChanged only schedules the rebind. The states rebuilt just below are
        // therefore in place when the rows bind.
        notifyDataSetChanged();
        for (int i = 0; i < this.items.size(); i++) {
            checkedStates.put(i, ((SubTask) this.items.get(i)).getIs_done() == 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Each holder is the callback for the update its own checkbox starts.
     */
    public class SubTaskViewHolder extends BaseViewHolder<SubTask> implements TimeLineItemCallback {
        private CheckBox doneCheckBox;

        public SubTaskViewHolder(View itemView, Context context) {
            super(itemView, context);
        }

        @Override
        protected View findItemView(View itemView) {
            // Only the checkbox needs a reference, and the whole row is returned as the item view.
            doneCheckBox = (CheckBox) itemView.findViewById(R.id.todo_item_item_cb);
            return itemView;
        }

        @Override
        public void onUpdateSuccess(TimeLineModel timeLineModel) {
            // data_info here is the parent to-do from the server reply. Its is_done, not this
            // subtask's, goes to parentListener.
            if (timeLineModel.getData_info().getIs_done() == 1) {
                parentListener.onResult(true);
                LogUtils.log("timeLineModel");
            } else {
                parentListener.onResult(false);
            }
            // The subtask at this holder's position in the server's list decides the box.
            doneCheckBox.setChecked(timeLineModel.getData_info().getSubtasks().get(position).getIs_done() == 1);
        }

        @Override
        public void onUpdateError() {
            CommonUtils.showToast("更新失败");
        }

        @Override
        protected void onBindViews() {
            doneCheckBox.setText(data.getTitle());
            // the box takes its state with no listener, so binding sends nothing; only a tick does
            doneCheckBox.setOnCheckedChangeListener(null);
            doneCheckBox.setChecked(checkedStates.get(position, false));
            doneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Recorded so that a later rebind of this position shows the tick.
                    checkedStates.put(position, isChecked);

                    Map<String, Object> paramsMap = new HashMap<>();
                    // The item is changed in place before the whole list is sent. For example,
                    // ticking the middle one of three subtasks sends all three, with the middle
                    // one's is_done set to 1.
                    items.get(position).setIs_done(isChecked ? 1 : 0);
                    paramsMap.put("subtasks", items);
                    // The reply comes back to this holder's onUpdateSuccess or onUpdateError.
                    TodoService.getInstance().updateTodo(todoId,
                            paramsMap, SubTaskViewHolder.this);
                }
            });
            doneCheckBox.setText(data.getTitle());
        }
    }
}
