/*
 * Shows the borrow code of the BorrowLog passed in the intent, drawn by
 * BorrowResultActivity.createQRImage at 400 by 400 and repeated as text.
 */
package com.cyvano.zhs.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.BorrowLog;

/**
 * 取书码：借阅记录的 borrow_code 以二维码和文字显示。
 */
public class PackageCodeActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_package_code;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("取书码");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhsApplication.getInstance().finishActivity(PackageCodeActivity.this);
            }
        });
        // The BorrowLog extra must be present, since it is dereferenced at once. String.valueOf
        // turns the code into the text that the QR image encodes.
        BorrowLog borrowLog = (BorrowLog) getIntent().getSerializableExtra("BorrowLog");
        String code = String.valueOf(borrowLog.borrow_code);
        ((ImageView) findViewById(R.id.iv_borrow_code)).setImageBitmap(BorrowResultActivity.createQRImage(code, 400));
        ((TextView) findViewById(R.id.tv_borrow_code)).setText("取书码：" + code);
    }
}
