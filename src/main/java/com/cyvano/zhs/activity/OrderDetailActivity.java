/*
 * Shows the order detail screen with a fixed title, and its back arrow finishes the activity.
 */
package com.cyvano.zhs.activity;

import android.view.View;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView() {
        //头部
        initTitle();

    }

    private void initTitle(){
        // The back arrow goes through the application's finishActivity, like the other screens,
        // rather than calling finish directly.
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }
}
