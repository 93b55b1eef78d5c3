/*
 * Loads interest categories with their sub-interests, pre-checks those the current customer
 * already has, and on submit posts the checked ids to URL.UPDATE. The GET callback fills
 * interestBigList, runs markChosen and only then sets the adapter, so the list starts with the
 * saved choices checked. sendInterests reads the checked flags from those same objects. A
 * successful update replaces the customer in ZhsApplication and in the saved file. Then it either
 * just closes (fromFlag 1) or opens MainActivity and closes the earlier setup screens.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.chooseInterestAdapter.InterestLvAdapter;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.Interest;
import com.cyvano.zhs.model.InterestBig;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.Name;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 选择兴趣：兴趣分类和其下的兴趣，选中的兴趣随 customer/update 提交，保存返回的用户。
 * fromFlag 1（用户信息页）提交后关闭，否则进入主页。
 */
public class ChooseIntersetsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 when the extra is missing; only 1 skips opening MainActivity after submit.
     */
    private int fromFlag;
    /**
     * Null until the interest list loads; sendInterests treats null as nothing checked.
     */
    private List<InterestBig> interestBigList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_intersets;
    }

    @Override
    public void initView() {
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        ((TextView) findViewById(R.id.tv_title)).setText("选择兴趣");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_choose_interest).setOnClickListener(this);
        final ListView lvInterest = (ListView) findViewById(R.id.lv_choose_interest);
        HttpUtil.HTTPGet(this, URL.INTERSETS2, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // markChosen must run before the adapter is built, so the first drawing
                    // already shows the saved choices.
                    interestBigList = JSON.parseArray(returnData.data, InterestBig.class);
                    markChosen();
                    lvInterest.setAdapter(new InterestLvAdapter(ChooseIntersetsActivity.this, interestBigList));
                } else {
                    ToastUtil.toast(ChooseIntersetsActivity.this, returnData.message);
                }
            }
        });
    }

    /**
     * 用户已有的兴趣预先选中。
     */
    private void markChosen() {
        Customer customer = ZhsApplication.getInstance().customer;
        // With no customer or no saved interests, every checked flag stays as parsed.
        if (customer == null || customer.interests == null) {
            return;
        }
        for (InterestBig interestBig : interestBigList) {
            for (Interest interest : interestBig.sub_categories) {
                for (Interest chosen : customer.interests) {
                    // Flags are only set here, never cleared. An id that matches in several
                    // categories checks each copy.
                    if (chosen.id == interest.id) {
                        interest.checked = true;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_choose_interest:
                sendInterests();
                break;
            default:
                break;
        }
    }

    private void sendInterests() {
        JSONArray interests = new JSONArray();
        if (interestBigList != null) {
            for (InterestBig interestBig : interestBigList) {
                for (Interest interest : interestBig.sub_categories) {
                    if (interest.checked) {
                        // Ids are added in list order, once for each checked entry, so an id
                        // checked under two categories is added twice.
                        interests.add(interest.id);
                    }
                }
            }
        }
        // When nothing is checked, including when the list never loaded, this stops with a toast
        // and sends no request.
        if (interests.isEmpty()) {
            ToastUtil.toast(this, "请至少选择一个兴趣");
            return;
        }
        final Dialog dialog = freshDialog(this);
        dialog.show();
        RequestParams params = new RequestParams(URL.UPDATE);
        String token = readString(Name.TOKEN, null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        JSONObject job = new JSONObject();
        // With checked ids 3 and 7, the body is {"interests":[3,7]}.
        job.put("interests", interests);
        try {
            StringBody stringBody = new StringBody(job.toJSONString(), "UTF-8");
            stringBody.setContentType("application/json");
            params.setRequestBody(stringBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Customer customer = JSON.parseObject(returnData.data, Customer.class);
                    ZhsApplication.getInstance().customer = customer;
                    // Written both in memory and to the "customer" file, so the file copy matches
                    // the in-memory one.
                    FileUtils.writeObjectFile("customer", customer);
                    if (fromFlag != 1) {
                        startActivity(new Intent(ChooseIntersetsActivity.this, MainActivity.class));
                        // finishActivity(Class) does nothing when no screen of that class is open,
                        // so these two calls fit any entry path.
                        ZhsApplication.getInstance().finishActivity(FindTeacherActivity.class);
                        ZhsApplication.getInstance().finishActivity(InputBabyDateActivity.class);
                    }
                    // Runs for every fromFlag; with fromFlag 1, only this screen closes.
                    ZhsApplication.getInstance().finishActivity(ChooseIntersetsActivity.this);
                } else {
                    ToastUtil.toast(ChooseIntersetsActivity.this, returnData.message);
                }
            }
        });
    }
}
