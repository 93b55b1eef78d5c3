/*
 * Runs the launch screen: it turns on push messages, loads the saved customer and renews its token
 * when it is old, then either shows a three-page guide (first launch) or goes straight to the
 * permission check. Once both storage and phone-state permissions are held, a message with what 2
 * is posted with a 1300 ms delay, and ZhsHandler then opens the login or main screen depending on
 * whether a token is stored. The customer's payment status is fetched on every launch path and
 * saved back to the customer file. The handler's queued message is the only shared state that
 * marks navigation as pending.
 */
package com.cyvano.zhs.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.WelcomePagerAdapter;
import com.cyvano.zhs.fragment.WelcomeFragment;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.model.Token;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.grantor.PermissionListener;
import com.cyvano.zhs.utils.grantor.PermissionsUtil;
import com.cyvano.zhs.utils.URL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private static final int REQUEST_CODE = 0x102;

    /**
     * A queued message with what 2 means navigation is pending; onPageSelected reads this through
     * hasMessages(2) so that selecting the last page again does not queue a second navigation.
     */
    private ZhsHandler handler = new ZhsHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        PushAgent
                mPushAgent = PushAgent.getInstance(this);
        // Both callbacks are empty, so startup goes on the same way whether enabling push succeeds
        // or fails.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        // Runs before the first-launch check, so a stored customer is loaded into the application
        // on both the guide path and the direct path.
        freshToken();
        // A missing key reads as "1", so a fresh install shows the guide, and writing "2" below
        // makes later launches skip it; any stored value other than "1" takes the direct path.
        int isFirst = Integer.parseInt(readString("isfirst", "1"));
        if (isFirst == 1) {
            initViewPager();
            // The splash image is hidden so that the guide pager, made visible in initViewPager,
            // is what shows.
            findViewById(R.id.iv_welcome).setVisibility(View.GONE);
            writeString("isfirst", "2");
        } else {
            pushInitialize();
        }

        // Called on both paths, so the payment status request runs while the permission check and
        // delayed navigation proceed.
        getPayStatus();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_welcome);
        viewPager.setVisibility(View.VISIBLE);

        List<WelcomeFragment> fragmentList = new ArrayList<WelcomeFragment>();

        // Pages are numbered 1 to 3 under "WHICH", so the listener's position 2 is the fragment
        // that got WHICH = 3.
        for (int page = 1; page <= 3; page++) {
            WelcomeFragment wFragment = new WelcomeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("WHICH", page);
            wFragment.setArguments(bundle);
            fragmentList.add(wFragment);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the third and last guide page. Each time it is selected while no
                // navigation is queued, the permission check and delayed navigation start.
                if (position == 2 && !handler.hasMessages(2)) {
                    pushInitialize();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is added before the adapter, so it is already in place for every selection
        // the user makes.
        viewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    //刷新token
    private void freshToken() {
        long currentTime = System.currentTimeMillis();
        long oldTime = Long.parseLong(readString("freshTime", "0"));
        // Integer division drops partial days; for example, 5 days (432,000,000 ms) gives 5 and
        // triggers a refresh, while 4.9 days gives 4 and does not; the default "0" gives a very
        // large count, so the first refresh always happens.
        int daySum = (int) ((currentTime - oldTime) / 1000 / 60 / 60 / 24);
        final String token = readString("user-token_reLogIn", null);
        // Without a stored token, neither the customer load nor the refresh happens.
        if (token != null) {
//            获取用户信息
            ZhsApplication.getInstance().customer = (Customer) FileUtils.readObjectFile("customer");
            // The school's mode is copied into the global bookMode only when the customer has
            // school_info.
            School school = ZhsApplication.getInstance().customer.school_info;
            if (school != null) {
                ZhsApplication.bookMode = school.mode;
            }
            if (daySum > 4) {
                // Captures the time of the request, so the saved refresh time counts from when the
                // request was sent, not from when the response arrived.
                final long finalCurrentTime = currentTime;
                HttpUtil.HTTPGet(this, URL.FRESH_TOKEN, new GetData() {
                    @Override
                    public void getString(String strData) {
                        ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                        // On any other status freshTime is left unchanged, so the next launch or
                        // onRestart tries again.
                        if (returnData.status == 1) {
//                            刷新token成功
                            writeString("freshTime", finalCurrentTime + "");
                            Token token = JSON.parseObject(returnData.data, Token.class);
                            // The stored token is replaced, so later requests that read
                            // "user-token_reLogIn" for their Authorization header use the new one.
                            writeString("user-token_reLogIn", token.token);
                        }
                    }
                });
            }
        }
    }

    private void getPayStatus() {
        HttpUtil.HTTPGetNoCache(this, URL.PAY_STATUS, new GetData() {
            @Override
            public void getString(String strData) {
                // Only status 1 changes anything; a missing "payment_status" key throws
                // JSONException, which is caught and printed, and the customer is left as it was.
                ReturnData data = JSON.parseObject(strData, ReturnData.class);
                if (data.status == 1) {
                    try {
                        JSONObject object = new JSONObject(data.data);
                        String payStatus = object.getString("payment_status");
                        Customer customer = ZhsApplication.getInstance().customer;
                        customer.setPayment_status(payStatus);
                        // Writing the customer file back lets the customer load in freshToken see
                        // the new payment status on the next launch.
                        FileUtils.writeObjectFile("customer", customer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        freshToken();
    }

    @TargetApi(Build.VERSION_CODES.M)
    void checkPermission() {

    }

    private void pushInitialize() {
        getPermission();
    }

    private void getPermission() {
        PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo("注意:", "没有写入sd卡权限", "不让看", "打开权限");
        // Both permissions are needed; if either one is missing, both are requested together.
        if (PermissionsUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionsUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The 1300 ms delay keeps the welcome screen up before ZhsHandler navigates.
            handler.sendEmptyMessageDelayed(2, 1300);
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    handler.sendEmptyMessageDelayed(2, 1300);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    // A denial only shows a toast and queues no message, so no navigation happens;
                    // on the guide, selecting the last page again starts a new attempt.
                    ToastUtil.toast(getApplicationContext(), "请同意必要权限");
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, true, info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding only a weak reference, so a delayed message does not keep a closed
     * activity alive; if the activity is gone by delivery time, the navigation is dropped.
     */
    private static class ZhsHandler extends Handler {
        WeakReference<WelcomeActivity> activity;

        public ZhsHandler(WelcomeActivity activity) {
            this.activity = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity welcomeActivity = activity.get();
            if (welcomeActivity == null) {
                return;
            }
            switch (msg.what) {
                // what 1 is ignored; every other value, including the 2 posted by getPermission,
                // falls to the navigation branch.
                case 1:
                    break;
                default:
                    // The token is read when the message is delivered, so a token written by a
                    // refresh during the delay is the one seen here.
                    String token = welcomeActivity.readString("user-token_reLogIn", null);
                    if (token == null) {
                        Intent loginItt = new Intent(welcomeActivity, LogInActivity.class);
                        welcomeActivity.startActivity(loginItt);
                    } else {
                        Intent mainIntent = new Intent(welcomeActivity, MainActivity.class);
                        welcomeActivity.startActivity(mainIntent);
                    }
                    break;
            }
        }
    }
}
