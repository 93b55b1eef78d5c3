/*
 * Shows the result of a borrow. The PreBorrowReturn extra supplies the borrow code, drawn as a 400
 * by 400 QR image and as text, plus an optional pickup date. createQRImage is static, so
 * PackageCodeActivity draws its code the same way.
 */
package com.cyvano.zhs.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.PreBorrowReturn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 借书结果：预借（或一键借书，fromFlag 2）成功，取书码的二维码和文字，以及可取书日期。
 */
public class BorrowResultActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_borrow_result;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("借阅结果");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhsApplication.getInstance().finishActivity(BorrowResultActivity.this);
            }
        });
        // The extra must be present, because its fields are read without a null check.
        PreBorrowReturn preBorrowReturn = (PreBorrowReturn) getIntent().getSerializableExtra("PreBorrowReturn");
        // A missing fromFlag defaults to 0, so only 2 shows the borrow text and every other value
        // shows the pre-borrow text.
        boolean lend = getIntent().getIntExtra("fromFlag", 0) == 2;
        ((TextView) findViewById(R.id.tv_borrow_result)).setText(lend ? "借书成功" : "预借成功");
        String code = String.valueOf(preBorrowReturn.borrow_code);
        ((ImageView) findViewById(R.id.iv_borrow_code)).setImageBitmap(createQRImage(code, 400));
        ((TextView) findViewById(R.id.tv_borrow_code)).setText("取书码：" + code);
        TextView tvFreeDate = (TextView) findViewById(R.id.tv_free_date);
        if (preBorrowReturn.free_date != null) {
            tvFreeDate.setText("可取书日期：" + preBorrowReturn.free_date);
        } else {
            // GONE rather than INVISIBLE, so the line takes no space when there is no date.
            tvFreeDate.setVisibility(View.GONE);
        }
    }

    /**
     * 把文字画成 size x size 的黑白二维码图片。
     */
    public static Bitmap createQRImage(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Pixels are stored row by row: pixel (x, y) sits at y * size + x. Size 400 gives
            // 160000 pixels, and (3, 2) lands at index 803.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers pass this null straight to setImageBitmap.
            return null;
        }
    }
}
