/*
 * Shows the user's collected book bags in a grid loaded from URL.COLLECTION, and shows an empty
 * view with a browse button when there are none. Tapping a bag opens the package or book detail
 * screen, chosen by ZhsApplication.bookMode, and records its position in openedIndex. When that
 * screen returns, onActivityResult removes the bag if the returned BookBag is no longer collected,
 * then refreshes the grid's adapter. An empty list, whether loaded empty or emptied by removal,
 * switches to the same empty view through initEmptyView.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.bookDetails.BookDetailsActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.adapter.CollectAdapter;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced as a whole by the parsed server list in getBookList; the click and result handlers
     * index into it by grid position.
     */
    private List<BookBag> bookBagList = new ArrayList<>();
    private GridView gvCollect;

    /**
     * Position of the bag last opened for details; -1 means none has been opened yet. It is not
     * reset after a result.
     */
    private int openedIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.my_collect);
        //获取控件
        gvCollect = (GridView) findViewById(R.id.gv_collect);

        findViewById(R.id.iv_back).setOnClickListener(this);
        //获取收藏书包列表
        getBookList();

        // The item listener is set after the request is sent; the response arrives through the
        // callback, which sets the adapter.
        gvCollect.setOnItemClickListener(this);

    }

    public void getBookList() {

        // Status 1 fills the grid or shows the empty view, status 0 shows the server message, and
        // any other status is ignored.
        HttpUtil.HTTPGetNoCache(this, URL.COLLECTION, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    bookBagList = JSON.parseArray(returnData.data, BookBag.class);

                    // The adapter is only set when there is data, so an empty result leaves the
                    // grid without an adapter.
                    if (bookBagList.size() != 0) {
                        gvCollect.setAdapter(new CollectAdapter(MyCollectActivity.this, bookBagList));


                    } else {//无数据,使用空视图
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        initEmptyView();

                    }
                } else if (returnData.status == 0) {
                    ToastUtil.toast(MyCollectActivity.this, returnData.message);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.empty_button:
                toChooseBook();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }


    private void toChooseBook() {
        Intent mainItt = new Intent(this, MainActivity.class);
        // Opens the main screen with fromFlag 3 so the user can pick books to collect.
        mainItt.putExtra("fromFlag", 3);
        startActivity(mainItt);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the list size, one past the last bag, goes to the book chooser. For
        // example, with 4 bags, positions 0 to 3 open details and position 4 opens the chooser.
        if (bookBagList.size() != 0) {
            if (position != bookBagList.size()) {
                Intent intent;
                // Any mode other than "book", including unknown strings, opens the package detail
                // screen.
                switch (ZhsApplication.bookMode) {
                    case "package":
                        intent = new Intent(MyCollectActivity.this, PackageDetailsActivity.class);
                        break;
                    case "book":
                        intent = new Intent(MyCollectActivity.this, BookDetailsActivity.class);
                        break;
                    default:
                        intent = new Intent(MyCollectActivity.this, PackageDetailsActivity.class);
                        break;
                }

                BookBag bookBag = bookBagList.get(position);
                //传递对象
                Bundle bundle = new Bundle();
                // The detail screen is expected to send back a BookBag under the same "BOOKBAG"
                // key; onActivityResult reads its isCoolect flag.
                bundle.putSerializable("BOOKBAG", bookBag);
                intent.putExtras(bundle);
                intent.putExtra("fromFlag", 3);
                openedIndex = position;
                // Request code 3 is not checked in onActivityResult, which instead relies on
                // openedIndex and the returned data.
                startActivityForResult(intent, 3);
            } else {
                toChooseBook();
            }
        }
    }

    /**
     * 初始化空视图
     */
    private void initEmptyView() {

        Button emptyButton = (Button) findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.empty_tv)).setText(R.string.empty_collect);
        // Button label: "collect now".
        emptyButton.setText("马上收藏");
    }


    /**
     * 移除已取消收藏的条目
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Acts only after a bag was opened and the returned intent carries data; the result code
        // is not checked.
        if (openedIndex > -1 && data != null) {

            BookBag bookBag = (BookBag) data.getSerializableExtra("BOOKBAG");
            if (!bookBag.isCoolect) {
                // Removes by the stored position, which assumes the list has not changed since the
                // click. For example, opening position 2 and un-collecting it removes index 2.
                bookBagList.remove(openedIndex);
                ((BaseAdapter) gvCollect.getAdapter()).notifyDataSetChanged();
                // Switches to the empty view once the last collected bag is removed.
                if (bookBagList.size() == 0) {//无数据,使用空视图
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    initEmptyView();
                }
            }

        }

    }
}
