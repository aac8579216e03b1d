/*
 * Builds the form for one kind of baby-care record and submits it, either as a new record or as an
 * edit of an existing timeline entry. initViews reads the intent to get a type number and inflates
 * that type's layout. It then wires the shared fields (date row, number or text input, unit label,
 * description, role buttons) and, when editing, fills them from the passed TimeLineModel. The save
 * listener reads the same fields back, branching on the same type number, and validates them. It
 * then builds one parameter map and hands it to EventService, with this activity as the
 * ActionCallback that receives the result. In the sleep case setupDateTime must run before the
 * edit branch that overwrites dateText, and setupRoleButtons reads timeLine's roles when editing.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.SickAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.GridSpacingItemDecoration;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.ActionCallback;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.Dosage;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.RegionNumberEditText;
import com.galvizo.familytime.widget.datepickerdialog.DatePickerDialog;
import com.galvizo.familytime.widget.datepickerdialog.DatePickerDialog.DateSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements ActionCallback so the event service reports the outcome of an add or update straight
 * back to this screen through onSuccess and onFailure.
 */
public class RecordActivity extends BaseActivity implements ActionCallback {

	private ScrollView scrollView;
	private View contentView;
	private Button motherButton;
	private Button fatherButton;
	private Button saveButton;
	private TextView dateText;
	private RegionNumberEditText inputText;
	private TextView timeLabel;
	private TextView unitText;
	private EditText descText;
	/**
	 * Record type number, 1 to 13. It picks both the layout in initViews and the validation branch
	 * in the save listener. It stays -1 when the intent carries neither a title nor a record,
	 * which matches no case.
	 */
	private int recordTid = -1;
	private RelativeLayout addMedicineLayout;
	private LinearLayout medicineContainer;
	private EditText medicineInput;
	private EditText dosageInput;
	/**
	 * True only when a TimeLineModel arrived in the intent. It switches every form between filling
	 * from timeLine and defaulting to the selected or current date, and makes the save call
	 * updateEvent instead of addEvent.
	 */
	private boolean isEdit = false;
	private String title;
	private TimeLineModel timeLine;
	/**
	 * Date string from the "select" extra for new records, and null in edit mode. setupDateTime
	 * and the sleep end-time row compare it with today to choose an initial timestamp.
	 */
	private String selectedDate;
	private FrameLayout sleepOverContainer;
	private TextView sleepOverTitle;
	private TextView sleepOverDate;
	private StaggeredGridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private TextView sleepingText;
	private TextView sleepOverText;
	private SickAdapter sickAdapter;
	private EditText solidFoodInput;
	private EditText newMedicineInput;
	private EditText newDosageInput;
	/**
	 * Parallel lists of medicine-name and dosage fields: index i of one pairs with index i of the
	 * other. The save branch walks both together to build the dosage JSON, so rows must always be
	 * appended to both at once.
	 */
	private List<EditText> medicineInputs = new ArrayList<EditText>();
	private List<EditText> dosageInputs = new ArrayList<EditText>();
	/**
	 * Filled by getSymptomList from symptomNames. An index into it is the position the symptom
	 * grid, SickAdapter.selectedMap and toggleSelection all use.
	 */
	private List<String> symptomList;
	/**
	 * The order of this array fixes each symptom's grid position, and through symptomList the keys
	 * the text watcher puts into SickAdapter.selectedMap.
	 */
	private String[] symptomNames = new String[] { "发热", "吐奶", "打喷嚏", "鼻塞", "咳嗽",
			"咳痰", "鼻涕", "腹胀", "腹泻", "腹痛", "便秘", "疹子", "痱子", "口腔溃疡", "口臭", "打嗝",
			"打鼾", "奶癣", "呕吐", "流鼻血", "红屁股", "便血", "摔伤", "外伤", "疝气", "惊厥", "黄疸" };

	@Override
	protected void initViews() {
		setHeaderVisible(true);
		setBackVisible(true);

		// A "title" extra means a new record of that named type. Otherwise a serialized
		// TimeLineModel under "record_item_data" means editing it. Without either, recordTid keeps
		// -1.
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			if (title != null) {
				setTitle(title);
				// The looked-up index plus one is used as the tid that the switch below matches
				// against cases 1 to 13. For example a returned 4 selects case 5, the sleep form.
				recordTid = CreateRecordActivity.indexOfRecordType(title) + 1;
				selectedDate = intent.getStringExtra("select");

				LogUtils.log("false");
			} else {
				timeLine = (TimeLineModel) intent
						.getSerializableExtra("record_item_data");
				if (timeLine != null) {
					recordTid = timeLine.getTid();
					isEdit = true;
				}
			}
		}

