/*
 * Collects a baby profile (birthday, gender, the user's relation to the baby and a nickname) and
 * creates it, or updates the existing one when started with the "type" extra "edit". Birthday
 * comes from a date picker, gender and relation from a two-option PickerDialog, and the nickname
 * from a text field. Confirm checks each field against its placeholder text, then sends an add or
 * update request whose result goes to babyCallback. In edit mode onResume fetches the stored
 * profile to fill the fields and keep its id for the update.
 */
package com.galvizo.familytime.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.keyboard.KeyboardVisibilityObserver;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.datepickerdialog.CustomDatePicker;
import com.galvizo.familytime.widget.datepickerdialog.PickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

public class CreateBabyActivity extends BaseActivity {

    private PickerDialog pickerDialog;
    private TextView birthText;
    private TextView genderText;
    private TextView relationText;
    private EditText nicknameEdit;

    private Button confirmButton;
    private CustomDatePicker datePicker;

    /**
     * Set from the "edit" extra in initViews. It switches analytics event names, blocks changing
     * the relation, and makes confirm update instead of add.
     */
    private boolean isEditMode = false;
    /**
     * Filled only by the edit-mode fetch in onResume; confirm in edit mode reads its id, so that
     * fetch must have succeeded first.
     */
    private BabyResponse baby;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_baby;
    }

    /**
     * Dates use yyyy-MM-dd, and the picker range runs from 2000-01-01 to today's date at setup
     * time. A chosen date is logged under the profile or the create event and written into the
     * birthday text, which confirm later sends as is.
     */
    private void initDatePicker(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = format.format(new Date());

        datePicker = new CustomDatePicker(this, new CustomDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                if (isEditMode) {
                    AnalyticsHelper.setBabyProfileBirthday(CreateBabyActivity.this, date);
                } else {
                    AnalyticsHelper.setBabyBirthday(CreateBabyActivity.this, date);
                }
                birthText.setText(date);
            }
        }, "2000-01-01", now);
        datePicker.setCanShowAnim(false);
        datePicker.setScrollLoop(false);
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setTitle(R.string.create_baby);
        setBackVisible(true);

        // Any intent without the exact "edit" value leaves the screen in create mode.
        if (getIntent() != null && getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("edit")){
            isEditMode = true;
        }

        birthText = (TextView) findViewById(R.id.baby_choose_birth);
        birthText.setOnClickListener(this);
        genderText = (TextView) findViewById(R.id.baby_choose_gender);
        genderText.setOnClickListener(this);
        relationText = (TextView) findViewById(R.id.baby_choose_relation);
        relationText.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.baby_choose_nickname);

        confirmButton = (Button) findViewById(R.id.baby_confirm);
        confirmButton.setOnClickListener(this);

        initDatePicker();

        // Each time the keyboard hides, a nickname page event is logged, named by mode; showing
        // the keyboard does nothing.
        KeyboardVisibilityObserver keyboardObserver = new KeyboardVisibilityObserver(findViewById(R.id.create_baby_root));
        keyboardObserver.addListener(new KeyboardVisibilityObserver.Listener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {

            }

            @Override
            public void onKeyboardHidden() {
                if (isEditMode) {
                    AnalyticsHelper.trackPage(CreateBabyActivity.this, "baby_profile_nickname");
                } else {
                    AnalyticsHelper.trackPage(CreateBabyActivity.this, "baby_nickname");
                }
            }
        });

    }

    /**
     * pickerType 1 means relation and any other value means gender. Position 0 picks the first
     * option (爸爸 or 男) and any other position picks the second (妈妈 or 女). Analytics get
     * "father"/"mother" or "m"/"f", but the text views keep the Chinese labels, and those labels
     * are what confirm sends.
     */
    public void showPickerDialog(final int pickerType){
        pickerDialog = new PickerDialog(this, pickerType);
        pickerDialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The dialog is dismissed before the chosen label is applied.
                pickerDialog.dismiss();
                if (position == 0){
                    if (pickerType == 1){
                        relationText.setText("爸爸");
                        AnalyticsHelper.setBabyRole(CreateBabyActivity.this, "father");
                    } else {
                        genderText.setText("男");

                        if (isEditMode) {
                            AnalyticsHelper.setBabyProfileGender(CreateBabyActivity.this, "m");
                        } else {
                            AnalyticsHelper.setBabyGender(CreateBabyActivity.this, "m");
                        }
                    }
                } else {
                    if (pickerType == 1){
                        relationText.setText("妈妈");
                        AnalyticsHelper.setBabyRole(CreateBabyActivity.this, "mother");
                    } else {
                        genderText.setText("女");

                        if (isEditMode) {
                            AnalyticsHelper.setBabyProfileGender(CreateBabyActivity.this, "f");
                        } else {
                            AnalyticsHelper.setBabyGender(CreateBabyActivity.this, "f");
                        }
                    }
                }
            }
        });
        pickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.baby_choose_birth:
                // The picker opens on today while the placeholder is still shown, and otherwise on
                // the date already chosen.
                if (birthText.getText().toString().equals("选择日期")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String now = format.format(new Date());
                    datePicker.show(now);
                } else {
                    datePicker.show(birthText.getText().toString());
                }
                break;
            case R.id.baby_choose_gender:
                showPickerDialog(0);
                break;
            case R.id.baby_choose_relation:
                // Relation cannot be changed in edit mode; only a toast is shown.
                if(isEditMode){
                    CommonUtils.showToast("角色不能修改");
                } else {
                    showPickerDialog(1);
                }
                break;
            case R.id.baby_confirm:
                // Each check compares a field with its placeholder string, so these checks only
                // work if the texts start as exactly these strings. The first unset field shows a
                // toast and stops the confirm. A nickname of only spaces counts as empty, yet the
                // nickname is sent with its spaces kept.
                if (birthText.getText().toString().equals("选择日期")){
                    CommonUtils.showToast("请选择出生日期");
                    break;
                }
                if (genderText.getText().toString().equals("选择性别")){
                    CommonUtils.showToast("请选择性别");
                    break;
                }
                if(relationText.getText().equals("选择与宝贝的关系")){
                    CommonUtils.showToast("请选择与宝贝的关系");
                    break;
                }
                if (TextUtils.isEmpty(nicknameEdit.getText().toString().replace(" ", ""))) {
                    CommonUtils.showToast("请填写宝宝昵称");
                    break;
                }

                // Edit mode sends the fetched profile id as a string. Both calls send the
                // displayed labels for relation and gender and report to babyCallback.
                if (isEditMode){
                    AnalyticsHelper.trackPage(this, "baby_profile_confirm");
                    BabyService.getInstance().updateBaby("" + baby.getId(), nicknameEdit.getText().toString(), relationText.getText().toString(), birthText.getText().toString(), genderText.getText().toString(), babyCallback);
                } else {
                    AnalyticsHelper.trackPage(this, "baby_confirm");
                    BabyService.getInstance().addBaby(nicknameEdit.getText().toString(), relationText.getText().toString(), birthText.getText().toString(), genderText.getText().toString(), babyCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On success the first_join flag is checked: the first successful save sets it and opens
     * HomeActivity, and later saves only close this screen.
     */
    ResponseCallback<Response<BabyResponse>> babyCallback = new ResponseCallback<Response<BabyResponse>>() {
        @Override
        public void onNext(Response<BabyResponse> response) {
            if (response.isSuccessful()) {
                if(!SpUtils.getBoolean(CreateBabyActivity.this, "first_join", "first_join_key")){
                    SpUtils.putBoolean(CreateBabyActivity.this, "first_join", "first_join_key", true);
                    navigate(getCurrent(), HomeActivity.class);
                }
                finish();
            } else {
                // A 409 response triggers a fetch of the existing profile. If that fetch succeeds,
                // it gets the same first_join handling and finish as a success; if it fails, it
                // shows a toast. showError still runs for every failure, 409 included.
                if (response.code()==409) {
                    BabyService.getInstance().fetchBaby(new ResponseCallback<Response<BabyResponse>>() {
                        @Override
                        public void onNext(Response<BabyResponse> response) {
                            if (response.isSuccessful()) {
                                if(!SpUtils.getBoolean(CreateBabyActivity.this, "first_join", "first_join_key")){
                                    SpUtils.putBoolean(CreateBabyActivity.this, "first_join", "first_join_key", true);
                                    navigate(getCurrent(), HomeActivity.class);
                                }
                                finish();
                            }else{
                                CommonUtils.showToast("宝宝信息出错");
                            }
                        }
                    });

                }
                showError(response);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so in edit mode the fields are reloaded from the server each time
        // the screen returns to the front. A gender other than "f" shows 男, and a role other than
        // "mother" shows 爸爸.
        if (isEditMode) {
            BabyService.getInstance().fetchBaby(new ResponseCallback<Response<BabyResponse>>() {
                @Override
                public void onNext(Response<BabyResponse> response) {
                    if (response.isSuccessful()) {
                        baby = response.body();
                        birthText.setText(response.body().getBirthday());
                        genderText.setText(response.body().getGender().equals("f") ? "女" : "男");
                        relationText.setText(response.body().getRole().equals("mother") ? "妈妈" : "爸爸");
                        nicknameEdit.setText(response.body().getName());
                    }
                }
            });
        }
    }

}
