/*
 * Opens the screen and checks the labels of its radar chart and the values drawn by its pie chart,
 * reading both through the chart helpers of the Me screen test.
 */
package com.galvizo.familytime.activity;

import com.galvizo.familytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.galvizo.familytime.activity.MyInfoActivityTest.pie;
import static com.galvizo.familytime.activity.MyInfoActivityTest.radar;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsItsRadarAndPie() {
        // The setup call takes the activity through create, start and resume, so both charts are
        // laid out.
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Six radar labels, one per axis.
        assertEquals(Arrays.asList("标题1", "标题2", "标题3", "标题4", "标题5", "标题6"), radar(screen, R.id.radarView));
        // seven shares of 120; only the first six have a colour
        assertEquals(Arrays.asList(30.5f, 30.5f, 60.5f, 120.5f, 30.5f, 30.5f), pie(screen, R.id.pie));
    }
}