		scrollView = (ScrollView) findViewById(R.id.record_scroll_view);
		// Each case inflates its own layout and calls setupDateTime right after. It calls
		// setupRoleButtons and setupSaveButton last, so those helpers find their views in the
		// inflated contentView and the edit pre-fill runs in between.
		switch (recordTid) {
		/***
		 * 护理记录
		 */
		case 1:
			contentView = View.inflate(this, R.layout.nurse, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("记录时长");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			// The pair given to setRange differs per type: 100 and 0 for minutes here, 1000 and 0
			// for amounts and sizes, 42 and 35 for temperature. Each numeric case calls init()
			// after setting it.
			inputText.setRange(100, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("分钟");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，详细描述宝宝是否吐奶，拍嗝等信息；或详情记录操作步骤哦");
			descText.setSelection(descText.getText().length());

			// Duration is not stored as such; it is rebuilt as end minus start in milliseconds and
			// shown in minutes with one decimal. For example a 90,000 ms gap gives 90000/60/1000 =
			// 1.5, shown as "1.5". The "#.0" pattern drops a leading zero, so a 30,000 ms gap
			// shows ".5".
			if (isEdit) {
				long time = DateUtils.parseDateTime(timeLine.getData_info()
						.getEnd_time())
						- DateUtils.parseDateTime(timeLine.getData_info()
								.getStart_time());
				LogUtils.log("end:" + timeLine.getData_info().getEnd_time()
						+ "start:" + timeLine.getData_info().getStart_time());
				LogUtils.log(new DecimalFormat("#.0").format(time / 60.0
						/ 1000.0));
				inputText.setText(new DecimalFormat("#.0").format(time / 60.0
						/ 1000.0));
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 母乳
		 */
		case 2:
			contentView = View.inflate(this, R.layout.breast_milk, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("哺乳量");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(1000, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("ml(毫升)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，详细描述宝宝是否吐奶，拍嗝等信息；或详情记录操作步骤哦");
			descText.setSelection(descText.getText().length());

			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				inputText
						.setSelection(timeLine.getData_info().getAmount()
								.length());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 奶粉
		 */
		case 3:
			contentView = View.inflate(this, R.layout.formula_milk, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("哺乳量");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(1000, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("ml(毫升)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，详细描述宝宝是否吐奶，拍嗝等信息；或详情记录操作步骤哦");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				inputText
						.setSelection(timeLine.getData_info().getAmount()
								.length());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 辅食
		 */
		case 4:
			contentView = View.inflate(this, R.layout.solid_food, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("辅食名称");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			// For this type the numeric field is hidden and a separate plain-text field, capped at
			// 30 characters, takes its place. The save branch reads solidFoodInput, not inputText,
			// for this type.
			inputText.setVisibility(View.GONE);
			solidFoodInput = (EditText) contentView.findViewById(R.id.fushi);
			solidFoodInput.setVisibility(View.VISIBLE);
			solidFoodInput.setFilters(new InputFilter[] { new LengthFilter(30) });
			solidFoodInput.setInputType(InputType.TYPE_CLASS_TEXT);
			solidFoodInput.setHint("建议包含食材名称，更容易查看哟");

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setVisibility(View.GONE);

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，记下食物名称和食量，以备统计宝宝营养和排查过敏原");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				solidFoodInput.setText(timeLine.getData_info().getName());
				solidFoodInput.setSelection(timeLine.getData_info().getName()
						.length());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 睡眠
		 */
		case 5:
			// The sleep form has no numeric input. Two labels, selected one at a time, choose
			// between still asleep and woken, and the end-time row belongs only to the woken
			// state.
			contentView = View.inflate(this, R.layout.sleep_record, null);
			// 设置睡着时的日期
			setupDateTime(contentView);

			sleepOverContainer = (FrameLayout) contentView
					.findViewById(R.id.sleep_over_fl);

			sleepingText = (TextView) contentView.findViewById(R.id.sleeping);
			// Starts in the asleep state; the save branch adds end_time only while sleepOverText
			// is selected.
			sleepingText.setSelected(true);
			sleepOverText = (TextView) contentView
					.findViewById(R.id.sleep_over);

			sleepOverText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sleepOverText.setSelected(true);
					sleepingText.setSelected(false);

					// An end-time row made by an earlier tap, or by the edited record, is shown
					// again (an earlier "sleeping" tap hid it) and no second row is inflated.
					sleepOverContainer.setVisibility(View.VISIBLE);
					if (sleepOverDate != null) {
						return;
					}

					View subView = View.inflate(RecordActivity.this,
							R.layout.create_record_time, null);
					sleepOverTitle = (TextView) subView
							.findViewById(R.id.record_time_title);
					sleepOverTitle.setText("睡眠结束时间");
					sleepOverDate = (TextView) subView.findViewById(R.id.date);
					// 编辑时直接显示已记录的结束时间
					if (isEdit) {
						String endTime = timeLine.getData_info().getEnd_time();
						sleepOverDate.setText(endTime);
					} else {
						// For a new record, a selected date of today or later makes the end time
						// default to now. An earlier date makes it default to the timestamp
						// DateUtils.parseDate gives for that date.
						if (DateUtils.parseDate(selectedDate) >= DateUtils
								.parseDate(DateUtils.getCurrentDate())) {
							String currentTime = DateUtils
									.formatTimestamp(System.currentTimeMillis());
							sleepOverDate.setText(currentTime);
						} else {
							String date = DateUtils
									.formatTimestamp(DateUtils
											.parseDate(selectedDate));
							sleepOverDate.setText(date);
						}
					}

					sleepOverContainer.addView(subView);
					sleepOverContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker is seeded with the current time, reformatted with dots in
							// place of dashes. The string the user picks replaces the text in the
							// end-time row.
							new DatePickerDialog(
									RecordActivity.this,
									DateUtils
											.formatTimestamp(
													System.currentTimeMillis())
											.replace("-", "."),
									new DateSelectListener() {
										@Override
										public void onDateSelected(String date) {
											sleepOverDate.setText(date);
										}
									});
						}

					});
				}
			});

			sleepingText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sleepingText.setSelected(true);
					sleepOverText.setSelected(false);
					// Hides the end-time row without removing it, so tapping the woken label again
					// shows it with its earlier value.
					if (sleepOverContainer != null
							&& sleepOverContainer.getVisibility() == View.VISIBLE) {
						sleepOverContainer.setVisibility(View.GONE);
					}
				}
			});

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，宝宝睡的怎么样，有没有淘气～");
			descText.setSelection(descText.getText().length());

