/*
 * Shows and edits the signed-in user's profile: avatar, nickname, masked phone number and WeChat
 * binding. The profile is requested from UserService when the views are set up, and the loaded
 * data fills the views through the callback methods this activity implements. A new avatar comes
 * from the gallery or the camera, each gated by a runtime permission request, and then goes
 * through UCrop. onActivityResult routes each result by request code (1 gallery, 2 camera,
 * UCrop.REQUEST_CROP crop), and the cropped file is uploaded and shown at once. The nickname is
 * saved on an editor action or when the keyboard closes, and WeChat binding runs a ShareSDK
 * authorization followed by a bind call.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.keyboard.KeyboardHeightObserver;
import com.galvizo.familytime.keyboard.KeyboardVisibilityObserver;
import com.galvizo.familytime.network.api.LoginService;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.UserInfoCallback;
import com.galvizo.familytime.network.callback.UserInfoResultCallback;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.AvatarUploader;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.util.WechatShare;
import com.galvizo.familytime.widget.CircleImageView;
import com.galvizo.familytime.widget.DialogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SettingActivity extends BaseActivity implements PlatformActionListener, UserInfoCallback, UserInfoResultCallback {

    private RelativeLayout settingIconLayout;
    private RelativeLayout bindWechatLayout;
    private CircleImageView iconView;
    private EditText nicknameEdit;
    private TextView phoneNumberView;
    private TextView goBindView;

    private String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
    /**
     * The camera writes into the external storage root under a name that holds the date at
     * construction, in the pattern familyYYYY-MM-DD.jpg, so shots taken on the same day reuse the
     * same file.
     */
    private String photoName = "family" + DateFormat.format("yyyy-MM-dd", new Date()) + ".jpg";
    private String photoPath = storageDir + "/" + photoName;

    private void startCamera(int requestCode, String filePath) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.galvizo.familytime.fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, requestCode);
        } else { //7.0以下
            // Older releases accept a plain file URI.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 处理裁剪后的图像
     *
     * @param intent intent中会有UCrop.getOutput(intent)为裁剪完成后的uri
     */
    private void handleIntent(Intent intent) {

        if (intent != null) {
            final Uri resultUri = UCrop.getOutput(intent);
            if (resultUri != null) {
                // The upload takes a file path, so the URI is converted first. The image is shown
                // right away, before the upload's outcome reaches this activity's callbacks.
                AvatarUploader.uploadAvatar(CommonUtils.getPathFromUri(this, resultUri), this);
                Glide.with(SettingActivity.this).load(resultUri).bitmapTransform(
                        new Transformation[]{new CenterCrop(getCurrent())}).into(iconView);
            }
        }
    }

    /**
     * Shows a cancelable dialog with two choices, local image or camera. Each choice closes the
     * dialog and then either proceeds or asks for the permission it needs and stops.
     * onRequestPermissionsResult resumes the same action under 10005 (gallery) or 10002 (camera).
     */
    private void showPickerDialog(final BaseActivity activity) {

        final DialogHelper dialog = new DialogHelper(activity);
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.view_dialog_item, null);
        View nativeSelectButton = dialogView
                .findViewById(R.id.dialog_item_localSelect);
        View shootButton = dialogView.findViewById(R.id.dialog_item_shoot);
        dialog.setCancelable(true);
        nativeSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            10005);
                    return;
                }
                pickFromGallery();
            }
        });

        shootButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity,
                        "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    // Only CAMERA is checked here. The request also includes storage write, and
                    // the later handler reads the grant for CAMERA, which is the first entry.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE"},
                            10002);
                    return;
                }
                startCamera(2, photoPath);
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Opens a chooser for any openable image. The picked URI comes back under request code 1 and
     * is then cropped.
     */
    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setTitle(R.string.setting);
        setBackVisible(true);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        settingIconLayout = (RelativeLayout) findViewById(R.id.setting_icon_rl);
        settingIconLayout.setOnClickListener(this);

        bindWechatLayout = (RelativeLayout) findViewById(R.id.setting_bind_wechat);
        bindWechatLayout.setOnClickListener(this);

        iconView = (CircleImageView) findViewById(R.id.setting_icon);
        nicknameEdit = (EditText) findViewById(R.id.setting_nickname);
        phoneNumberView = (TextView) findViewById(R.id.setting_phone_number);
        goBindView = (TextView) findViewById(R.id.setting_go_bind);
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Saves on the keyboard's send or done key. Other editor actions only log.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    Map<String, Object> updateParams = new HashMap<>();
                    // Sends only the name field, with the whole current text, changed or not.
                    updateParams.put("name", nicknameEdit.getText().toString());
                    UserService.getInstance().updateUser(updateParams, SettingActivity.this);
                } else {
                    LogUtils.log("else" + actionId + "::" + (event != null ? event.getAction() : null));
                }
                // Returning false leaves the action unhandled, so the system's default handling
                // for the key still runs.
                return false;
            }
        });

        new KeyboardHeightObserver(this).setListener(new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                LogUtils.log("isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
            }
        });

        // Watches the root layout so that a hidden keyboard can be detected.
        KeyboardVisibilityObserver keyboardVisibilityObserver = new KeyboardVisibilityObserver(findViewById(R.id.setting_root));

        // saves the nickname once the keyboard is closed
        keyboardVisibilityObserver.addListener(new KeyboardVisibilityObserver.Listener() {
            @Override
            public void onKeyboardShown(int keyboardHeightInPx) {
                LogUtils.log("open");
            }

            @Override
            public void onKeyboardHidden() {
                // Sends the same request as the editor action. It fires on every keyboard close,
                // whether or not the text changed.
                Map<String, Object> updateParams = new HashMap<>();
                updateParams.put("name", nicknameEdit.getText().toString());
                UserService.getInstance().updateUser(updateParams, SettingActivity.this);
                LogUtils.log("close");
            }
        });

        // Passes this activity as the callback, so the loaded profile or the failure comes back to
        // the methods below.
        UserService.getInstance().getProfile(this);
    }

    @Override
    public void onUserInfoLoaded(UserInfoResponse userInfoResponse) {
        // An empty avatar URL leaves the current image in place.
        if (!TextUtils.isEmpty(userInfoResponse.getAvatar())) {
            Glide.with(SettingActivity.this).load(userInfoResponse.getAvatar()).bitmapTransform(
                    new Transformation[]{new CenterCrop(getCurrent())}).into(iconView);
        }
        nicknameEdit.setText(userInfoResponse.getName());
        nicknameEdit.setSelection(userInfoResponse.getName().length());
        String mobile = userInfoResponse.getMobile();
        // Masks the middle four digits. The mobile must be at least 11 characters long, and
        // anything past the 11th is dropped; for example 12345678901 becomes 123****8901.
        String heads = mobile.substring(0, 3);
        String tails = mobile.substring(7, 11);
        phoneNumberView.setText(heads + "****" + tails);

        // The label also records the binding state: onClick starts binding only while it shows the
        // unbound text 去绑定, so this text and the one compared there must stay identical.
        if (!TextUtils.isEmpty(userInfoResponse.getWechat())) {
            goBindView.setText(userInfoResponse.getWechat());
        } else {
            goBindView.setText("去绑定");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onSuccess(UserInfoResponse userInfoResponse) {
        // Refreshes the avatar and nickname from the response passed in.
        Glide.with(SettingActivity.this).load(userInfoResponse.getAvatar()).bitmapTransform(
                new Transformation[]{new CenterCrop(getCurrent())}).into(iconView);
        nicknameEdit.setText(userInfoResponse.getName());
    }

    @Override
    public void onLoadFailed() {
        CommonUtils.showToast("获取信息失败");
    }

    @Override
    public void onFailed() {
        CommonUtils.showToast("更新错误");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.log(requestCode + "::" + resultCode);
        // Any cancelled request, whether gallery, camera or crop, shows the same cancel toast and
        // stops there.
        if (resultCode == RESULT_CANCELED) {
            CommonUtils.showToast("取消更换头像");
        } else {
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    CommonUtils.startCrop(data.getData(), this);
                } else {
                    CommonUtils.showToast("Cannot retrieve selected image");
                }
            } else if (requestCode == 2) {
                // The camera returns no URI of its own, so the photo is read back from the file
                // that was passed in EXTRA_OUTPUT.
                CommonUtils.startCrop(Uri.fromFile(new File(photoPath)), this);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleIntent(data);
            }

            // This is checked after the branches, so a failed crop result still passes through
            // handleIntent before the error toast.
            if (resultCode == UCrop.RESULT_ERROR) {
                CommonUtils.showToast("裁剪图片出现错误");
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.setting_icon_rl:
                showPickerDialog(this);

                break;
            case R.id.setting_bind_wechat:
                // Binding starts only while the account is unbound and WeChat is available;
                // otherwise the tap does nothing.
                if (goBindView.getText().toString().equals("去绑定")) {
                    if (WechatShare.isWechatAvailable(this)) {

                        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                        // setting回调，该回调将会在登录完成后被触发
                        platform.setPlatformActionListener(this);
                        // 如果手机安装了客户端则会走客户端登录流程
                        platform.SSOSetting(false);
                        // Starts the WeChat authorization. Its result arrives in onComplete,
                        // onError or onCancel through the listener set above.
                        platform.showUser(null);
                    }
                }
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        // Sends the authorized WeChat user id and token to the server. On success the profile is
        // requested again, so the label can show the bound WeChat name instead of the unbound
        // text.
        LoginService.getInstance().bindAccount(LoginService.TYPE_WECHAT, platform.getDb().getUserId(), platform.getDb().getToken(), new ResponseCallback() {
            public void handleResponse(Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    AnalyticsHelper.trackPage(SettingActivity.this, "me_edit_Wechat");
                    UserService.getInstance().getProfile(SettingActivity.this);
                    CommonUtils.showToast("绑定成功");
                } else {
                    CommonUtils.showToast("绑定失败");
                }
            }

            @Override
            public void onNext(Object o) {
                // The response arrives untyped and is cast to Retrofit's Response.
                handleResponse((Response) o);
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Resumes the action that asked: 10002 comes from the camera choice and 10005 from the
        // gallery choice. A denial, or an empty grant array as from an interrupted request, does
        // nothing.
        if (requestCode == 10002) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera(2, photoPath);
            }
        } else if (requestCode == 10005) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the cursor at the end of the nickname whenever the screen comes back.
        nicknameEdit.setSelection(nicknameEdit.getText().length());
    }
}
