/*
 * Sends the user's trimmed feedback text to the feedback endpoint and closes the screen when the
 * server reports success; the back icon also closes it.
 */
package com.cyvano.zhs.activity;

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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
private EditText etFeedback;
    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("意见反馈");
        etFeedback = (EditText) findViewById(R.id.et_user_feedback);
        findViewById(R.id.bt_feedback_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_feedback_submit:
                checkFeedback();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private void checkFeedback() {
        String strFeedBack = etFeedback.getText().toString().trim();
        // Trimming first means input made only of spaces counts as empty and is not sent.
        if (strFeedBack.isEmpty()) {
            ToastUtil.toast(this, "您的输入为空，让我们很为难哟~~");
        } else {
            RequestParams params = new RequestParams(URL.FEEDBACK);
            params.addBodyParameter("content", strFeedBack);
            // The token is read from stored preferences under this key; when none is saved, the
            // request goes out with no Authorization header.
            String token = readString("user-token_reLogIn", null);
            if (token != null) {
                params.addHeader("Authorization", "Bearer " + token);
            }
            HttpUtil.HTTPPost(this, params, new GetData() {
                @Override
                public void getString(String strData) {
                    ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                    // Status 1 closes the screen. In every case the server message is still shown,
                    // using this activity as the toast context.
                    if(returnData.status==1){
                        ZhsApplication.getInstance().finishActivity(FeedBackActivity.this);
                    }
                    ToastUtil.toast(FeedBackActivity.this,returnData.message);
                }
            });
        }
    }
}
