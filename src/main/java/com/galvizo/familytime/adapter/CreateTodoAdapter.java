/*
 * Lists new sub-task rows, each an editable field whose hint is the row's string, and gathers what
 * was typed into them. Both onBindViewHolder and bind end in bindHolder, which fills the row
 * through the base bind and then stores the holder in holders under its position. collectSubTasks
 * later reads each stored holder's field to build SubTask objects. addEmptyTask and canAddTask
 * manage the item list.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTodoAdapter extends BaseRecyclerAdapter {
    /**
     * Keyed by adapter position. Binding a position again replaces its entry, so the map holds one
     * holder per position ever bound.
     */
    public Map<Integer, CreateTodoHolder> holders = new HashMap<>();

    public CreateTodoAdapter(RecyclerView rv, Context mContext, List mDatas) {
        super(rv, mContext, mDatas);
    }

    /**
     * Adds one SubTask per stored holder to the given list and returns that same list; each has
     * the field's current text and done flag 0. Order follows HashMap iteration. An untouched row
     * yields an empty title because the placeholder is only a hint.
     */
    public Object collectSubTasks(List<SubTask> data) {
        for (Map.Entry<Integer, CreateTodoHolder> entry : holders.entrySet()) {
            data.add(new SubTask(entry.getValue().editText.getText().toString(), 0));
        }
        return data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CreateTodoHolder) holder, position);
    }

    public void bindHolder(CreateTodoHolder holder, int position) {
        super.bind(holder, position);
        holders.put(position, holder);
        LogUtils.log("holder_list_size:" + holders.size());
    }

    /**
     * Sends base-driven binds through bindHolder too. bindHolder calls super.bind rather than this
     * method, so there is no recursion.
     */
    @Override
    public void bind(BaseViewHolder holder, int position) {

        bindHolder((CreateTodoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * Despite the parameter name, this receives the view type from onCreateViewHolder and ignores
     * it, since every row uses one layout.
     */
    public CreateTodoHolder createHolder(ViewGroup parent,
                                         int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_create_todo, parent, false);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CreateTodoHolder(view, context);
    }

    /**
     * Does not check the limit itself, so callers use canAddTask first. With that check before
     * each add, at most five rows exist.
     */
    public void addEmptyTask() {
        items.add("子任务标题");
        notifyDataSetChanged();
    }

    public boolean canAddTask() {
        return items.size() < 5;
    }

    public class CreateTodoHolder
            extends BaseViewHolder<String> {


        private ImageView checkBox;

        private EditText editText;

        public CreateTodoHolder(View itemView, Context mContext) {
            super(itemView, mContext);
        }

        @Override
        protected View findItemView(View itemView) {
            checkBox = (ImageView) itemView.findViewById(R.id.item_create_todo_cb);
            editText = (EditText) itemView.findViewById(R.id.item_create_todo_et);
            return itemView;
        }

        @Override
        protected void onBindViews() {
            // Only the hint comes from data. Text already typed into a reused field is not cleared
            // here.
            items.set(position, data);
            editText.setHint(data);
        }
    }


}
