/*
 * Static helpers for view inflation, toasts, resource lookups, screen size, phone-number checks,
 * resolving a content URI to a file path, and launching a square image crop. The toast, screen and
 * resource helpers read App.getAppContext, so the application must be set up before they run.
 * startCrop chains withCropSize and withCropOptions onto one crop request before starting it.
 */
package com.galvizo.familytime.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.base.BaseActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * One Toast is shared across calls, so a new message replaces the visible text instead of
     * queuing another toast.
     */
    protected static Toast toast;

    public static View inflateView(Context context, int resId) {
        // With a null parent, the layout's root layout params are not applied to any container.
        return LayoutInflater.from(context).inflate(resId, null);
    }

    private static UCrop withCropSize(UCrop uCrop) {
        // Caps the crop output at 200 by 200 pixels and locks a 1:1 aspect ratio.
        uCrop = uCrop.withMaxResultSize(200, 200);
        uCrop.withAspectRatio(1f, 1f);
        return uCrop;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A URI without a scheme and a file URI both yield their path directly; any scheme
            // other than content returns null.
            if (scheme == null)
                path = uri.getPath();
            else if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                // Asks the content resolver for the image data column; an empty result or a
                // missing column leaves path null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    public static void showToast(int id) {
        showToast(App.getAppContext().getResources().getString(id));
    }

    public static void startCrop(Uri uri, BaseActivity activity) {
        // Every crop writes to the same cache file, overwriting the previous result.
        Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "SampleCropImage"));
        withCropOptions(withCropSize(UCrop.of(uri, destinationUri))).start(activity);
    }

    public static void showToast(String msg) {
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    // Returns the screen size in portrait order: the smaller side first.
    public static int[] getScreenSize() {
        int[] size = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        // Swaps the sides when in landscape, for example 1920x1080 becomes [1080, 1920].
        if (size[0] > size[1]) {
            LogUtils.log("宽:" + size[0] + " > 高:" + size[1]);
            int temp = size[0];
            size[0] = size[1];
            size[1] = temp;
        }
        return size;
    }

    public static Drawable getDrawable(int resId) {
        return App.getAppContext().getResources().getDrawable(resId);
    }

    private static UCrop withCropOptions(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        // Limits the decoded bitmap size to 1024 and hides the bottom control bar.
        options.setMaxBitmapSize(1024);
        options.setHideBottomControls(true);
        return uCrop.withOptions(options);
    }

    public static boolean isPhoneNumber(String number) {
        // matches needs the whole string to be a 1 plus exactly ten digits, so 12345678901 passes
        // and +12345678901 fails; a null argument throws.
        return Pattern.compile("1[0-9]{10}").matcher(number).matches();
    }

    public static int getColor(int id) {
        return App.getAppContext().getResources().getColor(id);
    }

    public static String getString(int id) {
        return App.getAppContext().getResources().getString(id);
    }

}
