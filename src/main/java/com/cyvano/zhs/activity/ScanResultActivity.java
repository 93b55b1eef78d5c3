/*
 * Shows the book found for a scanned ISBN. initView reads the code from the CODE extra, displays
 * it and fetches the book with a GET to the search address plus the code; the callback shows the
 * title and, when the book has at least one image, loads the first into the cover view.
 */
package com.cyvano.zhs.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.URL;

public class ScanResultActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_result;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("扫描结果");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhsApplication.getInstance().finishActivity(ScanResultActivity.this);
            }
        });
        // Without a CODE extra this is null, and string concatenation then shows the text "null"
        // after the label.
        String code = getIntent().getStringExtra("CODE");
        TextView tvIsbn = (TextView) findViewById(R.id.tv_isbn);
        tvIsbn.setText("ISBN：" + code);

        HttpUtil.HTTPGet(this, URL.SEARCHISBN + code, new GetData() {
            @Override
            public void getString(String strData) {
                Book book = JSON.parseObject(strData, Book.class);
                TextView tvName = (TextView) findViewById(R.id.tv_name);
                tvName.setText("书名：" + book.title);


                // Only the first image is shown; an empty list leaves the cover view as laid out.
                if (book.images.size() != 0) {
                    ImageLodaUtils.loadImage((ImageView) findViewById(R.id.iv_book1), book.images.get(0));
                }

            }
        });

    }
}
