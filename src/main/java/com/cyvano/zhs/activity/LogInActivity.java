/*
 * Signs a customer in by phone number and password, then prepares the session for the rest of the
 * app. initView clears the stored token, and onClick routes the buttons to registration, password
 * recovery, the visibility toggle or validation. hadWriteTxt passes only a non-empty 11-character
 * phone and a non-empty password on to login. On a status 1 reply, login stores the new token,
 * registers the push device with postDeviceToken, caches the customer in ZhsApplication and a
 * local file, copies the school's book mode and opens MainActivity. Back has to be pressed twice
 * within two seconds to leave the app.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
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
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.model.User;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.UnsupportedEncodingException;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 登录的界面
 */
public class LogInActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etPwd;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 puts the first press in
     * the hint branch.
     */
    private long lastBackPressTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        //清除本地token
        clean("user-token_reLogIn");
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.log_in);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        etPhone = (EditText) findViewById(R.id.et_phone_login);
        etPwd = (EditText) findViewById(R.id.et_pwd_login);
        findViewById(R.id.bt_log_in).setOnClickListener(this);
        findViewById(R.id.tv_find_pwd).setOnClickListener(this);
        findViewById(R.id.tv_no_acount).setOnClickListener(this);
        findViewById(R.id.tv_to_register).setOnClickListener(this);
        findViewById(R.id.ib_pw_show).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_log_in:
                hadWriteTxt();
                break;
            case R.id.tv_find_pwd:
                //找回密码的界面
                Intent findPwdItt = new Intent(this, FindPwdActivity.class);
                startActivity(findPwdItt);
                break;
            case R.id.tv_no_acount:
            case R.id.tv_to_register:
                toRegister();
                break;
            case R.id.ib_pw_show:
                showOrHidePW((ImageButton) v);
                break;
        }
    }

    private void showOrHidePW(ImageButton v) {
        // Any type other than the masked one counts as visible, so the next tap masks the password again.
        if (etPwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            v.setImageResource(R.drawable.pw_show);
        } else {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            v.setImageResource(R.drawable.pw_gone);
        }
        //使光标去到最后的位置
        CharSequence pw = etPwd.getText();
        if (pw instanceof Spannable) {
            Spannable spanText = (Spannable) pw;
            Selection.setSelection(spanText, pw.length());
        }
    }

    private void toRegister() {
        //跳转到注册的界面
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        startActivity(registerIntent);
    }

    // 判断用户是否输入
    private void hadWriteTxt() {
        // Both fields are trimmed, so whitespace-only input counts as empty, and surrounding
        // spaces are neither counted in the 11-character check nor sent.
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.toast(this, "手机号不能为空哟！");
        } else if (phone.length() != 11) {
            ToastUtil.toast(this, "手机号不合法哟！");
        } else if (pwd.isEmpty()) {
            ToastUtil.toast(this, "密码不能为空哟！");
        } else {
            login(phone, pwd);
        }
    }

    // 将用户填写的信息发送到服务器验证其正确性
    private void login(String phone, String pwd) {
        final Dialog dialog = freshDialog(this);
        dialog.show();

        RequestParams params = new RequestParams(URL.LOGIN);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("password", pwd);

        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                // The server message is shown for success and failure alike.
                ToastUtil.toast(LogInActivity.this, returnData.message);
                if (returnData.status == 1) {
                    User user = JSON.parseObject(returnData.data, User.class);
                    // This has to come before postDeviceToken, which reads this token back to
                    // build its Authorization header.
                    writeString("user-token_reLogIn", user.token);
                    postDeviceToken();
                    Customer customer = user.customer;
                    ZhsApplication.getInstance().customer = customer;
                    //将学生数据保存到本地
                    FileUtils.writeObjectFile("customer", customer);
                    School school = customer.school_info;
                    // A customer without a school leaves whatever book mode ZhsApplication already
                    // held.
                    if (school != null) {
                        ZhsApplication.bookMode = school.mode;
                    }
                    Intent mainItt = new Intent(LogInActivity.this, MainActivity.class);
                    startActivity(mainItt);
                    ZhsApplication.getInstance().finishActivity(LogInActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Worked case: a first press at time T shows the hint and is consumed. A second press
            // before T+2000 ms calls ExitApp, while a later press starts the cycle again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtil.toast(this, "再按一次退出");
                return true;
            } else {
                // After ExitApp, the event still falls through to the default back handling.
                ZhsApplication.getInstance().ExitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //上传设备信息
    private void postDeviceToken() {
        RequestParams params = new RequestParams(URL.UPDATE);
        // The body is JSON shaped as {"device": {"device_token", "os_version", "device_type"}},
        // with the push registration id as the device token.
        params.setAsJsonContent(true);
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("device_token", PushAgent.getInstance(this).getRegistrationId());
        deviceJson.put("os_version", Build.VERSION.RELEASE);
        deviceJson.put("device_type", "Android");
        JSONObject bigJson = new JSONObject();
        bigJson.put("device", deviceJson);
        String token = readString("user-token_reLogIn", null);
        // The header is added only when a token is stored; login writes one just before calling
        // this method.
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        StringBody stringBody;
        try {
            stringBody = new StringBody(bigJson.toJSONString(), "UTF-8");
            params.setRequestBody(stringBody);
            stringBody.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The response is ignored, so nothing here changes the login that has already succeeded.
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
            }
        });
    }
}
