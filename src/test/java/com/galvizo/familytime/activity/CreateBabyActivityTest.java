package com.galvizo.familytime.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStub;

import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.dialogView;
import static com.galvizo.familytime.StubbedApp.home;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.viewWithText;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateBabyActivityTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps confirm and returns the toast it gave. */
    private static String confirm(Activity screen) {
        screen.findViewById(R.id.baby_confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a picker from the field and taps the item. */
    private static void pick(Activity screen, int field, String item) {
        screen.findViewById(field).performClick();
        viewWithText(dialogView(), item).performClick();
    }

    @Test
    public void eachEmptyFieldIsRefusedThenTheBabyIsSavedAndHomeOpens() throws Exception {
        ApiStub stub = apiStub();
        signIn(stub, "13600000001", false);
        Activity create = nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(CreateBabyActivity.class, create.getClass());

        assertEquals("请选择出生日期", confirm(create));
        pick(create, R.id.baby_choose_birth, "确定");
        assertEquals(DateUtils.getCurrentDate(), text(create, R.id.baby_choose_birth));
        assertEquals("请选择性别", confirm(create));
        pick(create, R.id.baby_choose_gender, "男");
        assertEquals("请选择与宝贝的关系", confirm(create));
        pick(create, R.id.baby_choose_relation, "爸爸");
        ((EditText) create.findViewById(R.id.baby_choose_nickname)).setText("  ");
        assertEquals("请填写宝宝昵称", confirm(create));
        ((EditText) create.findViewById(R.id.baby_choose_nickname)).setText("大宝");
        create.findViewById(R.id.baby_confirm).performClick();

        assertEquals(HomeActivity.class, nextScreen(create).getClass());
        assertTrue(create.isFinishing());
        BabyResponse baby = BabyDao.getBaby(SpUtils.getBabyId());
        assertEquals("大宝", baby.getName());
        assertEquals("m", baby.getGender());
        assertEquals("father", baby.getRole());
        assertEquals(DateUtils.getCurrentDate(), baby.getBirthday());
    }

    @Test
    public void editModeLoadsTheBabyKeepsTheRelationAndSavesTheChanges() throws Exception {
        HomeActivity home = home(apiStub(), "13600000002");
        home.findViewById(R.id.drawer_baby_rl).performClick();
        Activity edit = nextScreen(home);
        assertEquals(CreateBabyActivity.class, edit.getClass());

        waitUntil(() -> text(edit, R.id.baby_choose_birth).equals("2026-10-01"));
        assertEquals("女", text(edit, R.id.baby_choose_gender));
        assertEquals("妈妈", text(edit, R.id.baby_choose_relation));
        assertEquals("小米", text(edit, R.id.baby_choose_nickname));
        edit.findViewById(R.id.baby_choose_relation).performClick();
        assertEquals("角色不能修改", ShadowToast.getTextOfLatestToast());

        pick(edit, R.id.baby_choose_gender, "男");
        ((EditText) edit.findViewById(R.id.baby_choose_nickname)).setText("米米");
        edit.findViewById(R.id.baby_confirm).performClick();
        waitUntil(edit::isFinishing);
        BabyResponse baby = BabyDao.getBaby(SpUtils.getBabyId());
        assertEquals("米米", baby.getName());
        assertEquals("m", baby.getGender());
        assertEquals("mother", baby.getRole());
    }

    /** The birthday picker opens on the date shown, kept between 2000-01-01 and today. */
    @Test
    public void birthdayPickerKeepsToTheYearsFrom2000ToToday() throws Exception {
        signIn(apiStub(), "13600000003", false);
        Activity create = Robolectric.buildActivity(CreateBabyActivity.class).setup().get();
        TextView birth = create.findViewById(R.id.baby_choose_birth);

        birth.setText("1999-05-01");
        pick(create, R.id.baby_choose_birth, "确定");
        assertEquals("2000-01-01", birth.getText().toString());
        birth.setText("2090-05-01");
        pick(create, R.id.baby_choose_birth, "确定");
        assertEquals(DateUtils.getCurrentDate(), birth.getText().toString());
        birth.setText("2019-02-28");
        pick(create, R.id.baby_choose_birth, "确定");
        assertEquals("2019-02-28", birth.getText().toString());
    }
}
