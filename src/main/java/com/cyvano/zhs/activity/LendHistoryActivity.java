/*
 * Shows the signed-in customer's borrowing history as a pull-up-to-load list, ten records per
 * request. initView fetches the first page into borrowLogList and sets the adapter, or reveals the
 * empty view when nothing comes back. Each pull-up in onRefresh requests the next ten, using the
 * list size as the offset, and appends them. An empty later page appends a single null entry,
 * flagged by isOverFresh, that onItemClick treats as a link to MainActivity; other taps open
 * LendDetailsActivity for a result. onActivityResult then writes the returned record back over the
 * row remembered in openedIndex.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.LendHistoryAdapter;
import com.cyvano.zhs.model.BorrowLog;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * 借阅历史Activity
 */
public class LendHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView lvLend;
    private List<BorrowLog> borrowLogList;
    private LendHistoryAdapter adapter;
    /**
     * Index in borrowLogList of the record last opened in LendDetailsActivity; it is -1 until a
     * row is tapped.
     */
    private int openedIndex = -1;
    /**
     * Set once the server returns an empty page, after which the list ends with exactly one null
     * placeholder entry.
     */
    boolean isOverFresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lend_history;
    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.lend_history);
        findView();
        initEmptyView();
        getBorrowLogList();
        // Gives onRefresh a non-null list to size and extend while no first page has replaced it.
        borrowLogList = new ArrayList<>();
    }

    private void getBorrowLogList() {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        // Loads the first page with no offset; the success path replaces borrowLogList outright
        // rather than appending to it.
        HttpUtil.HTTPGetNoCache(this, URL.LENDHISTORY + "?limit=10", new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    borrowLogList = JSON.parseArray(returnData.data, BorrowLog.class);
                    // A successful but empty first page sets no adapter, so onRefresh later
                    // creates one around the current list.
                    if (borrowLogList.size() != 0) {
                        adapter = new LendHistoryAdapter(LendHistoryActivity.this, borrowLogList);
                        lvLend.setAdapter(adapter);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.toast(LendHistoryActivity.this, returnData.message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.empty_button:
                toChoose();
                break;
        }
    }

    private void toChoose() {
        Intent mainItt = new Intent(this, MainActivity.class);
        // fromFlag 3 makes MainActivity.onNewIntent switch to its second page.
        mainItt.putExtra("fromFlag", 3);
        startActivity(mainItt);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder is always the last entry. With 10 records plus the null, size is 11, and
        // a tap at position 11 maps to index 10, the null, so it goes to the chooser instead of
        // reading a record.
        if (isOverFresh && position==borrowLogList.size()){
            toChoose();
        }
        else {
            // 列表位置从1开始，记录对应的数据下标
            openedIndex = position - 1;
            Intent borrowDetailsItt = new Intent(this, LendDetailsActivity.class);
            borrowDetailsItt.putExtra("BorrowLog", borrowLogList.get(position - 1));
            // 998 is the request code; onActivityResult instead checks for result code 998, which
            // the details screen has to send back along with the updated record.
            startActivityForResult(borrowDetailsItt, 998);
        }
    }

    //绑定控件，初始化布局文件
    private void findView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        lvLend = (PullToRefreshListView) findViewById(R.id.lv_lend_history);
        lvLend.setOnItemClickListener(this);
        //设置上拉刷新文本
        lvLend.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多书目...");
        lvLend.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多书目...");
        lvLend.getLoadingLayoutProxy(false, true).setReleaseLabel("松开之后加载更多书目...");
        lvLend.setOnRefreshListener(this);
    }

    private void initEmptyView() {
        //获得按钮对象
        Button emptyButton = (Button) findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(this);
        emptyButton.setText(R.string.pre_lend);
        ((TextView) findViewById(R.id.empty_tv)).setText(R.string.empty_lend);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 998 replaces the entry; openedIndex picks the row that was opened, and the
        // adapter then redraws it.
        if (resultCode == 998) {
            BorrowLog borrowLog = (BorrowLog) data.getSerializableExtra("BorrowLog");
            //更新适配器中的item
            borrowLogList.set(openedIndex, borrowLog);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of entries already held, so after ten records the request asks
        // for offset=10.
        String url = URL.LENDHISTORY + "?limit=10" + "&offset=" + borrowLogList.size();
        HttpUtil.HTTPGetNoCache(this, url, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // The first page sets no adapter when it is empty or fails.
                    if (adapter == null) {
                        adapter = new LendHistoryAdapter(LendHistoryActivity.this, borrowLogList);
                        lvLend.setAdapter(adapter);
                    }
                    List<BorrowLog> pageBorrowLogs = JSON.parseArray(returnData.data, BorrowLog.class);
                    if (pageBorrowLogs.size() != 0) {
                        borrowLogList.addAll(pageBorrowLogs);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The guard makes repeated empty pages add only one placeholder.
                        if (!isOverFresh){
                            isOverFresh = true;
                            borrowLogList.add(null);
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.toast(LendHistoryActivity.this, returnData.message);
                    }
                } else {
                    ToastUtil.toast(LendHistoryActivity.this, returnData.message);
                }
                // Runs after the success and the failure branches alike, so the pull-up indicator
                // stops in every case.
                lvLend.onRefreshComplete();
            }
        });
    }
}
