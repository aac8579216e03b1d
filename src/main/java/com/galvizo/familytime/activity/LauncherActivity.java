/*
 * Runs the splash screen that opens the app and then sends the user to the login, baby creation or
 * home screen, depending on stored login data. initViews reads a stored boolean. When it is false,
 * the screen routes at once. When it is true, it shows the splash image and routes one second
 * after first gaining window focus, through handler message 99. navigateNext makes the routing
 * choice: it may refresh an expired token, ask for READ_PHONE_STATE first, or fetch the baby
 * record. The shared permissionAsked flag decides whether finish() follows a routing call. A
 * pending prompt keeps the screen open for onRequestPermissionsResult.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.App;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.api.LoginService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Response;

public class LauncherActivity extends BaseActivity {

    /**
     * Decoded by loadDefaultImage and dropped in onDestroy.
     */
    private Bitmap defaultBitmap;
    private ImageView launcherImage;
    private LinearLayout indicatorLayout;
    /**
     * Holds the stored "first_join_key" value read in initViews. onWindowFocusChanged resets it to
     * false once it has scheduled message 99.
     */
    private boolean isFirstLaunch;
    private ViewPager viewPager;
    /**
     * Index of the selected guide page. It starts at 0, matching indicator 0, which initViews
     * creates disabled.
     */
    private int currentPage;
    private RelativeLayout launcherImageContainer;
    // Set while the phone-state permission is asked for: the screen then stays for the answer.
    private boolean permissionAsked;
    /**
     * The length of this array sets both the page count and the number of indicator dots. Index 2,
     * the last page, gets its own click handling in instantiateItem.
     */
    private int[] pageLayoutIds = new int[]{
            R.layout.launcher_one_page, R.layout.launcher_two_page,
            R.layout.launcher_last_page};

    /**
     * Message 99 routes onward and, unless the permission prompt is up, queues message 100 to
     * finish one second later. Message 100 finishes the screen. Message 250 swaps the splash
     * container for the guide pager and its dots.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 99) {
                navigateNext();
                if (!permissionAsked) {
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            } else if(msg.what == 100) {
                finish();
            } else if(msg.what == 250) {
                if (null != viewPager) {
                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setAdapter(new GuidePagerAdapter());
                }
                if (null != launcherImageContainer) {
                    launcherImageContainer.setVisibility(View.GONE);
                }
                if (null != indicatorLayout) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
                // A transparent background clears any red fallback set by loadDefaultImage.
                launcherImage.setBackgroundColor(Color.TRANSPARENT);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // A disabled dot marks the selected page, so the new dot is disabled and
                        // the old one re-enabled. For example, swiping from 0 to 1 disables dot 1
                        // and enables dot 0, and then currentPage becomes 1. currentPage must
                        // change last, or the old index is lost.
                        indicatorLayout.getChildAt(position).setEnabled(false);
                        indicatorLayout.getChildAt(currentPage).setEnabled(true);
                        currentPage = position;
                    }
                });
            }

        }
    };

    /**
     * Looks the image view up again, so it works whether or not initViews ran first. If
     * decodeResource returns null, a red background replaces the image.
     */
    private void loadDefaultImage() {
        launcherImage = (ImageView) findViewById(R.id.launcher_image);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_default);
        if (defaultBitmap != null) {
            launcherImage.setImageBitmap(defaultBitmap);
        } else {
            launcherImage.setBackgroundColor(Color.RED);
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageLayoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // The last page gets a click listener that stores the flag and routes onward. It gets
            // no match-parent layout params, unlike the other pages.
            if (position == 2) {
                view = View.inflate(LauncherActivity.this, R.layout.launcher_last_page, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes the flag that initViews reads back through getBoolean.
                        SpUtils.putBoolean(LauncherActivity.this, "first_join", "first_join_key", true);
                        navigateNext();
                        if (!permissionAsked) {
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    }
                });
            } else {
                view = View.inflate(LauncherActivity.this, pageLayoutIds[position], null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // addView throws IllegalStateException for a view that already has a parent, so any
            // parent is removed first.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
            // The page view is returned as its own key, which is what the identity check in
            // isViewFromObject and the cast in destroyItem rely on.
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

    }

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        launcherImage = (ImageView) findViewById(R.id.launcher_image);
        indicatorLayout = (LinearLayout) findViewById(R.id.launcherLL);
        launcherImageContainer = (RelativeLayout) findViewById(R.id.launcher_image_ll);
        viewPager = (ViewPager) findViewById(R.id.launcher_viewPager);
        // Set to true by the last guide page's click listener.
        isFirstLaunch = SpUtils.getBoolean(this, "first_join", "first_join_key");
        // When the flag is false, the user is routed straight away. The screen closes at once
        // unless navigateNext has put up the permission prompt.
        if (!isFirstLaunch) {
            //显示一级加载图片
            loadDefaultImage();
            navigateNext();
            if (!permissionAsked) {
                finish();
            }
        } else {
            AnalyticsHelper.trackPage(this, "activate");

            viewPager.setVisibility(View.GONE);
            launcherImageContainer.setVisibility(View.VISIBLE);
            loadDefaultImage();
            indicatorLayout.setVisibility(View.GONE);

            // When HomeActivity reports itself visible, the splash skips the focus-triggered delay
            // and routes immediately.
            if (HomeActivity.isVisible) {
                navigateNext();
                if (!permissionAsked) {
                    finish();
                }
            }
        }

        // Indicator dots are built in both branches, one per entry in pageLayoutIds, each with a
        // dp_6 margin on both sides.
        for (int i = 0; i < pageLayoutIds.length; i++) {
            ImageView indicatorView = new ImageView(App.getAppContext());
            indicatorView.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {//默认第一个白点为选中状态
                indicatorView.setEnabled(false);
            } else {
                indicatorView.setEnabled(true);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
            indicatorView.setLayoutParams(lp);
            indicatorLayout.addView(indicatorView);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }


    /**
     * Checks run in order. An empty expiry or a missing or empty access token leads to
     * LoginActivity. A past expiry leads to a token refresh, which needs READ_PHONE_STATE.
     * Otherwise the baby record is fetched and decides between home and baby creation.
     */
    public void navigateNext() {
        LoginResponse loginResponse = LoginManager.getLoginInfo();
        String expired_at = loginResponse.getExpired_at();
        if (expired_at.equals("")) {
            navigate(this, LoginActivity.class);
        } else {
            if (null == loginResponse || loginResponse.getAccess_token() == null || loginResponse.getAccess_token().isEmpty()) {
                navigate(this, LoginActivity.class);
            } else {
                // parseDateTime's result is compared with the current epoch milliseconds, so an
                // expiry time earlier than now counts as expired.
                if (DateUtils.parseDateTime(loginResponse.getExpired_at()) < System.currentTimeMillis()) {
                    // Request code 10001 ties this prompt to onRequestPermissionsResult, which
                    // performs the refresh once the permission is granted.
                    int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        //没有获取应用权限
                        permissionAsked = true;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
                    } else {
                        // Sends both stored tokens. On success the old login is replaced with the
                        // new response before routing again.
                        LoginService.getInstance().loginWithType(LoginService.TYPE_REFRESH_TOKEN,
                                loginResponse.getAccess_token(), loginResponse.getRefresh_token(),
                                new ResponseCallback() {
                                    public void handleResponse(Response<LoginResponse> r) {
                                        if (r.isSuccessful()) {
                                            LoginManager.clearLogin();
                                            LoginManager.saveLogin(LauncherActivity.this, r.body());

                                            // clearLogin also dropped the stored baby id, so
                                            // route again: the valid login fetches the baby.
                                            navigateNext();
                                        } else {
                                            // A rejected refresh opens the login screen and shows
                                            // the server's error.
                                            Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            LauncherActivity.this.showError(r);
                                        }
                                    }

                                    // hands the raw result to the typed handler
                                    @Override
                                    public void onNext(Object o) {
                                        handleResponse((Response) o);
                                    }
                                });
                    }
                } else {
                    BabyService.getInstance().fetchBaby(new ResponseCallback() {
                        public void handleResponse(Response<BabyResponse> response) {
                            // A successful answer with an id above zero means a baby already
                            // exists. Otherwise the user is sent to create one.
                            if (response.isSuccessful() && response.body().getId() > 0) {
                                int baby_id = SpUtils.getBabyId();
                                // Only a stored value of -1 is overwritten. For example, with -1
                                // stored and a response id of 42, 42 is saved under "baby_id_key"
                                // in "USER_INFO". Any other stored id is kept, and either way the
                                // user goes home.
                                switch (baby_id) {
                                    case -1:
                                        SpUtils.putInt(getCurrent(), "USER_INFO", "baby_id_key", response.body().getId());
                                        break;
                                }

                                Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LauncherActivity.this, CreateBabyActivity.class);
                                startActivity(intent);
                                // as BaseActivity's babyCallback: a failed fetch shows its error
                                if (!response.isSuccessful()) {
                                    LauncherActivity.this.showError(response);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request, as opposed to an unsuccessful response, still
                            // opens the home screen.
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }

                        // hands the raw result to the typed handler
                        @Override
                        public void onNext(Object o) {
                            handleResponse((Response) o);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        defaultBitmap = null;
        launcherImage = null;
        viewPager = null;
        // Drops pending 99 and 100 messages, so no routing or finish() runs after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On first launch, gaining focus routes onward one second later through message 99, once:
        // a later focus (the permission prompt closing, a return within the second) does not.
        if (hasFocus && isFirstLaunch) {
            handler.sendEmptyMessageDelayed(99, 1000);
            isFirstLaunch = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-start and resume analytics calls in onResume.
        MobclickAgent.onPageEnd("LauncherActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 10001 from navigateNext is handled here. Other codes fall through and do
        // nothing.
        switch (requestCode) {
            case 10001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads the stored login again and refreshes directly, without repeating
                    // navigateNext's expiry checks.
                    final LoginResponse loginResponse = LoginManager.getLoginInfo();
                    LoginService.getInstance().loginWithType(LoginService.TYPE_REFRESH_TOKEN,
                            loginResponse.getAccess_token(), loginResponse.getRefresh_token(),
                            new ResponseCallback() {
                                public void handleResponse(Response<LoginResponse> r) {
                                    if (r.isSuccessful()) {
                                        LoginManager.clearLogin();
                                        LoginManager.saveLogin(LauncherActivity.this, r.body());
                                        navigateNext();
                                    } else {
                                        Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        LauncherActivity.this.showError(r);
                                    }
                                }

                                // hands the raw result to the typed handler
                                @Override
                                public void onNext(Object o) {
                                    handleResponse((Response) o);
                                }
                            });
                    // As on a start without the prompt, this screen closes while the refresh
                    // routes on.
                    finish();
                } else {
                    // After a denial the screen stays open with only this toast, since
                    // permissionAsked stays true and nothing schedules a finish.
                    CommonUtils.showToast("您还没有赋予权限！");
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LauncherActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Applied on each start so the splash and guide pages fill the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
