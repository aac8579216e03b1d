package com.galvizo.familytime.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.EditTodoAdapter;
import com.galvizo.familytime.adapter.EditTodoBottomAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.api.TodoService;
import com.galvizo.familytime.network.callback.IndexCallback;
import com.galvizo.familytime.network.callback.OptionListCallback;
import com.galvizo.familytime.network.callback.TimeLineCallback;
import com.galvizo.familytime.network.callback.TimeLineItemCallback;
import com.galvizo.familytime.network.responsebean.OptionResponse;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.widget.datepickerdialog.DatePickerDialog;
import com.galvizo.familytime.widget.deleterecyclerview.EditTodoRV;
import com.galvizo.familytime.widget.deleterecyclerview.OnAddAndDeleteItemListener;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTodoActivity extends BaseActivity implements TimeLineCallback,OptionListCallback,IndexCallback,TimeLineItemCallback {
    private IRecyclerView optionRecyclerView;

    private CheckBox titleCheck;
    private EditText titleEdit;
    private EditTodoRV subtaskList;
    private LinearLayoutManager subtaskLayoutManager;
    private EditTodoAdapter subtaskAdapter;
    private TextView dateText;
    private Button motherButton;
    private Button fatherButton;
    private TextView moreText;
    private RelativeLayout moreDescLayout;
    private EditText descEdit;
    private FrameLayout changeContent;
    private EditTodoBottomAdapter optionAdapter;
    private LinearLayoutManager optionLayoutManager;
    private TimeLineModel todo;
    private Button confirmButton;

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setHeaderTitle("");
        setBackVisible(true);
        setRightVisible(true);
        header.setBackgroundColor(getResources().getColor(R.color.white));

        Intent intent = getIntent();
        if (intent != null) {
            todo = (TimeLineModel) intent.getSerializableExtra("data");
        }

        titleCheck = (CheckBox) findViewById(R.id.todo_edit_title_cb);
        titleEdit = (EditText) findViewById(R.id.todo_edit_title_content);
        subtaskList = (EditTodoRV) findViewById(R.id.todo_edit_rv);
        subtaskLayoutManager = new LinearLayoutManager(this);
        subtaskList.setLayoutManager(subtaskLayoutManager);
        // The custom list reports add and delete taps here instead of the adapter changing rows
        // itself, so each tap becomes a server request.
        subtaskList.setOnAddAndDeleteItemListener(new OnAddAndDeleteItemListener() {
            @Override
            public void onAddClick() {
                if (subtaskAdapter != null) {
                    if (subtaskAdapter.canAddTask()) {
                        AnalyticsHelper.trackPage(EditTodoActivity.this, "to_do_add");
                        // Adds a single subtask with a placeholder title and status 0, wrapped in
                        // a list under "subtasks"; the reply comes back through this activity's
                        // callbacks.
                        Map<String, Object> params = new HashMap<>();
                        List<SubTask> tasks = new ArrayList<>();
                        tasks.add(new SubTask("子任务标题", 0));
                        params.put("subtasks",tasks);
                        TodoService.getInstance().addTodo(todo.getId(), params, EditTodoActivity.this);
                    } else {
                        CommonUtils.showToast("超过子任务个数");
                    }
                }
            }

            @Override
            public void onDeleteClick(int position) {
                if (subtaskAdapter != null){
                    TodoService.getInstance().deleteTodo(position, todo.getId(), todo.getData_info()
                            .getSubtasks().get(position).getId(), EditTodoActivity.this);
                }
            }
        });

        dateText = (TextView) findViewById(R.id.todo_edit_date);
        dateText.setOnClickListener(this);

        motherButton = (Button) findViewById(R.id.todo_edit_mother);
        motherButton.setOnClickListener(this);
        fatherButton = (Button) findViewById(R.id.todo_edit_father);
        fatherButton.setOnClickListener(this);
        moreText = (TextView) findViewById(R.id.todo_edit_more);
        moreText.setOnClickListener(this);

        descEdit = (EditText) findViewById(R.id.todo_edit_more_desc);
        moreDescLayout = (RelativeLayout) findViewById(R.id.todo_edit_more_desc_rl);

        // The option list view is created in code and placed inside the layout's FrameLayout; it
        // only gets an adapter once onOptionsLoaded delivers data.
        changeContent = (FrameLayout) findViewById(R.id.todo_edit_change_content);
        optionRecyclerView = new IRecyclerView(this);
        optionLayoutManager = new LinearLayoutManager(this);
        optionRecyclerView.setLayoutManager(optionLayoutManager);
        changeContent.addView(optionRecyclerView);

        TodoService.getInstance().getOptionList(todo.getId(), this);

        if (todo != null) {
            // An is_done of 1 checks the box. Setting the selection to the title length puts the
            // cursor at the end of the text.
            titleCheck.setChecked(todo.getData_info().getIs_done() == 1);
            titleEdit.setText(todo.getData_info().getTitle());
            titleEdit.setSelection(todo.getData_info().getTitle().length());
            // The adapter receives the model's own subtask list together with the to-do id.
            subtaskAdapter = new EditTodoAdapter(subtaskList, this, todo.getData_info().getSubtasks(), todo.getId());
            subtaskList.setAdapter(subtaskAdapter);

            dateText.setText(todo.getEvent_time());
            // Each "father" or "mother" entry selects the matching toggle; any other role string
            // is ignored.
            for (int i = 0; i < todo.getRoles().size(); i++) {
                if (todo.getRoles().get(i).equals("father")) {
                    fatherButton.setSelected(true);
                }
                if (todo.getRoles().get(i).equals("mother")) {
                    motherButton.setSelected(true);
                }
            }
            // The description is filled here only if the layout is already visible when the screen
            // loads; otherwise it is filled when "more" is tapped.
            if (moreDescLayout.getVisibility() == View.VISIBLE) {
                descEdit.setText(todo.getDescription());
            }
        }

        confirmButton = (Button) findViewById(R.id.todo_edit_confirm_button);
        confirmButton.setOnClickListener(this);

        // The listener is registered after the initial setChecked, so opening a to-do that is
        // already done does not call checkAllDone. Unchecking the box leaves the subtasks as they
        // are.
        titleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    subtaskAdapter.checkAllDone();
                }
            }
        });
    }

    @Override
    public void onItemDeleted(int position) {
        // Runs as the delete callback with the position that was passed to deleteTodo, so the same
        // row is removed from the adapter.
        subtaskAdapter.removeSubTask(position);
    }

    @Override
    public void onTodoLoaded(TimeLineModel todo) {
        // The to-do kept here shares its subtask list with the adapter, which this refills, so a
        // delete reads the id of the row shown at its position.
        subtaskAdapter.replaceSubTasks(todo.getData_info().getSubtasks());
    }

    @Override
    public void onOptionsLoaded(List<OptionResponse> response) {
        if (optionRecyclerView != null){
            // Each load builds a new adapter, which replaces any earlier one.
            optionAdapter = new EditTodoBottomAdapter(optionRecyclerView, this, response);
            optionRecyclerView.setIAdapter(optionAdapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_todo;
    }

    @Override
    public void onUpdateSuccess(TimeLineModel todo) {
        // The adapter and the field are both set from the server's copy before the screen closes.
        subtaskAdapter.replaceSubTasks(todo.getData_info().getSubtasks());
        this.todo = todo;
        finish();
    }

    @Override
    public void onUpdateError() {
        CommonUtils.showToast("更新失败");
    }

    @Override
    public void onDeleteError() {
        CommonUtils.showToast("delete failed");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.todo_edit_date:
                new DatePickerDialog(this, DateUtils.formatTimestamp(System.currentTimeMillis()), new DatePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        dateText.setText(date.replace(".", "-"));
                    }
                });
                break;
            case R.id.todo_edit_mother:
                if (motherButton.isSelected()) {
                    motherButton.setSelected(false);
                } else {
                    motherButton.setSelected(true);
                }
                break;
            case R.id.todo_edit_father:
                if (fatherButton.isSelected()) {
                    fatherButton.setSelected(false);
                } else {
                    fatherButton.setSelected(true);
                }
                break;
            case R.id.todo_edit_more:
                moreText.setVisibility(View.GONE);
                moreDescLayout.setVisibility(View.VISIBLE);
                // An empty description shows a hint, and a non-empty one fills the field for
                // editing.
                if (TextUtils.isEmpty(todo.getDescription())) {
                    descEdit.setHint("描述说明，选填");
                } else {
                    descEdit.setText(todo.getDescription());
                }
                break;
            case R.id.todo_edit_confirm_button:
                Map<String,Object> map = new HashMap<>();
                List<String> roles = new ArrayList<>();
                if (fatherButton.isSelected()) {
                    roles.add("father");
                }
                if (motherButton.isSelected()) {
                    roles.add("mother");
                }
                map.put("roles",roles);
                // When the description field was never opened, the key is left out of the map
                // rather than sent as an empty string.
                if (moreDescLayout.getVisibility() == View.VISIBLE) {
                    map.put("description",descEdit.getText().toString());
                }
                map.put("title",titleEdit.getText().toString());
                map.put("event_time",dateText.getText().toString());
                // The checkbox is sent as 1 for checked and 0 for unchecked.
                map.put("is_done", titleCheck.isChecked() ? 1 : 0);

                // collectSubTasks is called twice. When it returns null, no request is sent and
                // the screen stays open with no message.
                if (subtaskAdapter.collectSubTasks() != null){
                    map.put("subtasks",subtaskAdapter.collectSubTasks());
                    // The outcome arrives in onUpdateSuccess or onUpdateError.
                    TodoService.getInstance().updateTodo(todo.getId(), map, this);
                }
                break;
        }
    }
}