			// Replaces the event_time that setupDateTime put in the date row with the stored start
			// time, because in this form the date row is the sleep start.
			if (isEdit) {
				dateText.setText(timeLine.getData_info().getStart_time());

				// A stored end time puts the form in the woken state. The end row is built here
				// unless one exists, then shown and filled with the stored end time. Its picker is
				// seeded from that end time rather than from now.
				if (!TextUtils.isEmpty(timeLine.getData_info().getEnd_time())) {
					sleepingText.setSelected(false);
					sleepOverText.setSelected(true);
					if (sleepOverDate == null) {
						View subView = View.inflate(this,
								R.layout.create_record_time, null);
						sleepOverTitle = (TextView) subView
								.findViewById(R.id.record_time_title);
						sleepOverTitle.setText("睡眠结束时间");
						sleepOverDate = (TextView) subView
								.findViewById(R.id.date);
						sleepOverContainer.addView(subView);
					}
					sleepOverContainer.setVisibility(View.VISIBLE);
					sleepOverDate.setText(timeLine.getData_info().getEnd_time());
					sleepOverContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new DatePickerDialog(
									RecordActivity.this,
									DateUtils
											.formatTimestamp(
													DateUtils
															.parseDate(timeLine
																	.getData_info()
																	.getEnd_time()))
											.replace("-", "."),
									new DateSelectListener() {
										@Override
										public void onDateSelected(String date) {
											sleepOverDate.setText(date);
										}
									});
						}
					});
				}

				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 便便
		 */
		case 6:
			// This type collects only the date, the roles and the description; its save branch
			// adds no fields and only records an analytics page.
			contentView = View.inflate(this, R.layout.shit, null);
			setupDateTime(contentView);

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，建议必要时候记下臭臭的形状、颜色、气味等；");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 尿布
		 */
		case 7:
			contentView = View.inflate(this, R.layout.diaper, null);
			setupDateTime(contentView);

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，建议更换尿布产品时候进行记录，以方便对比宝宝对不同宝贝的适应情况；");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 身高
		 */
		case 8:
			contentView = View.inflate(this, R.layout.height, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("身高");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(1000, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("cm（厘米)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 体重
		 */
		case 9:
			contentView = View.inflate(this, R.layout.weight, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("体重");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(1000, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("kg（千克)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 头围
		 */
		case 10:
			contentView = View.inflate(this, R.layout.head, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("头围");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(1000, 0);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("cm（厘米)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;
		/***
		 * 不舒服
		 */
		case 11:
			contentView = View.inflate(this, R.layout.sick, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("症状表现");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			// The same field is reused as free text holding symptom names joined by '#'. Unlike
			// the numeric types it gets no setRange or init call, only a 30-character limit.
			inputText.setInputType(InputType.TYPE_CLASS_TEXT);
			inputText.setHint("输入或选择常见的症状");
			inputText.setFilters(new InputFilter[] { new LengthFilter(30) });

			// Keeps the typed text and the symptom grid in step. count == 0 means text was removed
			// with nothing inserted: the field is cut back to before its last '#', and that last
			// tag is toggled in the adapter. Any other change marks every '#'-separated piece that
			// names a known symptom in SickAdapter.selectedMap.
			inputText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					LogUtils.log(start + "::" + before + "::" + count);
					if (count == 0) {
						// 删除逻辑
						if (s.toString().lastIndexOf("#") != -1) {
							if (s.toString().lastIndexOf("#") == 0) {
								inputText.setText("");
							} else {
								inputText.setText(s.toString().substring(0,
										s.toString().lastIndexOf("#")));
							}
							// The adapter's selected names are also '#'-joined. Their last piece
							// is the tag to toggle, looked up by its index in symptomList; a piece
							// that is not a known symptom is left alone.
							if (symptomList
									.contains(sickAdapter.getSelectedNames()
											.substring(
													sickAdapter
															.getSelectedNames()
															.lastIndexOf("#") + 1))) {
								sickAdapter
										.toggleSelection(symptomList
												.indexOf(sickAdapter
														.getSelectedNames()
														.substring(
																sickAdapter
																		.getSelectedNames()
																		.lastIndexOf(
																				"#") + 1)));
							}
						}
					} else {
						inputText.setSelection(s.length());
						// 添加逻辑
						String[] strArr = s.toString().split("#");
						for (int i = 0; i < strArr.length; i++) {
							if (strArr[i] != null
									&& symptomList.contains(strArr[i])) {
								// Only true entries are ever written here, keyed by symptom index.
								// syncSelection is called only for new records, not in edit mode.
								SickAdapter.selectedMap.put(
										symptomList.indexOf(strArr[i]),
										true);
							}
						}
						if (!isEdit) {
							sickAdapter.syncSelection();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setVisibility(View.GONE);

			recyclerView = (RecyclerView) contentView
					.findViewById(R.id.create_recycler_view);
			// Five columns, the same count that is given to GridSpacingItemDecoration below.
			layoutManager = new StaggeredGridLayoutManager(5,
					StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			// getSymptomList also assigns symptomList, which both the watcher and the click
			// listener read, so it runs before either can fire.
			sickAdapter = new SickAdapter(recyclerView, this,
					getSymptomList(), isEdit);
			recyclerView.setAdapter(sickAdapter);
			recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));
			sickAdapter
					.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, ViewGroup parent,
								int position) {
							// A tap toggles one chip and then rewrites the whole field from the
							// adapter's selected names; that setText also passes through the
							// watcher above.
							if (symptomList != null) {
								sickAdapter.toggleSelection(position);
								inputText
										.setText(sickAdapter.getSelectedNames());
							}
						}
					});
			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，详细描述宝宝当前的具体情况，家庭处理办法；");
			descText.setSelection(descText.getText().length());

			if (isEdit) {
				// Writing the stored behavior string fires the watcher, which marks each known
				// symptom in it in selectedMap.
				inputText.setText(timeLine.getData_info().getBehavior());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;
		/**
		 * 体温
		 */
		case 12:
			contentView = View.inflate(this, R.layout.temperature, null);
			setupDateTime(contentView);

			timeLabel = (TextView) contentView
					.findViewById(R.id.record_time_long);
			timeLabel.setText("体温");

			inputText = (RegionNumberEditText) contentView
					.findViewById(R.id.record_time_input);
			inputText.setRange(42, 35);
			inputText.init();

			unitText = (TextView) contentView.findViewById(R.id.cell);
			unitText.setText("℃（摄氏度)");

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，建议详细描述测量工具，测量位置以及测量时长；通常，不超过38℃称为低热，超过39℃者为高热；");
			descText.setSelection(descText.getText().length());
			if (isEdit) {
				inputText.setText(timeLine.getData_info().getAmount());
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		/***
		 * 用药
		 */
		case 13:
			contentView = View.inflate(this, R.layout.medicine, null);
			setupDateTime(contentView);

			medicineInput = (EditText) contentView
					.findViewById(R.id.medicine_input);
			medicineInput.setInputType(InputType.TYPE_CLASS_TEXT);
			dosageInput = (EditText) contentView
					.findViewById(R.id.medicine_dosage_input);
			dosageInput.setInputType(InputType.TYPE_CLASS_TEXT);
			// The layout's own name and dosage pair becomes index 0 of both lists before any
			// further rows are added.
			medicineInputs.add(medicineInput);
			dosageInputs.add(dosageInput);

			medicineContainer = (LinearLayout) contentView
					.findViewById(R.id.medicine_content);
			addMedicineLayout = (RelativeLayout) contentView
					.findViewById(R.id.medicine_add_rl);
			addMedicineLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows are capped at ten in all, counting the fixed first row; at ten a tap
					// only shows a toast.
					if (medicineInputs.size() < 10) {
						View subView = View.inflate(RecordActivity.this,
								R.layout.create_medicine_time_long, null);
						newMedicineInput = (EditText) subView
								.findViewById(R.id.medicine_input);
						newDosageInput = (EditText) subView
								.findViewById(R.id.medicine_dosage_input);
						medicineContainer.addView(subView);
						medicineInputs.add(newMedicineInput);
						dosageInputs.add(newDosageInput);
					} else {
						CommonUtils.showToast("只能添加十条哦");
					}
				}
			});

			descText = (EditText) contentView
					.findViewById(R.id.record_edit_text_desc);
			descText.setHint("选填，建议详细记录用药情况，例如是否空腹，以及用药顺序等；");
			descText.setSelection(descText.getText().length());

			if (isEdit) {
				// The stored dosage is a JSON array of objects with name and dosage, the shape the
				// save branch writes. Element 0 fills the fixed row. Each later element inflates a
				// new row and appends its two fields to both lists, keeping the indexes paired.
				try {
					JSONArray jsonArray = new JSONArray(timeLine.getData_info()
							.getDosage());
					Type listType = new TypeToken<List<Dosage>>() {
					}.getType();
					List<Dosage> medicineInfoList = new Gson().fromJson(
							jsonArray.toString(), listType);

					medicineInput.setText(medicineInfoList.get(0).getName());
					medicineInput.setSelection(medicineInfoList.get(0)
							.getName().length());
					dosageInput.setText(medicineInfoList.get(0).getDosage());
					dosageInput.setSelection(medicineInfoList.get(0)
							.getDosage().length());

					View subView;
					for (int i = 1; i < medicineInfoList.size(); i++) {
						subView = View.inflate(this,
								R.layout.create_medicine_time_long, null);
						newMedicineInput = (EditText) subView
								.findViewById(R.id.medicine_input);
						newDosageInput = (EditText) subView
								.findViewById(R.id.medicine_dosage_input);
						medicineContainer.addView(subView);
						newMedicineInput.setText(medicineInfoList.get(i)
								.getName());
						newMedicineInput.setSelection(medicineInfoList.get(i)
								.getName().length());
						newDosageInput.setText(medicineInfoList.get(i)
								.getDosage());
						newDosageInput.setSelection(medicineInfoList.get(i)
								.getDosage().length());
						medicineInputs.add(newMedicineInput);
						dosageInputs.add(newDosageInput);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(timeLine.getDescription())) {
					descText.setText(timeLine.getDescription());
				}
			}
			setupRoleButtons(contentView);
			setupSaveButton(contentView);
			break;

		default:
			break;
		}
		scrollView.addView(contentView);
	}

	/**
	 * Builds a fresh list from symptomNames on each call and stores it in symptomList as a side
	 * effect. Its positions equal the array's positions.
	 */
	private List<String> getSymptomList() {
		symptomList = new ArrayList<String>();
		for (int i = 0; i < symptomNames.length; i++) {
			symptomList.add(symptomNames[i]);
		}
		return symptomList;
	}

	/**
	 * The listener performs the whole save. It makes sure a baby id exists, collects the shared
	 * fields, then validates and adds type-specific fields by recordTid, and finally sends. Every
	 * failed check shows a toast and returns before any event call, so no partial record is sent.
	 */
	private void setupSaveButton(View contentView) {
		saveButton = (Button) contentView.findViewById(R.id.common_button);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.clear();
				// The stored user id is a string parsed to an int here; non-numeric text makes
				// Integer.parseInt throw NumberFormatException inside the click.
				params.put("user_id",
						Integer.parseInt(SpUtils.getUserId()));
				// -1 means no baby id is stored locally. The id is then fetched, and fetchBaby
				// stores it, so the save runs again once the callback reports success; nothing is
				// sent before that.
				if (SpUtils.getBabyId() == -1) {
					BabyService.getInstance().fetchBaby(
							new ResponseCallback() {
								public void handleResponse(Response<BabyResponse> response) {
									if (response.isSuccessful()) {
										saveButton.performClick();
									} else {
										onFailure();
									}
								}

								@Override
								public void onNext(Object o) {
									handleResponse((Response<BabyResponse>) o);
								}
							});
					return;
				} else {
					params.put("baby_id", SpUtils.getBabyId());
				}

				List<String> roleList = new ArrayList<String>();

				// The date row shows its parts separated by dots, and the server receives them
				// separated by dashes.
				if (dateText != null) {
					params.put("event_time",
							dateText.getText().toString().replace(".", "-"));
				}

				if (descText == null || descText.getText() == null) {
					CommonUtils.showToast("详情描述不能为空");
					return;
				}

				params.put("description", descText.getText().toString());

				// At least one of mother and father must be selected. Both may be, which sends a
				// two-element roles list.
				if (motherButton != null && fatherButton != null) {
					if (motherButton.isSelected()) {
						roleList.add("mother");
					}

					if (fatherButton.isSelected()) {
						roleList.add("father");
					}

					if (!motherButton.isSelected()
							&& !fatherButton.isSelected()) {
						CommonUtils.showToast("请选择与宝贝的关系");
						return;
					}

					params.put("roles", roleList);
				}

				// The fields every type shares end with tid; the switch below adds only what the
				// current type carries.
				params.put("tid", recordTid);

				switch (recordTid) {
				/***
				 * 护理
				 */
				case 1:
					AnalyticsHelper.trackPage(RecordActivity.this, "nurse");
					// The minutes entered become an interval. start_time is the date row, and
					// end_time is that time moved forward by the minutes through
					// DateUtils.formatWithMinuteOffset, e.g. 1.5. A lone "." is rejected first
					// because Float.parseFloat throws on it.
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						if (inputText.getText().toString().equals(".")) {
							CommonUtils.showToast("请输入有效数字");
							return;
						}

						float time = Float.parseFloat(inputText.getText()
								.toString());

						params.put(
								"start_time",
								dateText.getText().toString()
										.replace(".", "-"));
						params.put("end_time", DateUtils.formatWithMinuteOffset(
								dateText.getText().toString().replace(".", "-"),
								time));
					} else {
						CommonUtils.showToast("请填写哺乳时长");
						return;
					}
					break;

				/***
				 * 母乳
				 */
				case 2:
					// The amount goes into the map as a Float, so text "120" is stored as 120.0f.
					AnalyticsHelper
							.trackPage(RecordActivity.this, "Bottle_feeding");
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("amount",
								Float.parseFloat(inputText.getText().toString()));
					} else {
						CommonUtils.showToast("请填写哺乳量");
						return;
					}
					break;

				/***
				 * 奶粉
				 */
				case 3:
					AnalyticsHelper
							.trackPage(RecordActivity.this, "formula_milk");
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("amount",
								Float.parseFloat(inputText.getText().toString()));
					} else {
						CommonUtils.showToast("请填写哺乳量");
						return;
					}
					break;

				/***
				 * 辅食
				 */
				case 4:
					AnalyticsHelper.trackPage(RecordActivity.this, "solid_food");
					if (solidFoodInput != null
							&& !TextUtils.isEmpty(solidFoodInput.getText())) {
						params.put("name", solidFoodInput.getText().toString());
					} else {
						CommonUtils.showToast("请填写辅食名称");
						return;
					}
					break;

				/***
				 * 睡眠
				 */
				case 5:
					// sleepingText is set for every sleep form, so start_time is always sent.
					// end_time is added only in the woken state, taken from the end row with dots
					// changed to dashes.
					if (sleepingText != null) {
						AnalyticsHelper.trackPage(RecordActivity.this, "sleeping");
						params.put("start_time",
								dateText.getText().toString().replace(".", "-"));
					}

					if (sleepOverText != null && sleepOverText.isSelected()) {
						AnalyticsHelper.trackPage(RecordActivity.this, "wake");
						params.put("end_time",
								sleepOverDate.getText().toString().replace(".", "-"));
					}
					break;

				/***
				 * 便便
				 */
				case 6:
					AnalyticsHelper.trackPage(RecordActivity.this, "chouchou");
					break;

				/***
				 * 尿布
				 */
				case 7:
					AnalyticsHelper.trackPage(RecordActivity.this, "diaper");
					break;

				/***
				 * 身高
				 */
				case 8:
					AnalyticsHelper.trackPage(RecordActivity.this, "height");
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("amount",
								Float.parseFloat(inputText.getText().toString()));
					} else {
						CommonUtils.showToast("请填写宝贝身高");
						return;
					}
					break;

				/***
				 * 体重
				 */
				case 9:
					AnalyticsHelper.trackPage(RecordActivity.this, "weight");
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("amount",
								Float.parseFloat(inputText.getText().toString()));
					} else {
						CommonUtils.showToast("请填写宝贝体重");
						return;
					}
					break;

				/***
				 * 头围
				 */
				case 10:
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					AnalyticsHelper.trackPage(RecordActivity.this, "head");
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("amount",
								Float.parseFloat(inputText.getText().toString()));
					} else {
						CommonUtils.showToast("请填写宝贝头围");
						return;
					}
					break;

				/***
				 * 不舒服
				 */
				case 11:
					AnalyticsHelper.trackPage(RecordActivity.this, "uncomfortable");
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						params.put("behavior", inputText.getText().toString());
					} else {
						CommonUtils.showToast("请选择不舒服症状");
						return;
					}
					break;
				/***
				 * 体温
				 */
				case 12:
					if (inputText.getText().toString().equals(".")) {
						CommonUtils.showToast("请输入有效数字");
						return;
					}
					AnalyticsHelper.trackPage(RecordActivity.this, "temperature");
					if (inputText != null
							&& !TextUtils.isEmpty(inputText.getText())) {
						// Rounds to one decimal by formatting and parsing again. For example 36.87
						// is formatted as "36.9" and sent as 36.9f, while a value already in the
						// 35 to 42 form passes through unchanged.
						DecimalFormat df = new DecimalFormat("#.0");
						params.put("amount",
								Float.parseFloat(df.format(Float.parseFloat(inputText
										.getText().toString()))));
					} else {
						CommonUtils.showToast("请填写宝贝体温");
						return;
					}
					break;

				/***
				 * 用药
				 */
				case 13:
					AnalyticsHelper.trackPage(RecordActivity.this, "medicine");
					String medicineStr;
					String dosageStr;
					JSONArray jsonArray = new JSONArray();
					// Each row must have both fields non-blank after trimming, and one incomplete
					// row aborts the whole save. Complete rows are written in list order as
					// {"name","dosage"} objects, and the array is sent as one string.
					for (int i = 0; i < medicineInputs.size(); i++) {
						 if(TextUtils.isEmpty(medicineInputs.get(i).getText().toString().trim()) || 
								 TextUtils.isEmpty(dosageInputs.get(i).getText().toString().trim())){
							 CommonUtils.showToast("请完善药品内容");
							 return;
						 }
						try {
							JSONObject jsonObject = new JSONObject();
							medicineStr = medicineInputs.get(i).getText()
									.toString().trim();
							dosageStr = dosageInputs.get(i).getText()
									.toString().trim();
							jsonObject.put("name", medicineStr);
							jsonObject.put("dosage", dosageStr);
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					params.put("dosage", jsonArray.toString());
					break;
				}
				// Edit mode updates the existing event by its id, and otherwise a new event is
				// added. Either way the result comes back through onSuccess or onFailure.
				if (isEdit) {
					EventService.getInstance().updateEvent(timeLine.getId(),
							params, RecordActivity.this);
				} else {
					EventService.getInstance().addEvent(params,
							RecordActivity.this);
				}
			}
		});
	}

	/**
	 * Each role button toggles only its own selected state, and the save listener turns those
	 * states into the roles list. In edit mode stored "father" and "mother" entries preselect
	 * their buttons, and any other string is ignored.
	 */
	private void setupRoleButtons(View contentView) {
		motherButton = (Button) contentView.findViewById(R.id.mother);
		motherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motherButton.isSelected()) {
					motherButton.setSelected(false);
				} else {
					motherButton.setSelected(true);
				}
			}
		});

		fatherButton = (Button) contentView.findViewById(R.id.father);
		fatherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fatherButton.isSelected()) {
					fatherButton.setSelected(false);
				} else {
					fatherButton.setSelected(true);
				}
			}
		});

		if (isEdit) {
			for (int i = 0; i < timeLine.getRoles().size(); i++) {
				if (timeLine.getRoles().get(i).equals("father")) {
					fatherButton.setSelected(true);
				}
				if (timeLine.getRoles().get(i).equals("mother")) {
					motherButton.setSelected(true);
				}
			}
		}
	}

	/**
	 * Fills the start date row and wires its picker. A new record starts at now when no date was
	 * passed or the passed date is today or later, and at the passed date otherwise. An edit shows
	 * the stored event_time.
	 */
	private void setupDateTime(View contentView) {
		dateText = (TextView) contentView.findViewById(R.id.date);

		String initialDate;
		if (selectedDate == null) {
			initialDate = DateUtils.formatTimestamp(System.currentTimeMillis());
		} else {
			if (DateUtils.parseDate(selectedDate) >= DateUtils
					.parseDate(DateUtils.getCurrentDate())) {
				initialDate = DateUtils
						.formatTimestamp(System.currentTimeMillis());
			} else {
				initialDate = DateUtils.formatTimestamp(DateUtils
						.parseDate(selectedDate));
			}
		}

		if (isEdit) {
			dateText.setText(timeLine.getEvent_time());
		} else {
			dateText.setText(initialDate);
		}

		RelativeLayout recordTimeRl = (RelativeLayout) contentView
				.findViewById(R.id.record_time_rl);
		recordTimeRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the picker is seeded from the text currently in the row, so a date
				// changed earlier in this session is kept. A new record seeds from now or the
				// passed date.
				if (isEdit) {
					new DatePickerDialog(RecordActivity.this, DateUtils
							.formatTimestamp(
									DateUtils.parseDate(dateText.getText()
											.toString())),
							new DateSelectListener() {
								@Override
								public void onDateSelected(String date) {
									dateText.setText(date);
								}
							});
				} else {
					if (selectedDate == null) {
						new DatePickerDialog(RecordActivity.this,
								DateUtils.formatTimestamp(System
										.currentTimeMillis()),
								new DateSelectListener() {
									@Override
									public void onDateSelected(String date) {
										dateText.setText(date);
									}
								});
					} else {
						new DatePickerDialog(RecordActivity.this,
								DateUtils
										.formatTimestamp(DateUtils
												.parseDate(selectedDate)),
								new DateSelectListener() {
									@Override
									public void onDateSelected(String date) {
										dateText.setText(date);
									}
								});
					}
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_record;
	}

	/**
	 * Shows the same message after an add or an update, then closes the screen.
	 */
	@Override
	public void onSuccess() {
		CommonUtils.showToast("创建成功");
		finish();
	}

	/**
	 * Leaves the form open with its input so the save can be retried. It also runs when fetching
	 * the baby id fails.
	 */
	@Override
	public void onFailure() {
		CommonUtils.showToast("创建失败");
	}
}
