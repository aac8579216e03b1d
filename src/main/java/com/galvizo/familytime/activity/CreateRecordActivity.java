/*
 * Shows thirteen record-type entries and opens RecordActivity for the one tapped. Each click case
 * passes a fixed index into recordTypes, and that label goes to RecordActivity as the "title"
 * extra along with the "select" value this screen received. indexOfRecordType maps a label back to
 * its position, so the array order is what links labels, indices and click targets.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CreateRecordActivity extends BaseActivity {

    /**
     * Order matters: onClick passes indices 0 to 12 into this array, so inserting or reordering
     * entries changes which label each button opens.
     */
    public static String[] recordTypes = new String[]{"哺乳记录", "喂母乳记录","配方奶记录","辅食记录","睡眠记录","臭臭记录","换尿布","身高","体重","头围","不舒服症状","体温","药品记录"};
    /**
     * Returns the label's position in recordTypes, or -1 when the label is not one of them, as
     * List.indexOf does when nothing matches; for example 睡眠记录 gives 4.
     */
    public static int indexOfRecordType(String recordType) {
        return getRecordTypeList().indexOf(recordType);
    }

    private TextView nurseText;
    private TextView breastMilkText;
    private TextView formulaMilkText;
    private TextView solidFoodText;
    private TextView sleepText;
    private TextView shitText;
    private TextView diaperText;
    private TextView heightText;
    private TextView weightText;
    private TextView headText;
    private TextView sickText;
    private TextView temperatureText;
    private TextView medicineText;

    /**
     * Read from the launching intent's "select" extra and forwarded unchanged to every
     * RecordActivity; it stays null when the extra is absent.
     */
    private String selectedType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_record;
    }

    /**
     * id must be 0 to 12; a larger value throws ArrayIndexOutOfBoundsException.
     */
    private void openRecordActivity(int id){
        Intent intent = new Intent(CreateRecordActivity.this, RecordActivity.class);
        intent.putExtra("title", recordTypes[id]);
        intent.putExtra("select", selectedType);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setTitle(R.string.create_a_record);
        setBackVisible(true);

        // A null intent leaves selectedType null, and RecordActivity then receives a null "select"
        // extra.
        Intent intent = getIntent();
        if (intent != null) {
            selectedType = intent.getStringExtra("select");
        }

        nurseText = (TextView) findViewById(R.id.create_nurse);
        nurseText.setOnClickListener(this);
        breastMilkText = (TextView) findViewById(R.id.create_breast_milk);
        breastMilkText.setOnClickListener(this);
        formulaMilkText = (TextView) findViewById(R.id.create_formula_milk);
        formulaMilkText.setOnClickListener(this);
        solidFoodText = (TextView) findViewById(R.id.create_solid_food);
        solidFoodText.setOnClickListener(this);
        sleepText = (TextView) findViewById(R.id.create_sleep_record);
        sleepText.setOnClickListener(this);
        shitText = (TextView) findViewById(R.id.create_shit);
        shitText.setOnClickListener(this);
        diaperText = (TextView) findViewById(R.id.create_diaper);
        diaperText.setOnClickListener(this);
        heightText = (TextView) findViewById(R.id.create_height);
        heightText.setOnClickListener(this);
        weightText = (TextView) findViewById(R.id.create_weight);
        weightText.setOnClickListener(this);
        headText = (TextView) findViewById(R.id.create_head);
        headText.setOnClickListener(this);
        sickText = (TextView) findViewById(R.id.create_sick);
        sickText.setOnClickListener(this);
        temperatureText = (TextView) findViewById(R.id.create_temperature);
        temperatureText.setOnClickListener(this);
        medicineText = (TextView) findViewById(R.id.create_medicine);
        medicineText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each view id maps to the index of its label in recordTypes; a click on any other view
        // only runs the base handler.
        switch (v.getId()){
            case R.id.create_nurse:
                openRecordActivity(0);
                break;
            case R.id.create_breast_milk:
                openRecordActivity(1);
                break;
            case R.id.create_formula_milk:
                openRecordActivity(2);
                break;
            case R.id.create_solid_food:
                openRecordActivity(3);
                break;
            case R.id.create_sleep_record:
                openRecordActivity(4);
                break;
            case R.id.create_shit:
                openRecordActivity(5);
                break;
            case R.id.create_diaper:
                openRecordActivity(6);
                break;
            case R.id.create_height:
                openRecordActivity(7);
                break;
            case R.id.create_weight:
                openRecordActivity(8);
                break;
            case R.id.create_head:
                openRecordActivity(9);
                break;
            case R.id.create_sick:
                openRecordActivity(10);
                break;
            case R.id.create_temperature:
                openRecordActivity(11);
                break;
            case R.id.create_medicine:
                openRecordActivity(12);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new list on each call, so every indexOfRecordType lookup copies all thirteen labels
     * and then scans them in order.
     */
    private static List<String> getRecordTypeList() {
        List<String> result = new ArrayList<>();
        for (int i=0;i<recordTypes.length;i++){
            result.add(recordTypes[i]);
        }
        return result;
    }

}
