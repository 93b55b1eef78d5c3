/*
 * Collects a baby's name, birth date and gender, plus an optional class, and posts them as JSON to
 * the profile update endpoint. initView wires the click and gender listeners and reads fromFlag
 * from the intent. initWidget then prefills the fields from the cached customer and takes the
 * school and class either from intent extras or from that customer. The date picker writes only
 * non-future dates into tvBirth, which hasWriteBabyData checks before inputUserData sends the
 * request. On success the returned customer replaces the application-wide copy and the file cache,
 * and fromFlag decides whether the user goes on to choose interests or the screens of this flow
 * are closed.
 */
package com.cyvano.zhs.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Baby;
import com.cyvano.zhs.model.ClassInfo;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class InputBabyDateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values 0 and 3 take school and class from intent extras instead of the cached customer;
     * after a successful save, 0 moves on to interest choosing, 1 and 3 close screens, and any
     * other value stays here.
     */
    private int fromFlag = 0;//从何处跳转过来
    private TextView tvGarden;
    private EditText etName;
    private TextView tvBirth;
    /**
     * Sent as the gender field; it stays "male" unless the girl button gets checked, by the user
     * or by prefill.
     */
    private String babyGender = "male";
    /**
     * -99 marks that no class is known; inputUserData then leaves school_class_id out of the
     * request.
     */
    private int classId = -99;

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_baby_date;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("完善宝宝资料");

        findViewById(R.id.iv_back).setOnClickListener(this);     //返回
        TextView tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);     //跳过

        tvGarden = (TextView) findViewById(R.id.tv_baby_garden);//班级名称
        etName = (EditText) findViewById(R.id.et_baby_name);    //宝宝姓名
        tvBirth = (TextView) findViewById(R.id.tv_baby_birth);  //出生日期
        fromFlag = getIntent().getIntExtra("fromFlag", 0);

        findViewById(R.id.ll_baby_birth).setOnClickListener(this);   //选择时间
        findViewById(R.id.bt_next_step).setOnClickListener(this);    //下一步

        RadioGroup rgGender = (RadioGroup) findViewById(R.id.rg_gender);  //宝宝性别选择
        // Ids other than the two buttons leave babyGender unchanged.
        rgGender.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_boy:
                    babyGender = "male";
                    break;
                case R.id.rb_girl:
                    babyGender = "female";
                    break;
            }
        });
        // Runs after the gender listener is set, so the setChecked calls made while prefilling go
        // through it and babyGender follows the saved gender.
        initWidget();
    }

    private void initWidget() {
        School school = null;
        ClassInfo classInfo = null;
        // Needs a logged-in customer in the application; baby may be null, and then the fields
        // keep their layout values.
        Customer customer = ZhsApplication.getInstance().customer;
        Baby baby = customer.baby;
        if (baby != null) {
            String babyName = baby.name;                //宝宝姓名
            etName.setText(babyName);
            String babyBirth = baby.birthday;           //宝宝生日
            tvBirth.setText(babyBirth);
            // Any saved gender other than "female" checks the boy button.
            if (baby.gender.equals("female")) {         //宝宝性别
                RadioButton rbGirl = (RadioButton) findViewById(R.id.rb_girl);
                rbGirl.setChecked(true);
            } else {
                RadioButton rbBoy = (RadioButton) findViewById(R.id.rb_boy);
                rbBoy.setChecked(true);
            }
        }
        // Entries 0 and 3 arrive with a freshly chosen school and class; the other entries reuse
        // what the customer already has.
        if (fromFlag == 0 || fromFlag == 3) {
            school = (School) getIntent().getSerializableExtra("school");
            classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        } else {
            school = customer.school_info;
            classInfo = customer.school_class_info;
        }
        // Both are needed; if either is missing, classId stays -99 and the garden label keeps its
        // layout text. The names are joined with no separator, so school "A" with class "B" shows
        // "AB".
        if (school != null && classInfo != null) {
            classId = classInfo.id;
            tvGarden.setText(school.name + classInfo.name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(InputBabyDateActivity.this);
                break;
            case R.id.ll_baby_birth://选择时间
                dataPickerDialogShow();
                break;
            case R.id.bt_next_step:
                hasWriteBabyData();
                break;
            case R.id.tv_skip:
                // Opens the main screen without saving anything and without finishing this screen.
                Intent mainItt = new Intent(InputBabyDateActivity.this,MainActivity.class);
                startActivity(mainItt);
                break;
        }
    }

    ////////////////=================弹出日期选择框==================////////////////
    private void dataPickerDialogShow() {
        //当前时间日期
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, the same as the picker's monthOfYear, so the two compare
        // directly.
        final int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog opens on today's month and day five years back. The field is cleared first,
        // so a rejected date leaves it empty and the next-step check reports a missing birthday.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            //判断日期的逻辑上的正确性
            tvBirth.setText("");
            // Year, then month, then day are compared, so only dates after today are rejected and
            // today itself is accepted.
            if (year > currentYear) {
                ToastUtil.toast(InputBabyDateActivity.this, "哎呀，您的宝宝还没有出生呢");
            } else if (currentYear == year && monthOfYear > currentMonth) {
                ToastUtil.toast(this, "哎呀，您的宝宝还没有出生呢");
            } else if (currentYear == year && currentMonth == monthOfYear && dayOfMonth > currentDay) {
                ToastUtil.toast(this, "哎呀，您的宝宝还没有出生呢");
            } else {
                // Converts to a 1-based month; there is no zero padding, so month index 0 and day
                // 5 give "-1-5" after the year.
                monthOfYear += 1;
                tvBirth.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
            }
        }, currentYear - 5, currentMonth, currentDay);
        datePickerDialog.show();
    }

    private void hasWriteBabyData() {
        String babyName = etName.getText().toString().trim();
        String babyBirth = tvBirth.getText().toString().trim();
        // The name is checked before the birthday, so only one message shows at a time.
        if (babyName.isEmpty()) {
            ToastUtil.toast(this, "请填写“宝宝的姓名”");
        } else if (babyBirth.isEmpty()) {
            ToastUtil.toast(this, "请选择“宝宝的生日”");
        } else {
            inputUserData(babyName, babyBirth);
        }
    }

    /**
     * Body shape: {"baby":{"name","birthday","gender"},"school_class_id"}, where the class id is
     * present only when one is known.
     */
    private void inputUserData(String name, String birthday) {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        RequestParams params = new RequestParams(URL.UPDATE);
        // The token is read from stored preferences; without it the request goes out with no
        // Authorization header.
        String token = readString("user-token_reLogIn", null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        JSONObject baby = new JSONObject();
        baby.put("name", name);
        baby.put("birthday", birthday);
        baby.put("gender", babyGender);
        JSONObject job = new JSONObject();
        job.put("baby", baby);
        if (classId != -99) {
            job.put("school_class_id", classId);
        }
        String babyStr = JSONObject.toJSONString(job);
        // If encoding fails, the exception is only printed and the post still runs with no body.
        try {
            StringBody stringBody = new StringBody(babyStr, "UTF-8");
            stringBody.setContentType("application/json");
            params.setRequestBody(stringBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                // The progress dialog is closed before parsing, so it closes on both success and
                // failure replies.
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData,ReturnData.class);
                // A status of 1 means success; any other status shows the server's message and
                // leaves the local customer as it was.
                if (returnData.status==1){
                    Customer customer = JSON.parseObject(returnData.data,Customer.class);
                    ZhsApplication.getInstance().customer = customer;
                    // Saved both in memory and to the "customer" file.
                    FileUtils.writeObjectFile("customer", customer);
                    if (customer.school_info != null){
                        // LendDetailsActivity switches its book list on this mode.
                        ZhsApplication.bookMode = customer.school_info.mode;
                    }
                    if (fromFlag == 0) {
                        Intent chooseInterestItt = new Intent(InputBabyDateActivity.this, ChooseIntersetsActivity.class);
                        startActivity(chooseInterestItt);
                    } else if (fromFlag == 1||fromFlag == 3) {
                        ZhsApplication.getInstance().finishActivity(FindTeacherActivity.class);
                        ZhsApplication.getInstance().finishActivity(InputBabyDateActivity.this);
                        ZhsApplication.getInstance().finishActivity(MainActivity.class);
                    }
                }else {
                    ToastUtil.toast(InputBabyDateActivity.this,returnData.message);
                }
            }
        });
    }

}
