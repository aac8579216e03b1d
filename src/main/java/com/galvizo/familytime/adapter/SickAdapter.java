/*
 * Shows a list of strings as selectable rows and keeps which positions are selected. Each bind
 * records its holder by position and sets the adapter itself as the row's click listener. When
 * selectAllWhenBound is set, binding the last position pushes the static selection map onto the
 * recorded holders. toggleSelection flips one row and writes the result into the map, and
 * getSelectedNames builds a text of the selected items from that map.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.holder.SickBehaviourViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores selection by item position; a position missing from the map counts as unselected. The map
 * is static, so every SickAdapter instance reads and writes the same selection; a new adapter
 * empties it.
 */
public class SickAdapter extends BaseRecyclerAdapter {
    /**
     * Entries are written only by toggleSelection, keyed by position, so they point at whatever
     * item sits at that index in items.
     */
    public static Map<Integer, Boolean> selectedMap = new HashMap<>();

    /**
     * Holders are kept by the position they were last bound to, as syncSelection and
     * toggleSelection read them.
     */
    private Map<Integer, SickBehaviourViewHolder> selectedHolders = new HashMap<>();

    //告知是否需要在bind元素时就自动同步选中的情况。即当数据在绘制完成时，当前选中的需要高亮，其余项取消选中状态
    private boolean selectAllWhenBound;

    /**
     * selectAllWhenBound is stored for bindSickItem. The list becomes the base class's items,
     * which every method here indexes by position.
     */
    public SickAdapter(RecyclerView rv, Context context,
                       List<String> behaviourList, boolean selectAllWhenBound) {
        super(rv, context, behaviourList);
        this.selectAllWhenBound = selectAllWhenBound;
        // A new grid starts with nothing selected, not with the last screen's symptoms.
        selectedMap.clear();
    }

    /**
     * The inflated row's layout params are replaced so that each row fills the parent's width and
     * wraps its content in height.
     */
    public SickBehaviourViewHolder createHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sick, parent, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new SickBehaviourViewHolder(v, context);
    }

    /**
     * Both this and bind go through bindSickItem, so a row binds the same way whether the
     * RecyclerView or the base class asks.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSickItem((SickBehaviourViewHolder) holder, position);
    }

    @Override
    public void bind(BaseViewHolder itemHolder, int position) {
        bindSickItem((SickBehaviourViewHolder) itemHolder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindSickItem(SickBehaviourViewHolder holder, int position) {
        holder.bind(items, position, (String) items.get(position));
        // Each bind overwrites the entry for this position, so the map holds the holder most
        // recently bound there.
        selectedHolders.put(position, holder);
        ((RecyclerView.ViewHolder) holder).itemView.setOnClickListener(this);
        //如果传入了当前已经选中过的数据，那么listView数据绘制完成后就需要开始
        //同步当前选中状态
        if (selectAllWhenBound && position == items.size() - 1) {
            // Runs once per pass, when the final item is drawn. For example, with 5 items the sync
            // happens while position 4 is bound.
            syncSelection();
        }
    }

    /**
     * 返回selectedMap中选中条目的名称，每项以#开头
     */
    public String getSelectedNames() {
        // The order follows HashMap iteration, not item order. For items [a,b,c,d] and map
        // {0:true, 2:false, 3:true}, the result holds "#a" and "#d". An empty map gives "".
        StringBuffer selectedNames = new StringBuffer();
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getValue()) {
                selectedNames.append("#" + items.get(entry.getKey()));
            }
        }
        return selectedNames.toString();
    }

    /**
     * 同步当前的选中状态
     */
    public void syncSelection() {
        // Only positions present in the map are touched. Rows never toggled keep whatever state
        // their holder already has.
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getValue()) {
                selectedHolders.get(entry.getKey()).setChecked(true);
            } else {
                selectedHolders.get(entry.getKey()).setChecked(false);
            }
        }
    }

    /**
     * 切换某个条目的选中状态
     */
    public void toggleSelection(int index) {
        // The current state is read from the row's view, not from selectedMap, and the map only
        // records the outcome.
        if (selectedHolders.get(index).behaviourText.isSelected()) {
            selectedHolders.get(index).setChecked(false);
            selectedMap.put(index, false);
        } else {
            selectedHolders.get(index).setChecked(true);
            selectedMap.put(index, true);
        }
    }

}
