/*
 * Shows the earnings screen as an expandable list that starts fully expanded and cannot be
 * collapsed. The list is filled from locally generated strings and ends with a "没有更多！" footer;
 * only the back button handles clicks.
 */
package com.cyvano.zhs.activity.myAccount;

import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.TradeRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MyEarnsActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_earns;
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("我的收益");
        findViewById(R.id.iv_back).setOnClickListener(this);

        initExpandableListView();
    }

    private void initExpandableListView() {

        ExpandableListView elv = (ExpandableListView) findViewById(R.id.elv_earns);
        TradeRecordAdapter adapter;

        elv.setOnGroupClickListener(this); // 不需要点击事件
        List<List<String>> list = new ArrayList<>();
        // Builds three groups of 7, 8 and 9 items; each item reads as the group's size, then "==",
        // then its index, from "7==0" through "9==8".
        for (int i = 7; i < 10; i++) {
            List<String> strings = new ArrayList<>();
            for (int x = 0; x < i; x++) {
                strings.add(i+"=="+x);
            }
            list.add(strings);
        }
        adapter = new TradeRecordAdapter(this, list);
        elv.setAdapter(adapter);
        // Expands every group; because onGroupClick returns true, they stay open.
        for (int i = 0; i < list.size(); i++) {
            elv.expandGroup(i); // 默认展开
        }

        TextView textView = new TextView(this);
        // dip2px converts 45 dp to pixels for the footer height, while setTextSize(15) uses the
        // default sp unit.
        textView.setHeight(DensityUtil.dip2px(45));
        textView.setText("没有更多！");
        textView.setTextColor(getResources().getColor(R.color.new_hui));
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        elv.addFooterView(textView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
        }

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the group click, so tapping a header does not collapse or expand
        // that group.
        return true;
    }
}
