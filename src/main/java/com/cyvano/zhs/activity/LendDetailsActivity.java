/*
 * Shows one borrow record passed in through the "BorrowLog" extra: the package's books in a
 * horizontal list, their titles joined in one line, and labels, times and colours that depend on
 * the status. Only the "pre-borrow" branch makes the three action buttons visible: view the pickup
 * code, cancel the pre-borrow, or go to pick up. Cancelling posts the borrow code; on success it
 * hides the buttons, marks the record finished and switches resultCode to 998. back() returns the
 * record with resultCode to the caller, and both the back icon and any key press go through it.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.LendDetailsHlvAdapter;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.BorrowLog;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.HorizontalListView;
import com.cyvano.zhs.utils.URL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;

public class LendDetailsActivity extends BaseActivity implements View.OnClickListener{
    private BorrowLog borrowLog;
    private TextView tvStatus;
    private Button btGetBook,btBookCode,btCancel;
    /**
     * Handed to setResult in back(), so the caller can tell a cancelled pre-borrow (998) from a
     * plain return (1000).
     */
    private int resultCode = 1000;//默认：1000，取消预借：998

    @Override
    public int getLayoutId() {
        return R.layout.activity_lend_details;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);      //返回

        borrowLog = (BorrowLog) getIntent().getSerializableExtra("BorrowLog");
        // Expects the record to carry package_info and package_setting.
        BookBag bookBag = borrowLog.package_info.package_setting;
        List<Book> bookList = bookBag.books_list;
        HorizontalListView hlv = (HorizontalListView) findViewById(R.id.hlv_lend_book);
        // "package" and any unknown mode list the books; "book" lists only the first book's
        // images, so books_list must then hold at least one book.
        switch (ZhsApplication.bookMode) {
            case "package":
                hlv.setAdapter(new LendDetailsHlvAdapter(this, bookList));
                break;
            case "book":
                hlv.setAdapter(new LendDetailsHlvAdapter(this, bookList.get(0).images));
                break;
            default:
                hlv.setAdapter(new LendDetailsHlvAdapter(this, bookList));
                break;
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);                 //设置书包名称
        tvTitle.setText(bookBag.title);
        TextView tvBooks = (TextView) findViewById(R.id.tv_books);//包内书
        StringBuilder bookNames = new StringBuilder();
        // Puts "、" between titles but not after the last one, so A, B, C gives "A、B、C"; an empty
        // list gives an empty line.
        for (int bookCount = 0; bookCount < bookList.size(); bookCount++){
            bookNames.append(bookList.get(bookCount).title);
            if (bookCount >= bookList.size()-1){
                break;
            }else {
                bookNames.append("、");
            }
        }
        tvBooks.setText(bookNames);
        String status = borrowLog.status;
        tvStatus = (TextView) findViewById(R.id.tv_lend_status);                  //借阅状态
        btGetBook = (Button) findSetListener(R.id.bt_get_book);//前往取书按钮
        btBookCode = (Button) findSetListener(R.id.bt_book_code);//查看取书码按钮
        btCancel = (Button) findSetListener(R.id.bt_cancle);//取消预借按钮
        TextView tvLendTime = (TextView) findViewById(R.id.tv_lend_time);           //开始时间
        TextView tvReturnTime = (TextView) findViewById(R.id.tv_back_time);            //结束时间
        // A status outside these four leaves the labels as the layout set them.
        if ("borrowed".equals(status)) {
            tvStatus.setText("借阅状态：借阅中");
            tvLendTime.setText("取书时间："+borrowLog.borrow_start);
            tvReturnTime.setText("最迟归还："+borrowLog.borrow_end);
            tvLendTime.setTextColor(getResources().getColor(R.color.yellow));
            tvReturnTime.setTextColor(getResources().getColor(R.color.yellow));
        } else if ("finished".equals(status)) {
            //未归还即为已取消预借
            if (borrowLog.return_at == null) {
                tvStatus.setText("借阅状态：已取消预借");
                tvLendTime.setText("预借时间："+borrowLog.created_at);
                tvReturnTime.setText("取消时间："+borrowLog.updated_at);
                tvLendTime.setTextColor(getResources().getColor(R.color.gray));
                tvReturnTime.setTextColor(getResources().getColor(R.color.gray));
            }else {
                tvStatus.setText("借阅状态：已归还");
                tvLendTime.setText("取书时间："+borrowLog.borrow_start);
                tvReturnTime.setText("归还时间："+borrowLog.return_at);
                tvLendTime.setTextColor(getResources().getColor(R.color.green));
                tvReturnTime.setTextColor(getResources().getColor(R.color.green));
            }
        } else if ("pre-borrow".equals(status)) {
            tvStatus.setText("借阅状态：已预借");
            tvLendTime.setText("预借时间：" + borrowLog.created_at);
            // The pickup deadline is created_at plus one day, computed by oneDayLater.
            tvReturnTime.setText("最迟取书：" + oneDayLater(borrowLog.created_at));
            tvLendTime.setTextColor(getResources().getColor(R.color.blue));
            tvReturnTime.setTextColor(getResources().getColor(R.color.blue));
            //设置取消预借、查看取书码和前往取书按钮出现
            btBookCode.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.VISIBLE);
            btGetBook.setVisibility(View.VISIBLE);
        } else if ("overdue".equals(status)) {
            tvStatus.setText("借阅状态：逾期未还");
            tvLendTime.setText("取书时间："+borrowLog.borrow_start);
            tvReturnTime.setText("最迟归还："+borrowLog.borrow_end);
            tvReturnTime.setTextColor(getResources().getColor(R.color.red));
            tvLendTime.setTextColor(getResources().getColor(R.color.red));
        }
    }
    /**
     * Finds the view, makes this activity its click listener and returns it for the caller to
     * cast.
     */
    public View findSetListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                back();
                break;
            case R.id.bt_book_code:
                Intent codeItt = new Intent(LendDetailsActivity.this,PackageCodeActivity.class);
                codeItt.putExtra("BorrowLog",borrowLog);
                startActivity(codeItt);
                break;
            case R.id.bt_cancle:
                canclePreBorrow(borrowLog.borrow_code);
                break;
            case R.id.bt_get_book:
                Intent intent = new Intent(LendDetailsActivity.this, OneKeyLendActivity.class);
                // Tells OneKeyLendActivity it was opened from a borrow record and passes the
                // package id as "Pid".
                intent.putExtra("fromFlag", 1);
                intent.putExtra("Pid", borrowLog.package_info.package_setting.id);
                startActivity(intent);
                break;
        }
    }
    private void back(){
        Intent backItt = new Intent(LendDetailsActivity.this,LendHistoryActivity.class);
        backItt.putExtra("BorrowLog",borrowLog);
        // The returned record carries any status change made by a cancel.
        setResult(resultCode,backItt);
        ZhsApplication.getInstance().finishActivity(LendDetailsActivity.this);
    }
    public void canclePreBorrow(String code) {
        RequestParams params = new RequestParams(URL.CANCLEPREBORROW);
        String token = readString("user-token_reLogIn", null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        params.addBodyParameter("borrow_code",code);
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData,ReturnData.class);
                // Only a success changes the screen and the result; the server's message is shown
                // in both cases.
                if (returnData.status == 1){//成功
                    btBookCode.setVisibility(View.GONE);
                    btCancel.setVisibility(View.GONE);
                    btGetBook.setVisibility(View.GONE);
                    // Changes only this local copy, which back() hands to the caller.
                    borrowLog.setStatus("finished");//取消完成借阅
                    tvStatus.setText("借阅状态：已取消预借");
                    resultCode = 998;
                }
                ToastUtil.toast(LendDetailsActivity.this,returnData.message);
            }
        });
    }
    //任意按键都返回上一页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, volume keys included.
        back();
        return true;
    }
    //预借时间加一天作为最迟取书时间
    public String oneDayLater(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String seconds = null;
        try {
            Date date = sdr.parse(time);
            long millis = date.getTime();
            String laterMillis = String.valueOf(86400000L + millis);
            seconds = laterMillis.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return secondsToTime(seconds);
    }
    public String secondsToTime(String time) {
        // Uses the device's default locale, unlike the parser above, with the same pattern.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int seconds = Integer.parseInt(time);
        // Multiplying by 1000L makes the product a long, so it does not overflow int.
        return sdr.format(new Date(seconds * 1000L));
    }
}
