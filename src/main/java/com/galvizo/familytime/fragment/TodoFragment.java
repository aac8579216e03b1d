package com.galvizo.familytime.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.TodoAdapter;
import com.galvizo.familytime.activity.HomeActivity;
import com.galvizo.familytime.base.BaseFragment;
import com.galvizo.familytime.base.TabFragmentFactory;
import com.galvizo.familytime.listener.VoidCallback;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.callback.TimeLineListCallback;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TodoFragment extends BaseFragment implements VoidCallback, TimeLineListCallback {

    private IRecyclerView todoList;
    private LinearLayoutManager layoutManager;
    private TextView nothingView;

    private List<TimeLineModel> todos = new ArrayList<>();
    /**
     * Taken from the host activity in onAttach; run depends on it being set.
     */
    private OnRefreshListener listener;

    private TodoAdapter adapter;
    private String selectedDate;

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_todo, null);
        nothingView = (TextView) rootView.findViewById(R.id.todo_nothing_view);
        todoList = (IRecyclerView) rootView.findViewById(R.id.todo_rv);
        // The single-argument constructor gives a vertical, non-reversed layout.
        layoutManager = new LinearLayoutManager(context);
        todoList.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    protected void initView() {
        EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(), DateUtils.getCurrentDate(), EventService.TYPE_TODO, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity.
        listener = (HomeActivity) context;
        TabFragmentFactory.onAttached(1, this);
    }

    @Override
    public void showTimeline(List<TimeLineModel> timeline) {
        // An empty result shows the placeholder; any other result hides it.
        if (timeline.size() == 0) {
            nothingView.setVisibility(View.VISIBLE);
        } else {
            nothingView.setVisibility(View.GONE);
        }
        todos.clear();
        todos.addAll(timeline);
        // A new adapter replaces the old one on every result rather than updating it, and it
        // receives this fragment so it can trigger run.
        adapter = new TodoAdapter(todoList, activity, todos, this);
        todoList.setIAdapter(adapter);
    }

    @Override
    public void run() {
        listener.onRefresh();
    }

    public void selectDate(String date) {
        EventService.getInstance().loadTimeline(date,
                date, EventService.TYPE_TODO, this);
        // Stored so that onResume reloads this date instead of the current one.
        selectedDate = date;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A date picked through selectDate is reloaded on return; otherwise today is.
        if (selectedDate != null) {
            EventService.getInstance().loadTimeline(selectedDate,
                    selectedDate, EventService.TYPE_TODO, this);
        } else {
            EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(),
                    DateUtils.getCurrentDate(), EventService.TYPE_TODO, this);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
