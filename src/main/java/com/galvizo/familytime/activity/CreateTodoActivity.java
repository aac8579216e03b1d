/*
 * Builds a new to-do from a form and sends it to the server. initViews reads an optional "select"
 * date from the launching intent, sets up the subtask list with a tappable footer that adds rows,
 * and fills the date label. onClick handles the date picker, the two role toggles, revealing the
 * description field and the confirm button. Confirm builds a parameter map, stops with a toast if
 * the title is empty or no role is chosen, and otherwise passes the map to EventService.addEvent.
 * onSuccess closes the screen, while onFailure only shows a toast.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.CreateTodoAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.callback.ActionCallback;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.datepickerdialog.DatePickerDialog;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is both the click listener set on its views and the ActionCallback handed to
 * addEvent, so one instance receives the taps and the request result.
 */
public class CreateTodoActivity extends BaseActivity implements ActionCallback{
    private TextView dateText;
    private CreateTodoAdapter subtaskAdapter;
    private IRecyclerView todoRecyclerView;
    private LinearLayoutManager layoutManager;
    private EditText titleEdit;
    private Button motherButton;
    private Button fatherButton;
    private TextView moreText;
    private RelativeLayout moreDescLayout;
    private EditText descEdit;
    private Button confirmButton;
    /**
     * Date string from the "select" intent extra; it stays null when the screen opens without one,
     * and the label then shows the current time.
     */
    private String selectedDate;

    /**
     * Returns a new empty list on each call, so the adapter starts with no subtask rows.
     */
    private List<String> emptySubtasks() {
        return new ArrayList<>();
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setHeaderTitle(R.string.create_todo);

        Intent intent = getIntent();
        if (intent != null) {
            selectedDate = intent.getStringExtra("select");
        }

        titleEdit = (EditText) findViewById(R.id.todo_create_title_content);
        todoRecyclerView = (IRecyclerView) findViewById(R.id.todo_create_rv);
        layoutManager = new LinearLayoutManager(this);
        todoRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given the recycler view as well as its data; rows are added later only
        // through the footer tap.
        subtaskAdapter = new CreateTodoAdapter(todoRecyclerView, this, emptySubtasks());
        todoRecyclerView.setIAdapter(subtaskAdapter);

        // The footer is inflated with no parent and added after the adapter is set. Each tap
        // appends one empty subtask row while canAddTask allows it, and otherwise shows the limit
        // toast.
        View view = View.inflate(this, R.layout.create_todo_footer, null);
        todoRecyclerView.addFooterView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtaskAdapter != null && subtaskAdapter.canAddTask()) {
                    AnalyticsHelper.trackPage(CreateTodoActivity.this, "to_do_add");
                    subtaskAdapter.addEmptyTask();
                } else {
                    CommonUtils.showToast("超过子任务个数");
                }
            }
        });

        dateText = (TextView) findViewById(R.id.todo_create_date);
        // Every branch formats through formatTimestamp, so the label has one format whether it
        // shows now or the selected day; confirm reads this text back as event_time.
        if (selectedDate == null) {
            dateText.setText(DateUtils.formatTimestamp(System.currentTimeMillis()));
        } else {
            // Dates from today on start at now; past dates keep the selected day
            if (DateUtils.parseDate(selectedDate) >= DateUtils.parseDate(DateUtils.getCurrentDate())){
                dateText.setText(DateUtils.formatTimestamp(System.currentTimeMillis()));
            }else {
                dateText.setText(DateUtils.formatTimestamp(DateUtils.parseDate(selectedDate)));
            }
        }
        // All clickable views send their taps to onClick below, which switches on the view id.
        dateText.setOnClickListener(this);

        moreDescLayout = (RelativeLayout) findViewById(R.id.todo_create_more_desc_rl);
        descEdit = (EditText) findViewById(R.id.todo_create_more_desc);

        motherButton = (Button) findViewById(R.id.todo_create_mother);
        motherButton.setOnClickListener(this);
        fatherButton = (Button) findViewById(R.id.todo_create_father);
        fatherButton.setOnClickListener(this);
        moreText = (TextView) findViewById(R.id.todo_create_more);
        moreText.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.todo_create_confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_todo;
    }

    @Override
    public void onSuccess() {
        CommonUtils.showToast("创建成功");
        // The activity finishes only on success, so after a failure the filled form stays on
        // screen for another try.
        finish();
    }

    @Override
    public void onFailure() {
        CommonUtils.showToast("创建失败");
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch handles this screen's own ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.todo_create_date:
                // The picker opens at the current time, not at the date shown in the label. The
                // picked date comes back with dots, which are turned into dashes before it is
                // displayed.
                new DatePickerDialog(this, DateUtils.formatTimestamp(System.currentTimeMillis()), new DatePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        dateText.setText(date.replace(".", "-"));
                    }
                });
                break;
            case R.id.todo_create_mother:
                // Each tap flips the selected state; confirm reads only this state when it builds
                // the roles list.
                if (motherButton.isSelected()) {
                    motherButton.setSelected(false);
                } else {
                    motherButton.setSelected(true);
                }
                break;
            case R.id.todo_create_father:
                if (fatherButton.isSelected()) {
                    fatherButton.setSelected(false);
                } else {
                    fatherButton.setSelected(true);
                }
                break;
            case R.id.todo_create_more:
                // This is one-way: once shown, the description layout stays visible, and confirm
                // uses that visibility to decide whether to send the typed text.
                moreText.setVisibility(View.GONE);
                moreDescLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.todo_create_confirm_button:
                AnalyticsHelper.trackPage(this, "to_do_confirm");
                // tid is a fixed 14 and is_done starts at 0. user_id is parsed to an int from the
                // stored string, so it must hold only digits.
                Map<String, Object> map = new HashMap<>();
                map.put("tid", 14);
                map.put("baby_id", SpUtils.getBabyId());
                map.put("user_id", Integer.parseInt(SpUtils.getUserId()));
                map.put("is_done", 0);
                // Any dots left in the label text are turned into dashes here as well.
                map.put("event_time", dateText.getText().toString().replace(".", "-"));
                if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                    map.put("title", titleEdit.getText().toString());
                } else {
                    CommonUtils.showToast("请填写待办标题");
                    // The break leaves the switch, so no request is sent and the partly built map
                    // is dropped.
                    break;
                }
                if (moreDescLayout.getVisibility() == View.VISIBLE) {
                    map.put("description", descEdit.getText().toString());
                } else {
                    map.put("description", "");
                }
                List<String> roles = new ArrayList<>();
                if (motherButton.isSelected()) {
                    roles.add("mother");
                }
                if (fatherButton.isSelected()) {
                    roles.add("father");
                }
                // Example: both toggles on gives ["mother", "father"]. With neither on, a toast is
                // shown and no request is made.
                if (motherButton.isSelected() || fatherButton.isSelected()) {
                    map.put("roles", roles);
                } else {
                    CommonUtils.showToast("请选择与宝贝角色关系");
                    break;
                }
                ArrayList<SubTask> subTasks = new ArrayList<>();
                // The list sent as subtasks is whatever the adapter's collectSubTasks returns for
                // the new list passed in.
                map.put("subtasks", subtaskAdapter.collectSubTasks(subTasks));
                // The outcome arrives in onSuccess or onFailure on this activity.
                EventService.getInstance().addEvent(map, this);
                break;
        }
    }
}
