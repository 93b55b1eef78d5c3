/*
 * Looks up a child's teacher by the teacher's 11-digit phone number. On success it passes the
 * returned school and class records to InputBabyDateActivity. The fromFlag extra controls the
 * flow: 0, the default, shows a skip link whose confirmation dialog leads to
 * ChooseIntersetsActivity, and 1 is passed on to the next screen as 3. Any other value is passed
 * on as 0.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.ClassInfo;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

//找到老师详情
public class FindTeacherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only skipDialog assigns this, and the cancel button that dismisses it exists only inside
     * that dialog, so the field is set before onClick uses it.
     */
    private Dialog dialog;
    private EditText etTeacherPhone;
    private int fromFlag = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_teacher;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("找到宝宝的老师");
        View tvSkip = findViewById(R.id.tv_skip);
        etTeacherPhone = (EditText) findViewById(R.id.et_teacher_phone);
        findViewById(R.id.bt_next_step).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // A missing extra reads as 0, which shows the skip option.
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        if (fromFlag == 0) {
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next_step:
                findTeacher();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.tv_skip:
                skipDialog();
                break;
            case R.id.bt_cancle:
                dialog.dismiss();
                break;
            case R.id.bt_sure:
                // Confirming a skip starts the interests screen without dismissing the dialog or
                // finishing this activity.
                Intent interestItt = new Intent(this, ChooseIntersetsActivity.class);
                startActivity(interestItt);
                break;
            default:
        }
    }

    //弹出跳过确认对话框
    private void skipDialog() {
        dialog = new Dialog(this, R.style.ChangeWhatDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_skip_find_teacher, null);
        view.findViewById(R.id.bt_cancle).setOnClickListener(this);
        view.findViewById(R.id.bt_sure).setOnClickListener(this);
        dialog.setContentView(view);
        dialog.show();
    }

    //按下下一步,找到老师
    private void findTeacher() {
        String strTeacherPhone = etTeacherPhone.getText().toString().trim();
        if (strTeacherPhone.length() != 11) {
            ToastUtil.toast(this, "您输入的手机号有误~");
        } else {
            final Dialog freshDialog = freshDialog(this);
            freshDialog.show();
            RequestParams params = new RequestParams(URL.FIND_TEACHER);
            String token = readString("user-token_reLogIn", null);
            // The header is added even when no token is stored, in which case its value becomes
            // "Bearer null".
            params.addHeader("Authorization", "Bearer " + token);
            params.addBodyParameter("mobile", strTeacherPhone);
            HttpUtil.HTTPPost(this, params, new GetData() {
                @Override
                public void getString(String strData) {
                    freshDialog.dismiss();
                    ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                    if (returnData.status == 1) {
                        try {
                            // returnData.data is a JSON object string whose school_info and
                            // school_class_info members are parsed again with fastjson into School
                            // and ClassInfo. A JSONException, such as a missing key, is only
                            // printed, so nothing opens and no message is shown.
                            JSONObject jsonObject = new JSONObject(returnData.data);
                            School school = JSON.parseObject(jsonObject.getString("school_info"), School.class);
                            ClassInfo classInfo = JSON.parseObject(jsonObject.getString("school_class_info"), ClassInfo.class);
                            Intent inputBabyInfoItt = new Intent(FindTeacherActivity.this, InputBabyDateActivity.class);
                            inputBabyInfoItt.putExtra("school", school);
                            inputBabyInfoItt.putExtra("classInfo", classInfo);
                            // fromFlag 1 is passed on as 3, while 0 or any other value is passed
                            // on as 0; for example, a caller sending 1 makes InputBabyDateActivity
                            // receive 3.
                            if (fromFlag == 1) {
                                inputBabyInfoItt.putExtra("fromFlag", 3);
                            } else {
                                inputBabyInfoItt.putExtra("fromFlag", 0);
                            }
                            startActivity(inputBabyInfoItt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.toast(FindTeacherActivity.this, returnData.message);
                    }
                }
            });
        }
    }
}
