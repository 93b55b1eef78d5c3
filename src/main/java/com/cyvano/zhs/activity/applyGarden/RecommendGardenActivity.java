/*
 * Collects a recommendation of a kindergarten from a parent and posts it to the server. The six
 * fields are checked in a fixed order, and the toast names the first one that is empty, so nothing
 * is sent until all are filled. Submit adds the stored token as a Bearer header only when one
 * exists. A status-1 response closes the screen, and the server's message is shown either way.
 */
package com.cyvano.zhs.activity.applyGarden;

import android.view.View;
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

import org.xutils.http.RequestParams;

public class RecommendGardenActivity extends BaseActivity implements View.OnClickListener {
    private EditText etGardenName, etGardenAddress, etYourName, etBabyClass, etBabyName, etYourPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_garden;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我要推荐");
        findAndSetListener(R.id.iv_back);
        findAndSetListener(R.id.bt_recommend_submit);
        findWidget();
    }

    /**
     * Unlike the same helper in ApplyGarendActivity, this one returns nothing.
     */
    private void findAndSetListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_recommend_submit://提交推荐信息
                checkCanSubmit();
                break;
        }
    }

    private void findWidget() {
        etGardenName = (EditText) findViewById(R.id.et_garden_name);
        etGardenAddress = (EditText) findViewById(R.id.et_garden_address);
        etYourName = (EditText) findViewById(R.id.et_your_name);
        etBabyClass = (EditText) findViewById(R.id.et_baby_class);
        etBabyName = (EditText) findViewById(R.id.et_baby_name);
        etYourPhone = (EditText) findViewById(R.id.et_your_phone);
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as empty and blocks submission.
     */
    private void checkCanSubmit() {
        String strGardenName = etGardenName.getText().toString().trim();
        String strGardenAddress = etGardenAddress.getText().toString().trim();
        String strYourName = etYourName.getText().toString().trim();
        String strBabyClass = etBabyClass.getText().toString().trim();
        String strBabyName = etBabyName.getText().toString().trim();
        String strYourPhone = etYourPhone.getText().toString().trim();
        if (strGardenName.isEmpty()) {
            ToastUtil.toast(this, "请填写“幼儿园名称”！");
        } else if (strGardenAddress.isEmpty()) {
            ToastUtil.toast(this, "请填写“幼儿园地址”！");
        } else if (strYourName.isEmpty()) {
            ToastUtil.toast(this, "请填写“幼儿园联系方式”！");
        } else if (strBabyName.isEmpty()) {
            ToastUtil.toast(this, "请填写“宝宝姓名”！");
        } else if (strBabyClass.isEmpty()) {
            ToastUtil.toast(this, "请填写“宝贝所在班级”！");
        } else if (strYourPhone.isEmpty()) {
            ToastUtil.toast(this, "请填写“您的联系方式”！");
        } else {
            RequestParams params = new RequestParams(URL.RECOMMEND_GARDEN);
            params.addBodyParameter("name", strGardenName);
            params.addBodyParameter("address", strGardenAddress);
            params.addBodyParameter("name_of_class", strBabyClass);
            // The value from etYourName is sent as "name_of_parent".
            params.addBodyParameter("name_of_parent", strYourName);
            params.addBodyParameter("name_of_baby", strBabyName);
            params.addBodyParameter("telephone_of_paren", strYourPhone);
            submit(params);
        }
    }

    private void submit(RequestParams params) {
        String token = readString("user-token_reLogIn", null);
        // When no token is stored, the request goes out without an Authorization header.
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // Closes this instance on success; on failure the form stays open with its
                    // values so it can be sent again.
                    ZhsApplication.getInstance().finishActivity(RecommendGardenActivity.this);
                }
                ToastUtil.toast(RecommendGardenActivity.this, returnData.message);
            }
        });
    }
}
