/*
 * Drives the settings screen through a signed-in user in Robolectric and checks what reaches the
 * backend: the shown profile, a nickname save, an avatar upload through gallery or camera and a
 * crop step, and binding a chat account. Each test opens the screen through the Me screen with
 * `settings`, acts on views, then reads the stored user back with `profile`, which polls until the
 * change has landed. `pickAvatar` and `crop` must run in that order, because each takes the next
 * activity the settings screen started for a result and answers it.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.callback.UserInfoCallback;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static com.galvizo.familytime.activity.MyInfoActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Used to answer every requested permission as granted in `pickAvatar`.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /** Settings, opened from the Me screen's edit button once the profile is shown. */
    private static SettingActivity settings(String mobile) throws Exception {
        // Signs in a fresh user for this mobile, so each test starts from a profile with no avatar
        // and a default name.
        signIn(apiStub(), mobile, true);
        MyInfoActivity me = MyInfoActivityTest.me();
        me.findViewById(R.id.mine_edit).performClick();
        SettingActivity settings = (SettingActivity) nextScreen(me);
        // The phone field fills only once the profile has loaded, so waiting on it means the
        // screen is ready to edit.
        waitUntil(() -> text(settings, R.id.setting_phone_number).length() > 0);
        return settings;
    }

    /** The user as the stand-in keeps it, asked again (for up to 5 s) until it passes the check. */
    private static UserInfoResponse profile(Predicate<UserInfoResponse> until) throws Exception {
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // holder.
        final UserInfoResponse[] user = new UserInfoResponse[1];
        // At most 100 rounds with a 50 ms pause each, about 5 s plus the waits; it stops early
        // once a loaded user passes the check.
        for (int i = 0; i < 100 && (user[0] == null || !until.test(user[0])); i++) {
            // Cleared before each request, so the wait below blocks until this round's answer and
            // never accepts the previous one.
            user[0] = null;
            UserService.getInstance().getProfile(new UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfoResponse info) {
                    user[0] = info;
                }

                @Override
                public void onLoadFailed() {
                }
            });
            waitUntil(() -> user[0] != null);
            Thread.sleep(50);
        }
        return user[0];
    }

    /** The soft keyboard covering that much of the window's bottom: the visible frame shrinks. */
    private static void keyboard(Activity screen, int height) {
        View root = screen.findViewById(R.id.setting_root);
        // Shrinks the display height by the keyboard height, for example a 300 px keyboard on a
        // 1000 px root leaves 700; passing 0 restores the full height.
        shadowOf(screen.getWindowManager().getDefaultDisplay()).setHeight(root.getRootView().getHeight() - height);
        // Fires the global-layout listeners by hand so the screen sees the new visible frame at
        // once.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** Taps a choice of the avatar dialog; the permission it asks for first is granted. */
    private static ShadowActivity.IntentForResult pickAvatar(SettingActivity settings, int choice, String... permissions) {
        settings.findViewById(R.id.setting_icon_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowActivity screen = shadowOf(settings);
        // The screen must ask for exactly these permissions, in this order.
        assertArrayEquals(permissions, screen.getLastRequestedPermission().requestedPermissions);
        // Forgets activities started earlier, so the one returned below is the one started after
        // the grant.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Delivers the grant to the screen with the request code it used, as the system would
        // after the dialog.
        settings.onRequestPermissionsResult(screen.getLastRequestedPermission().requestCode, permissions, new int[]{GRANTED, GRANTED});
        return screen.getNextStartedActivityForResult();
    }

    private static void writeImage(OutputStream out) throws Exception {
        // A 300 x 200 opaque image filled with one colour, enough to pass through the crop screen.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream it was given, so callers hand it over and do not close it themselves.
        out.close();
    }

    /** The crop screen the app started, answered with the button of that text. */
    private static void crop(SettingActivity settings, String button) {
        // The crop screen is the activity the settings screen started for a result after it got
        // the picked image.
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        // The crop activity is really built from that intent, so its own buttons set its result.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        View bar = screen.findViewById(android.R.id.content).getRootView();
        // Every touchable button whose text matches is clicked; if none matches, the crop screen
        // keeps whatever result it already had.
        for (View view : bar.getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(button)) {
                view.performClick();
            }
        }
        // Hands the crop screen's result code and data back to settings as its activity result.
        shadowOf(settings).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void settingsShowTheProfileSaveNameAndAvatarAndBindWechat() throws Exception {
        SettingActivity settings = settings("13520000001");
        // The mobile 13520000001 is shown with only its first three and last four digits, as
        // 135****0001.
        assertEquals(Arrays.asList("用户0001", "135****0001", "去绑定"), Arrays.asList(text(settings, R.id.setting_nickname),
                text(settings, R.id.setting_phone_number), text(settings, R.id.setting_go_bind)));

        ((EditText) settings.findViewById(R.id.setting_nickname)).setText("小米妈妈");
        // Shows and then hides the keyboard after the nickname edit; the profile check below
        // expects the new name to be saved by then.
        keyboard(settings, 300);
        keyboard(settings, 0);
        assertEquals("小米妈妈", profile(user -> user.getName().equals("小米妈妈")).getName());

        ShadowActivity.IntentForResult gallery = pickAvatar(settings, R.id.dialog_item_localSelect,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery choice goes through a chooser, not straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = new File(settings.getCacheDir(), "picked.png");
        writeImage(Files.newOutputStream(picked.toPath()));
        // Answers the chooser with a file URI to the image just written, as a gallery pick would.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(settings, "确定");
        String avatar = profile(user -> !user.getAvatar().isEmpty()).getAvatar();
        // The uploaded avatar's address must start with the CDN base given as a system property.
        assertTrue(avatar, avatar.startsWith(System.getProperty("familytime.cdn")));
        // The uploaded bytes must equal the cropped image written to the cache, so the crop output
        // is what got sent.
        assertArrayEquals(Files.readAllBytes(new File(settings.getCacheDir(), "SampleCropImage").toPath()),
                Files.readAllBytes(new File(URI.create(avatar)).toPath()));
        ImageView icon = settings.findViewById(R.id.setting_icon);
        // The avatar view gets a drawable once the new image has loaded.
        waitUntil(() -> icon.getDrawable() != null);

        // Sets the device id and installs a package before tapping bind; the label waited for ends
        // in the same digits as this id.
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ANDROID_ID, "wx-device-0042");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(settings.getPackageManager()).installPackage(wechat);
        settings.findViewById(R.id.setting_bind_wechat).performClick();
        waitUntil(() -> text(settings, R.id.setting_go_bind).equals("微信用户0042"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraAsksForCameraAndStorageAndACancelledCropKeepsTheAvatar() throws Exception {
        // Uses its own mobile, so this user's avatar stays empty from the start.
        SettingActivity settings = settings("13520000002");
        ShadowActivity.IntentForResult camera = pickAvatar(settings, R.id.dialog_item_shoot,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names where the photo should be written.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo under the external storage directory with the output URI's last segment
        // as its name, standing for what the camera would save.
        writeImage(Files.newOutputStream(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()).toPath()));
        // No data intent, as the camera writes to the output URI instead of returning the image.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(settings, "取消");
        assertEquals("取消更换头像", ShadowToast.getTextOfLatestToast());
        // Any stored user is accepted here, and its avatar must still be empty after the cancelled
        // crop.
        assertEquals("", profile(user -> true).getAvatar());
    }
}
