/*
 * Registers a new account from a phone number, a texted verification code and a password.
 * getVerifyCode checks the number, posts it with a device-derived id and starts a 60-second
 * countdown that disables the request button; register validates all three fields and posts them
 * with the same id. On a successful reply the token and customer are stored, the push registration
 * id is sent to the server, and the user moves on to FindTeacherActivity. A toggle button switches
 * the password field between hidden and visible text.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.User;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * RegisterActivity 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etVerifyCode;
    private EditText etPwd;
    private Button btGetAutoCode;
    /**
     * Countdown started by getVerifyCode; kept in a field so onDestroy can cancel it.
     */
    private TimeCount timeCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would update the button after
        // the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("注册");

        etPhone = (EditText) findViewById(R.id.et_phone_register);
        etVerifyCode = (EditText) findViewById(R.id.et_auth_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);

        findViewById(R.id.iv_back).setOnClickListener(this);

        btGetAutoCode = (Button) findViewById(R.id.bt_get_auto_code);
        btGetAutoCode.setOnClickListener(this);

        findViewById(R.id.bt_register).setOnClickListener(this);
        findViewById(R.id.ll_register_agreement).setOnClickListener(this);
        findViewById(R.id.ib_pw_show).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_get_auto_code:
                getVerifyCode();
                break;
            case R.id.bt_register:
                register();
                break;
            case R.id.ib_pw_show:
                showOrHidePW((ImageButton) v);
                break;
            case R.id.ll_register_agreement:
                Intent webItt = new Intent(this, WebviewActivity.class);
                webItt.putExtra("title", "用户协议");
                webItt.putExtra("URL", "http://www.bookapp.example/reg.html");
                startActivity(webItt);
                break;
        }
    }

    /**
     * Flips between hidden and visible password input by comparing the exact input type, and swaps
     * the eye icon to match.
     */
    private void showOrHidePW(ImageButton v) {
        if (etPwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            v.setImageResource(R.drawable.pw_show);
        } else {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            v.setImageResource(R.drawable.pw_gone);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the typed
        // text.
        CharSequence text = etPwd.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Shows a progress dialog and, whatever the status, toasts the server message; the countdown
     * is started by the caller, not here.
     */
    private void requestVerifyCode(RequestParams params) {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                dialog.dismiss();
                ToastUtil.toast(RegisterActivity.this, returnData.message);
            }
        });


    }

    /**
     * On status 1, saves a refresh timestamp and the token, posts the device token, caches the
     * customer in the application and in a file, then opens FindTeacherActivity and closes this
     * screen.
     */
    private void requestRegister(RequestParams params) {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);

                if (returnData.status == 1) {
                    writeString("freshTime", "" + System.currentTimeMillis());
                    ToastUtil.toast(RegisterActivity.this, returnData.message);

                    User user = JSON.parseObject(returnData.data, User.class);
                    // The token must be written before postDeviceToken, which reads it back from
                    // the same key for its Authorization header.
                    writeString("user-token_reLogIn", user.token);

                    postDeviceToken();

                    Customer customer = user.customer;
                    ZhsApplication.getInstance().customer = customer;
                    FileUtils.writeObjectFile("customer", customer);

                    Intent findTeacherItt = new Intent(RegisterActivity.this, FindTeacherActivity.class);
                    startActivity(findTeacherItt);
                    RegisterActivity.this.finish();
                    ZhsApplication.getInstance().finishActivity(RegisterActivity.this);
                } else {
                    ToastUtil.toast(RegisterActivity.this, returnData.message);
                }
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public void getVerifyCode() {
        String phoneStr = etPhone.getText().toString().trim();

        // Only the length decides: exactly 11 characters after trimming, which also rules out the
        // empty case.
        if (phoneStr.isEmpty() || phoneStr.length() != 11) {
            ToastUtil.toast(this, "请正确填写十一位手机号码");
        } else {
            RequestParams params = new RequestParams(URL.VERIFY);
            params.addBodyParameter("mobile", phoneStr);
            // Same id as register sends, so both requests identify the same device.
            params.addBodyParameter("uuid", getOnlyId());

            requestVerifyCode(params);

            // The countdown starts as soon as the request is sent, without waiting for the reply,
            // and a new timer replaces the field.
            timeCount = new TimeCount(60000, 1000, btGetAutoCode);
            timeCount.start();
        }
    }

    /**
     * 注册
     */
    private void register() {
        String phoneStr = etPhone.getText().toString().trim();
        String verifyCodeStr = etVerifyCode.getText().toString().trim();
        String pwdStr = etPwd.getText().toString().trim();

        // Rules: phone exactly 11 characters, code exactly 5, password at least 6, all measured
        // after trimming surrounding spaces.
        if (phoneStr.length() != 11) {
            ToastUtil.toast(this, "请正确填写十一位手机号码！");
        } else if (verifyCodeStr.isEmpty() || verifyCodeStr.length() != 5) {
            ToastUtil.toast(this, "验证码有误，请核查!");
        } else if (pwdStr.isEmpty() || pwdStr.length() < 6) {
            ToastUtil.toast(this, "密码不能少于6位哟");
        } else {
            //进行注册
            RequestParams params = new RequestParams(URL.REGISTER);
            params.addBodyParameter("mobile", phoneStr);
            params.addBodyParameter("uuid", getOnlyId());
            params.addBodyParameter("password", pwdStr);
            params.addBodyParameter("code", verifyCodeStr);
            requestRegister(params);
        }
    }


    //获取唯一标识符
    public String getOnlyId() {
        // Builds a repeatable UUID from hashes: the Android ID hash forms the high 64 bits, and
        // the device id hash shifted up 32 bits, combined by OR with the SIM serial hash, forms
        // the low 64. Prefixing "" turns a null return into the text "null", so a hash is still
        // taken.
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }


    //上传用户的devicetoken
    private void postDeviceToken() {
        // Sends the push registration id, the OS release and the type "Android", wrapped as
        // {"device": {...}}; the reply is ignored.
        final RequestParams params = new RequestParams(URL.UPDATE);
        params.setAsJsonContent(true);
        JSONObject deviceJson = new JSONObject();
        String device_token = PushAgent.getInstance(this).getRegistrationId();
        deviceJson.put("device_token", device_token);
        deviceJson.put("os_version", Build.VERSION.RELEASE);
        deviceJson.put("device_type", "Android");
        JSONObject bigJson = new JSONObject();
        bigJson.put("device", deviceJson);
        String token = readString("user-token_reLogIn", null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(bigJson.toJSONString(), "UTF-8");
            params.setRequestBody(stringBody);
            stringBody.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {

            }
        });

    }

    //定义验证码倒计时
    class TimeCount extends CountDownTimer {
        Button bt;

        /**
         * Disables the button as soon as the timer is created; it is enabled again only in
         * onFinish.
         */
        public TimeCount(long millisInFuture, long countDownInterval, Button bt) {
            super(millisInFuture, countDownInterval);
            this.bt = bt;
            bt.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: with 59400 ms remaining the button reads 59
            // seconds.
            bt.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }

        @Override
        public void onFinish() {
            // Re-enables the button so the user can request another code.
            bt.setEnabled(true);
            bt.setText("重新发送");
        }


    }
}
