/*
 * Sends the deposit refund request as soon as initView runs, and again each time the button is
 * pressed. The POST carries the stored token as a Bearer header when one exists, and a wait dialog
 * covers the call. The parsed ReturnData decides the outcome: status 1 closes the screen, and
 * anything else leaves the message on screen for another try.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.Name;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import org.xutils.http.RequestParams;

/**
 * 退还押金：进入即提交退还申请，显示服务器的回复；成功后关闭，失败可重新申请。
 */
public class BackDepositActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvResult;

    @Override
    public int getLayoutId() {
        return R.layout.activity_back_deposit;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("退还押金");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_back_deposit).setOnClickListener(this);
        // tvResult must be assigned before backDeposit, because its callback writes failure
        // messages into it.
        tvResult = (TextView) findViewById(R.id.tv_back_deposit_result);
        backDeposit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_back_deposit:
                backDeposit();
                break;
            default:
                break;
        }
    }

    private void backDeposit() {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        RequestParams params = new RequestParams(URL.BACK_DEPOSIT);
        String token = readString(Name.TOKEN, null);
        // Without a saved token the request still goes out, just with no Authorization header.
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                // The message is toasted in both outcomes, and on failure it also stays in
                // tvResult.
                ToastUtil.toast(BackDepositActivity.this, returnData.message);
                if (returnData.status == 1) {
                    ZhsApplication.getInstance().finishActivity(BackDepositActivity.this);
                } else {
                    tvResult.setText(returnData.message);
                }
            }
        });
    }
}
