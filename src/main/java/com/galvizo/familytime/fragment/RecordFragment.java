/*
 * Shows the normal-type timeline events for a single day in a list whose rows offer edit and
 * delete actions. The day is today when the fragment starts, or the date last passed to
 * selectDate, and onResume reloads it. EventService delivers results back through showTimeline,
 * and delete outcomes through onItemDeleted or showDeleteError. The host must be a HomeActivity,
 * which is cast in onAttach and told the record's date after each delete, and the fragment
 * registers itself with TabFragmentFactory as tab 0.
 */
package com.galvizo.familytime.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.TimelineAdapter;
import com.galvizo.familytime.activity.HomeActivity;
import com.galvizo.familytime.activity.RecordActivity;
import com.galvizo.familytime.base.BaseFragment;
import com.galvizo.familytime.base.TabFragmentFactory;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.callback.SelectCallback;
import com.galvizo.familytime.network.callback.TimeLineListCallback;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.widget.deleterecyclerview.OnItemEditAndDeleteListener;
import com.galvizo.familytime.widget.deleterecyclerview.RecyclerViewWithDeleteItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both callback interfaces so EventService can hand load results and delete outcomes
 * back to this same instance.
 */
public class RecordFragment extends BaseFragment implements TimeLineListCallback, SelectCallback {

    private TextView nothingView;
    private RecyclerViewWithDeleteItem recordList;
    private LinearLayoutManager layoutManager;
    private TimelineAdapter adapter;

    /**
     * The list instance passed to TimelineAdapter on the first load; showTimeline clears and
     * refills it in place, so row positions from the listener index into it.
     */
    private List<TimeLineModel> records = new ArrayList<>();
    /**
     * Set from the host activity in onAttach.
     */
    private OnDateSelectedListener listener;
    /**
     * Stays null until selectDate runs, which makes onResume fall back to today.
     */
    private String selectedDate;

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_record, null);
        nothingView = (TextView) rootView.findViewById(R.id.record_nothing_view);
        recordList = (RecyclerViewWithDeleteItem) rootView.findViewById(R.id.record_rv);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes skip a full re-layout of the list.
        recordList.setHasFixedSize(true);
        recordList.setOnItemEditAndDeleteListener(new OnItemEditAndDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // Both the row position and the id of the record at that position are handed to
                // EventService, with this fragment as the callback for the outcome.
                EventService.getInstance().deleteEvent(position, records.get(position).getId(), RecordFragment.this);
            }

            @Override
            public void onItemEdit(int position) {
                Intent intent = new Intent(activity, RecordActivity.class);
                // The cast only succeeds if TimeLineModel implements Serializable; the record
                // travels under the key "record_item_data".
                intent.putExtra("record_item_data", (Serializable) records.get(position));
                activity.startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    protected void initView() {
        // Passing today as both start and end limits the load to one day.
        EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(),
                DateUtils.getCurrentDate(), EventService.TYPE_NORMAL, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity.
        listener = (HomeActivity) context;
        TabFragmentFactory.onAttached(0, this);
    }

    @Override
    public void showTimeline(List<TimeLineModel> timeline) {

        // The placeholder visibility is decided from the new result before the list is replaced,
        // so an empty result shows it and any other hides it.
        if (timeline.size() == 0) {
            nothingView.setVisibility(View.VISIBLE);
        } else {
            nothingView.setVisibility(View.GONE);
        }
        records.clear();
        records.addAll(timeline);
        // The first result creates the adapter over the shared records list; later results go
        // through replaceAll instead.
        if (adapter == null) {
            adapter = new TimelineAdapter(recordList, activity, records);
            recordList.setAdapter(adapter);
        } else {
            adapter.replaceAll(timeline);
        }
    }

    @Override
    public void showDeleteError() {
        // Toast shown when EventService reports that the delete failed.
        CommonUtils.showToast("删除失败");
    }

    public void selectDate(String date) {
        EventService.getInstance().loadTimeline(date,
                date, EventService.TYPE_NORMAL, this);
        // Stored so that onResume reloads this date instead of the current one.
        selectedDate = date;
    }

    @Override
    public void onItemDeleted(int position) {
        if (listener != null) {
            // The event time is read from records before the row is removed, so the host learns
            // the date of the deleted record, parsed to a long.
            listener.onDateSelected(DateUtils.parseDate(records.get(position).getEvent_time()));
        }
        adapter.removeItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A date picked through selectDate survives leaving and returning to the fragment;
        // otherwise today is reloaded.
        if (selectedDate != null) {
            EventService.getInstance().loadTimeline(selectedDate,
                    selectedDate, EventService.TYPE_NORMAL, this);
        } else {
            EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(),
                    DateUtils.getCurrentDate(), EventService.TYPE_NORMAL, this);
        }
    }

    /**
     * Implemented by the host activity, which receives the deleted record's date.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(long date);
    }
}
