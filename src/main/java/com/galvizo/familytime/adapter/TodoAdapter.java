package com.galvizo.familytime.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.activity.EditTodoActivity;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.listener.BooleanCallback;
import com.galvizo.familytime.listener.VoidCallback;
import com.galvizo.familytime.network.api.TodoService;
import com.galvizo.familytime.network.callback.IndexCallback;
import com.galvizo.familytime.network.callback.TimeLineItemCallback;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the outcome of deleteTodo: onItemDeleted with the index passed in, or onDeleteError.
 */
public class TodoAdapter extends BaseRecyclerAdapter implements IndexCallback {
    //用来暂存选中状态
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Run on every successful deletion, before the list changes.
     */
    private VoidCallback callback;

    public TodoAdapter(RecyclerView rv, Context context, List<TimeLineModel> items, VoidCallback callback) {
        super(rv, context, items);
        this.callback = callback;
        //初始化选中状态
        for (int i = 0; i < items.size(); i++) {
            // An is_done of 1 in data_info counts as checked.
            checkedStates.put(i, items.get(i).getData_info().getIs_done() == 1);
        }
    }

    public TodoViewHolder createHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_todo, parent, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new TodoViewHolder(v, context);
    }

    @Override
    public void onItemDeleted(int index) {
        // For example, with 4 items and index 1, states 2 and 3 move to 1 and 2, state 3 is
        // deleted, and item 1 is removed, leaving 3 items.
        callback.run();
        // The states of later positions move down by one, as items shifts their items.
        for (int i = index; i < items.size() - 1; i++) {
            checkedStates.put(i, checkedStates.get(i + 1));
        }
        // items.size() - 1 is still the old last index here, because the item is removed only
        // afterwards.
        checkedStates.delete(items.size() - 1);
        items.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTodoItem((TodoViewHolder) holder, position);
    }

    public void bindTodoItem(TodoViewHolder holder, final int position) {
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position goes out as the index and returns in onItemDeleted. Every
                // refresh rebinds the rows, so the captured position follows the current list.
                TodoService.getInstance().deleteTodo(position, ((TimeLineModel) items.get(position)).getId(), -1, TodoAdapter.this);
            }
        });

        holder.bind(items, position, (TimeLineModel) items.get(position));

    }

    @Override
    public void bind(BaseViewHolder itemHolder, int position) {
        bindTodoItem((TodoViewHolder) itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onDeleteError() {
        CommonUtils.showToast("删除失败");
    }

    public class TodoViewHolder extends BaseViewHolder<TimeLineModel> implements BooleanCallback, TimeLineItemCallback {
        private CheckBox doneCheckBox;
        private RecyclerView subtaskList;
        private TextView joinText, showAllButton, descText;
        private SubTaskAdapter subtaskAdapter;
        private ImageView editButton, deleteButton;
        private LinearLayoutManager layoutManager;

        public TodoViewHolder(View itemView, Context context) {
            super(itemView, context);
        }

        @Override
        protected View findItemView(View itemView) {
            doneCheckBox = (CheckBox) itemView.findViewById(R.id.todo_item_main_cb);
            subtaskList = (RecyclerView) itemView.findViewById(R.id.todo_item_rv);
            // Each card gets its own LinearLayoutManager, as one layout manager can be attached to
            // only one RecyclerView.
            layoutManager = new LinearLayoutManager(context);
            subtaskList.setLayoutManager(layoutManager);
            showAllButton = (TextView) itemView.findViewById(R.id.todo_item_show_all);
            descText = (TextView) itemView.findViewById(R.id.todo_item_desc);
            editButton = (ImageView) itemView.findViewById(R.id.todo_item_edit);
            deleteButton = (ImageView) itemView.findViewById(R.id.todo_item_delete);
            joinText = (TextView) itemView.findViewById(R.id.todo_item_someone_join);
            return itemView;
        }

        @Override
        public void onUpdateSuccess(TimeLineModel timeLineModel) {
            // checkedStates already holds the ticked value. When the server agrees, the listener's
            // guard sends nothing.
            doneCheckBox.setChecked(timeLineModel.getData_info().getIs_done() == 1);
            items.remove(position);
            // The server's copy replaces the old model, so the edit button later passes the latest
            // data.
            items.add(position, timeLineModel);
            // The nested list reloads its rows and states from the reply's subtasks.
            subtaskAdapter.replaceAll(timeLineModel.getData_info().getSubtasks());
        }

        @Override
        public void onResult(boolean isChecked) {
            // The server's state, kept first so the box shows it without sending it back.
            checkedStates.put(position, isChecked);
            doneCheckBox.setChecked(isChecked);
        }

        @Override
        public void onUpdateError() {
            CommonUtils.showToast("更新失败");
        }

        @Override
        protected void onBindViews() {
            StringBuffer stringBuffer = new StringBuffer();
            // Only "father" and "mother" add text, and other roles are skipped. For example,
            // ["father","mother"] gives "@爸爸@妈妈", and an empty list leaves the text blank.
            for (int i = 0; i < data.getRoles().size(); i++) {
                if (data.getRoles().get(i).equals("father")) {
                    stringBuffer.append("@爸爸");
                }
                if (data.getRoles().get(i).equals("mother")) {
                    stringBuffer.append("@妈妈");
                }
            }
            joinText.setText(stringBuffer.toString());
            if (!TextUtils.isEmpty(data.getDescription())) {
                descText.setText(data.getDescription());
                // A row hidden for an earlier to-do without one shows again, and one expanded for
                // an earlier to-do shows this one collapsed.
                descText.setVisibility(View.VISIBLE);
                // Both visibility states are set on every bind because holders are reused between
                // to-dos.
                showAllButton.setVisibility(View.VISIBLE);
                showAllButton.setText("显示全部");
                descText.setMaxLines(2);
            } else {
                descText.setVisibility(View.GONE);
                showAllButton.setVisibility(View.GONE);
            }
            // This value is provisional; the box is set again from checkedStates once the new
            // listener is attached.
            if (data.getData_info().getIs_done() == 1) {
                doneCheckBox.setChecked(true);
            } else {
                doneCheckBox.setChecked(false);

            }
            doneCheckBox.setText(data.getData_info().getTitle());
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label doubles as the expanded state, so the label strings here
                    // and at bind must match.
                    if (showAllButton.getText().equals("显示全部")) {
                        showAllButton.setText("收起");
                        // Integer.MAX_VALUE lifts the line limit so that the whole description
                        // shows.
                        descText.setMaxLines(Integer.MAX_VALUE);
                        descText.requestLayout();
                    } else {
                        showAllButton.setText("显示全部");
                        descText.setMaxLines(2);
                        descText.requestLayout();
                    }
                }
            });
            doneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only a change that differs from the stored state sends a request. setChecked
                    // calls from binding and from onResult store the state first, so they stop
                    // here.
                    if (checkedStates.get(position, false) == isChecked) {
                        return;
                    }
                    checkedStates.put(position, isChecked);

                    Map<String, Object> paramsMap = new HashMap<>();
                    // Only is_done is sent, so the rest of the to-do is left out of the request.
                    paramsMap.put("is_done", isChecked ? 1 : 0);
                    TodoService.getInstance().updateTodo(data.getId(),
                            paramsMap, TodoViewHolder.this);
                }
            });

            // Goes through the new listener, but the guard returns because the value equals the
            // stored one.
            doneCheckBox.setChecked(checkedStates.get(position, false));

            // A new SubTaskAdapter is made on every bind, with this holder as its BooleanCallback,
            // so subtask replies reach onResult.
            subtaskAdapter = new SubTaskAdapter(subtaskList, context, data.getData_info().getSubtasks(), data.getId(), this);
            subtaskList.setAdapter(subtaskAdapter);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditTodoActivity.class);
                    // Passes the model currently at this position, which after an update is the
                    // server's copy.
                    intent.putExtra("data", (Serializable) items.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }
}
