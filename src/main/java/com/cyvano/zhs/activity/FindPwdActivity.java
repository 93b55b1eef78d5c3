/*
 * Recovers a password in two requests: one sends an 11-digit phone number to get a verification
 * code, and one sends the phone, code and new password to reset it. Both requests carry the same
 * device-derived string from getOnlyId. While a code is pending, TimeCount disables the resend
 * button for 60 seconds and counts down on its label; onDestroy cancels it. A successful reset
 * opens the login screen.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.UUID;

import org.xutils.http.RequestParams;

//找回密码
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etVerifyCode, etPwd, etSurePwd;
    private Button btGetAutoCode;
    /**
     * Holds only the latest countdown so onDestroy can cancel it; each new code request replaces
     * the reference.
     */
    private TimeCount timeCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the button after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");

        etPhone = (EditText) findViewById(R.id.et_phone_findpwd);
        etVerifyCode = (EditText) findViewById(R.id.et_auth_code_find);
        etPwd = (EditText) findViewById(R.id.et_pwd_find);
        etSurePwd = (EditText) findViewById(R.id.et_sure_pwd_find);
        findandSetClickListener(R.id.iv_back);
        // The cast is valid because findandSetClickListener returns the found view after attaching
        // this listener.
        btGetAutoCode = (Button) findandSetClickListener(R.id.bt_get_auto_code_find);
        findandSetClickListener(R.id.bt_over_find_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_get_auto_code_find:
                getVerifyCode();
                break;
            case R.id.bt_over_find_pwd:
                resetPwd();

                break;
            default:
        }
    }


    //请求验证码
    private void requestVerifyCode(RequestParams params) {
        // The waiting dialog is dismissed inside the callback, before the server message is shown.
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                dialog.dismiss();
                ToastUtil.toast(FindPwdActivity.this, returnData.message);
            }
        });
    }

    //发送 修改密码 请求
    private void requestResetPwd(RequestParams params) {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                // Status 1 shows the message and opens login while this activity stays on the back
                // stack; any other status only shows the server message.
                if (returnData.status == 1) {
                    ToastUtil.toast(FindPwdActivity.this, returnData.message);
                    //跳转到登录
                    Intent loginItt = new Intent(FindPwdActivity.this, LogInActivity.class);
                    startActivity(loginItt);
                } else {
                    ToastUtil.toast(FindPwdActivity.this, returnData.message);
                }
            }
        });
    }

    //执行获取验证码
    public void getVerifyCode() {
        String phoneStr = etPhone.getText().toString().trim();
        // Only the length is checked, so any trimmed input of exactly 11 characters is sent.
        if (phoneStr.length() == 11) {
            RequestParams params = new RequestParams(URL.FIND_PASSWORD);
            params.addBodyParameter("mobile", phoneStr);
            params.addBodyParameter("uuid", getOnlyId());
            requestVerifyCode(params);
            // The countdown starts as soon as the request is sent, without waiting for the reply.
            // With 60000 ms and 1000 ms ticks, a tick at 59500 ms left shows 59 seconds, because
            // of integer division.
            timeCount = new TimeCount(60000, 1000, btGetAutoCode);
            timeCount.start();
        } else {
            ToastUtil.toast(this, "请正确填写十一位手机号码");
        }
    }

    //重设密码
    private void resetPwd() {
        String phoneStr = etPhone.getText().toString().trim();
        String verifyCodeStr = etVerifyCode.getText().toString().trim();
        String pwdStr = etPwd.getText().toString().trim();
        String surePwdStr = etSurePwd.getText().toString().trim();

        // Checks run in order and stop at the first failure, showing one message at a time.
        if (phoneStr.length() != 11) {
            ToastUtil.toast(this, "请正确填写十一位手机号码！");
        } else if (verifyCodeStr.isEmpty() || verifyCodeStr.length() != 5) {
            ToastUtil.toast(this, "验证码有误，请核查!");
        } else if (pwdStr.isEmpty() || pwdStr.length() < 6) {
            ToastUtil.toast(this, "密码不能少于6位哟");
        } else if (!pwdStr.equals(surePwdStr)) {
            ToastUtil.toast(this, "两次密码不一致，请核查！");
        } else {
            RequestParams params = new RequestParams(URL.RESET_PASSWORD);
            params.addBodyParameter("mobile", phoneStr);
            // getOnlyId derives its result from the same device values on each call, so this
            // matches the uuid sent with the code request.
            params.addBodyParameter("uuid", getOnlyId());
            params.addBodyParameter("password", pwdStr);
            params.addBodyParameter("code", verifyCodeStr);

            requestResetPwd(params);
        }
    }

    //查找控件并设置点击事件
    private View findandSetClickListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    //计时器
    class TimeCount extends CountDownTimer {
        Button bt;

        /**
         * Disabling the button here blocks a second request the moment the timer is built, before
         * start is called.
         */
        public TimeCount(long millisInFuture, long countDownInterval, Button bt) {
            super(millisInFuture, countDownInterval);
            this.bt = bt;
            bt.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            bt.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }

        @Override
        public void onFinish() {
            // The button is re-enabled only when the full 60 seconds run out; a cancelled timer
            // leaves it disabled.
            bt.setEnabled(true);
            bt.setText("重新发送");
        }
    }

    //获取唯一码
    public String getOnlyId() {
        // Builds a UUID from the Android ID hash as the high 64 bits and the device ID hash
        // shifted left 32 bits, OR'd with the SIM serial hash, as the low bits. Prefixing "" turns
        // a null value into the string "null", so hashing never meets null.
        TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = ""
                + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
}
