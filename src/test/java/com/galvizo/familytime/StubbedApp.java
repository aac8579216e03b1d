package com.galvizo.familytime;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvizo.familytime.activity.HomeActivity;
import com.galvizo.familytime.activity.LauncherActivity;

import com.galvizo.familytime.base.TabFragmentFactory;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.api.LoginService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.ActionCallback;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.CodeEncoder;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import apistub.ApiStub;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the API stand-in, waiting for the app's network answers on
 * the main looper, and a user signed in through the app's own services.
 */
public final class StubbedApp {

    private StubbedApp() {
    }

    /**
     * The stand-in, emptied, with the app pointed at it. Each test is a fresh start of the app, so
     * the static caches a new process starts without are emptied too: Home's tab fragments and the
     * FileProvider's roots, which hold the previous test's folders.
     */
    public static ApiStub apiStub() throws IOException {
        ReflectionHelpers.setStaticField(TabFragmentFactory.class, "fragmentCache", new HashMap<>());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ApiStub stub = ApiStub.shared();
        stub.reset();
        return stub;
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the io threads. */
    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(5);
        }
    }

    /** Two frames 250 ms apart: Robolectric draws none by itself, and a swiped row's slide ends in computeScroll. */
    public static void frames(Activity screen) {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Waits until the app starts a screen, then builds it and every one it starts in turn. */
    public static Activity nextScreen(Activity current) throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return StartApp.followScreens(current);
    }

    /** Adds a baby for the signed-in user through BabyService, as CreateBabyActivity does. */
    public static void addBaby() throws Exception {
        addBaby("2026-10-01");
    }

    /** Adds the baby 小米 (a girl, the user her mother) born on the given "yyyy-MM-dd". */
    public static void addBaby(String birthday) throws Exception {
        final Response<?>[] added = new Response<?>[1];
        BabyService.getInstance().addBaby("小米", "妈妈", birthday, "女",
                new ResponseCallback<Response<BabyResponse>>() {
                    @Override
                    public void onNext(Response<BabyResponse> response) {
                        added[0] = response;
                    }
                });
        waitUntil(() -> added[0] != null);
        assertTrue(added[0].isSuccessful());
    }

    /** Saves an event (record or to-do) with the given keys and values through EventService. */
    public static void addEvent(Object... keysAndValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("baby_id", SpUtils.getBabyId());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        final AtomicBoolean saved = new AtomicBoolean();
        EventService.getInstance().addEvent(params, new ActionCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onFailure() {
                fail("event not saved");
            }
        });
        waitUntil(saved::get);
    }

    /** Today's events of the type (EventService.TYPE_NORMAL or TYPE_TODO) as the stand-in has them. */
    public static List<TimeLineModel> storedToday(String type) throws InterruptedException {
        final List<List<TimeLineModel>> got = new ArrayList<>();
        EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(), DateUtils.getCurrentDate(), type, got::add);
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /** Home, reached from the launcher by a user signed in with a baby. */
    public static HomeActivity home(ApiStub stub, String mobile) throws Exception {
        signIn(stub, mobile, true);
        Activity screen = nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(HomeActivity.class, screen.getClass());
        return (HomeActivity) screen;
    }

    /** The first shown view under root whose text is the given one, as a user finds it. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views under root of the given type, top to bottom. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the shown views of the type under root, top to bottom. */
    public static List<String> texts(View root, Class<? extends TextView> type) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, type)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    public static List<String> texts(View root) {
        return texts(root, TextView.class);
    }

    /** Picks today at hour:minute in the DatePickerDialog that is showing. */
    public static void pickToday(int hour, int minute) {
        View dialog = dialogView();
        String today = DateUtils.getCurrentDate();
        views(dialog, DatePicker.class).get(0)
                .updateDate(DateUtils.getYear(today), DateUtils.getMonth(today) - 1, DateUtils.getDayOfMonth(today));
        List<NumberPicker> pickers = views(dialog, NumberPicker.class);
        pickers.get(pickers.size() - 2).setValue(hour);
        pickers.get(pickers.size() - 1).setValue(minute);
        viewWithText(dialog, "确定").performClick();
    }

    /** The view of the dialog shown last. */
    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Signs in by SMS code through LoginService and saves the session as the app does; with a
     * baby added and fetched (stored on the device) through BabyService when asked.
     */
    public static LoginResponse signIn(ApiStub stub, String mobile, boolean withBaby) throws Exception {
        String before = stub.smsCode(mobile);
        LoginService.getInstance().sendCaptcha(LoginService.TYPE_LOGIN, mobile);
        waitUntil(() -> stub.smsCode(mobile) != null && !stub.smsCode(mobile).equals(before));
        final LoginResponse[] login = new LoginResponse[1];
        LoginService.getInstance().loginWithType(LoginService.TYPE_PHONE, mobile,
                CodeEncoder.encode(stub.smsCode(mobile)), new ResponseCallback<Response<LoginResponse>>() {
                    @Override
                    public void onNext(Response<LoginResponse> response) {
                        login[0] = response.body();
                    }
                });
        waitUntil(() -> login[0] != null);
        LoginManager.saveLogin(RuntimeEnvironment.getApplication(), login[0]);
        if (withBaby) {
            addBaby();
            final AtomicBoolean fetched = new AtomicBoolean();
            BabyService.getInstance().fetchBaby(new ResponseCallback<Response<BabyResponse>>() {
                @Override
                public void onNext(Response<BabyResponse> baby) {
                    fetched.set(true);
                }
            });
            waitUntil(fetched::get);
        }
        return login[0];
    }
}
