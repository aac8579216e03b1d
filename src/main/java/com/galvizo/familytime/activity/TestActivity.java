/*
 * Fills a radar chart and a pie chart with fixed sample data, with the header hidden.
 */
package com.galvizo.familytime.activity;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.widget.pieview.PercentPieView;
import com.galvizo.familytime.widget.radar.RadarEntry;
import com.galvizo.familytime.widget.radar.RadarView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setHeaderVisible(false);
        RadarView radarView = (RadarView) findViewById(R.id.radarView);
        List<RadarEntry> radarEntries = new ArrayList<>();
        // Builds six entries titled 标题1 to 标题6 with values 11 × i, which gives 11, 22, up to 66.
        for (int i = 1; i < 7; i++) {
            RadarEntry radarEntry = new RadarEntry("标题" + i, 11 * i);
            radarEntries.add(radarEntry);
        }
        radarView.setDataList(radarEntries);

        // The seven values sum to 120 and line up by index with the seven labels in desc.
        int[] data = {10, 10, 20, 40, 10, 10, 20};
        //数据的标注线
        String[] desc = new String[]{"猫", "狗", "奶牛", "羊驼", "大象", "狮子", "老虎"};
        PercentPieView percentPieView = (PercentPieView) findViewById(R.id.pie);
        percentPieView.setData(data, desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }
}
