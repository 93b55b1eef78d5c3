/*
 * Shows the member shop screen. It sets the title, closes itself through the application object
 * when back is tapped, and fills a grid from GoodsAdapter. Tapping any cell opens
 * OrderDetailActivity.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.GoodsAdapter;

/**
 * 会员商城：GoodsAdapter 的商品，点击商品进入订单详情。
 */
public class VIPShoppingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_shopping;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("会员商城");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through ZhsApplication.finishActivity instead of calling finish() on the
                // activity itself.
                ZhsApplication.getInstance().finishActivity(VIPShoppingActivity.this);
            }
        });
        GridView gvGoods = (GridView) findViewById(R.id.gv_goods);
        gvGoods.setAdapter(new GoodsAdapter(this));
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are ignored, so every goods cell opens the same order detail
                // screen with no extras attached to the Intent.
                startActivity(new Intent(VIPShoppingActivity.this, OrderDetailActivity.class));
            }
        });
    }
}
