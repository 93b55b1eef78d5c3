/*
 * Message screen with a back button and a list that never gets an adapter. An AdapterView with no
 * adapter counts as empty, so empty_view is what shows.
 */
package com.cyvano.zhs.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;

/**
 * 消息：还没有消息来源，列表为空时显示空视图。
 */
public class MessageActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("消息");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhsApplication.getInstance().finishActivity(MessageActivity.this);
            }
        });
        ListView lvMessage = (ListView) findViewById(R.id.lv_message);
        // If an adapter with items is set later, the list replaces the empty view.
        lvMessage.setEmptyView(findViewById(R.id.empty_view));
    }
}
