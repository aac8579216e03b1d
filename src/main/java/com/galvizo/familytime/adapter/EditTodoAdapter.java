package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTodoAdapter extends BaseRecyclerAdapter {

    private Map<Integer, EditTodoHolder> editHolders = new HashMap<>();
    private int todoId;

    /**
     * Appends an empty SubTask to mDatas as the footer item, so the caller's list grows by one.
     */
    public EditTodoAdapter(RecyclerView rv, Context mContext, List<SubTask> mDatas, int todoId) {
        super(rv, mContext, mDatas);
        // 最后一项作为footer占位
        mDatas.add(new SubTask("", 0));

        this.todoId = todoId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind goes through bind so that sub-task holders get recorded in editHolders.
        bind((BaseViewHolder) holder, position);
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {

        holder.bind(items, position, items.get(position));
        if (holder instanceof EditTodoHolder) {
            // Only sub-task rows are recorded, by position: collectSubTasks and checkAllDone read
            // editHolders.get(i) as the holder of item i.
            editHolders.put(position, (EditTodoHolder) holder);
        }
    }

    /**
     * Stores the new list plus one footer item: three sub-tasks give four items, with the footer
     * at position 3. The footer's title is never shown, because FooterHolder.onBindViews sets
     * nothing.
     */
    public void replaceSubTasks(List<SubTask> items) {
        this.items.clear();
        this.items.addAll(items);
        this.items.add(new SubTask("默认文案", 0));
        notifyDataSetChanged();
    }

    /**
     * With four items, position 3 returns 1 and positions 0 to 2 return 0. The list is not empty
     * while the footer item remains.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项为footer
        if (position == items.size() - 1)
            return 1;
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Type 0 gives a sub-task row. Every other type, in practice 1, gives the footer.
     */
    public BaseViewHolder createHolder(ViewGroup parent,
                                       int viewType) {
        View view;
        switch (viewType) {

            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_edit_todo, parent, false);

                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new EditTodoHolder(view, context);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.create_todo_footer, parent, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterHolder(view, context);

        }


    }

    /**
     * Looks up its views in the constructor rather than in findItemView, so findItemView only
     * hands the root back.
     */
    public class EditTodoHolder
            extends BaseViewHolder<SubTask> {

        private EditText titleEdit;
        private CheckBox doneCheckBox;
        public ImageView deleteButton;
        public LinearLayout moveHandle;

        public EditTodoHolder(View itemView, Context mContext) {
            super(itemView, mContext);
            titleEdit = (EditText) itemView.findViewById(R.id.item_edit_todo_et);
            doneCheckBox = (CheckBox) itemView.findViewById(R.id.item_edit_todo_cb);
            deleteButton = (ImageView) itemView.findViewById(R.id.todo_delete);
            moveHandle = (LinearLayout) itemView.findViewById(R.id.todo_can_move);


        }

        @Override
        protected View findItemView(View itemView) {

            return itemView;
        }

        @Override
        protected void onBindViews() {
            doneCheckBox.setChecked(data.getIs_done() == 1);
            // The placeholder title of a new empty task is shown as a hint over an empty field. Any
            // other title is set as editable text.
            if ("子任务标题".equals(data.getTitle())) {
                titleEdit.setText("");
                titleEdit.setHint(data.getTitle());
            } else {
                titleEdit.setText(data.getTitle());
            }
        }
    }

    public class FooterHolder
            extends BaseViewHolder {

        private TextView titleView;

        public FooterHolder(View itemView, Context mContext) {
            super(itemView, mContext);
        }

        @Override
        protected View findItemView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.footer_title);
            return itemView;
        }

        /**
         * The footer keeps its inflated content; nothing is rebound per position.
         */
        @Override
        protected void onBindViews() {

        }
    }

    /**
     * Rebuilds one SubTask per sub-task row from the field text and checkbox state, copying id,
     * baby_id and user_id from the item at the same position. The first empty title shows a toast
     * and returns null, discarding the tasks built so far. For example, with items [A, B, footer]
     * and B's field empty, A is built, then B makes the result null. Callers must check for null.
     */
    public List<SubTask> collectSubTasks() {
        List<SubTask> subTasks = new ArrayList<>();

        for (int i = 0; i < items.size() - 1; i++) {
            if (TextUtils.isEmpty(editHolders.get(i).titleEdit.getText().toString())) {
                CommonUtils.showToast("请完善子标题");
                subTasks = null;
                break;

            }
            SubTask task = new SubTask(editHolders.get(i).titleEdit.getText().toString(),
                    editHolders.get(i).doneCheckBox.isChecked() ? 1 : 0);
            task.setId(((SubTask) items.get(i)).getId());
            task.setBaby_id(((SubTask) items.get(i)).getBaby_id());
            task.setUser_id(((SubTask) items.get(i)).getUser_id());
            subTasks.add(task);
        }

        return subTasks;
    }


    /**
     * Only ticks the checkboxes. Items keep their is_done values until collectSubTasks reads the
     * boxes.
     */
    public void checkAllDone() {

        for (int i = 0; i < items.size() - 1; i++) {
            editHolders.get(i).doneCheckBox.setChecked(true);
        }
    }

    /**
     * Takes a sub-task position; passing the last index would remove the footer item and turn the
     * last sub-task into the footer. editHolders is not pruned, but the loops above only reach
     * size − 2, and rebinding after the refresh overwrites the remaining positions.
     */
    public void removeSubTask(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * items includes the footer, so this is true while there are fewer than five sub-tasks, the
     * same cap as CreateTodoAdapter.
     */
    public boolean canAddTask() {
        return items.size() < 6;
    }

}
