/*
 * Menu screen with two buttons: one opens ApplyGarendActivity and the other
 * RecommendGardenActivity. Back closes it through ZhsApplication.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.applyGarden.ApplyGarendActivity;
import com.cyvano.zhs.activity.applyGarden.RecommendGardenActivity;

/**
 * 一园一馆：申请成为合作园，或推荐幼儿园。
 */
public class ALibraryActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_alibrary;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("一园一馆");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_apply_garden).setOnClickListener(this);
        findViewById(R.id.bt_recommend_garden).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Going through ZhsApplication removes the entry from the activity list before
                // finishing, instead of waiting for onDestroy to do it.
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_apply_garden:
                startActivity(new Intent(this, ApplyGarendActivity.class));
                break;
            case R.id.bt_recommend_garden:
                startActivity(new Intent(this, RecommendGardenActivity.class));
                break;
            default:
                break;
        }
    }
}
