/*
 * Shows one book from a book bag and lets the user add it to or remove it from favorites, or ask
 * to pre-borrow it. initView reads "fromFlag" from the intent: 1 loads the bag by id over HTTP,
 * while 0 and 3 take the serialized bag from the extras, and 3 also marks it as already favorited.
 * initBookbag fills the views and attaches the button listeners, so the buttons do nothing until a
 * bag is present. After that, fromFlag also records whether the bag is a favorite: the favorite
 * callbacks set it to 3 or 2, and each success stores the updated bag as the activity result.
 */
package com.cyvano.zhs.activity.bookDetails;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.BorrowResultActivity;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.InputBabyDateActivity;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.model.Author;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.model.PreBorrowReturn;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.List;

import org.xutils.http.RequestParams;

public class BookDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The bag every click handler works on; it comes from the intent extras or from the GET
     * response in getBookBag.
     */
    private BookBag bookBag;
    /**
     * Holds 0, 1 or 3 on entry, then 3 after a successful collect and 2 after a successful
     * removeCollect; onClick checks only whether it equals 3.
     */
    private int fromFlag;
    /**
     * Assigned only in initBookbag, so it stays null until a bag has been shown.
     */
    private Button btCollect;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_details;
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("详情");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Intent intent = getIntent();
        // When the extra is absent the flag defaults to 0, so the bag is read from the extras.
        fromFlag = intent.getIntExtra("fromFlag", 0);
        if (fromFlag == 1) {
            // A missing id defaults to 0, and that id is still requested.
            int bookBagId = intent.getIntExtra("PACKAGE_ID", 0);
            getBookBag(bookBagId);
        } else if (fromFlag == 0) {
            bookBag = (BookBag) intent.getExtras().getSerializable("BOOKBAG");
            initBookbag(bookBag);
        } else if (fromFlag == 3) {
            bookBag = (BookBag) intent.getExtras().getSerializable("BOOKBAG");
            initBookbag(bookBag);
            // This line must run after initBookbag, because initBookbag assigns btCollect.
            btCollect.setText("取消收藏");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_collect:
                // The flag acts as the favorite state. For example, a screen opened with 0 becomes
                // 3 after a successful collect, so the next tap calls removeCollect.
                if (fromFlag != 3) {
                    collect(bookBag);
                } else {
                    removeCollect(bookBag);
                }
                break;
            case R.id.bt_pre_lend:
                preLend(bookBag);
                break;
            default:
                break;
        }
    }

    private void collect(BookBag bookbag) {
        // Favoriting and unfavoriting use the same "/favor" URL; only the "action=remove" body
        // parameter sent by removeCollect tells them apart.
        RequestParams requestParams = new RequestParams(URL.PACKAGE_ID +
                bookbag.id + "/favor");
        // The token is read from stored preferences. Without it the request goes out with no
        // Authorization header.
        String accessToken = readString("user-token_reLogIn", null);
        if (accessToken != null) {
            requestParams.addHeader("Authorization", "Bearer " + accessToken);
        }
        HttpUtil.HTTPPost(this, requestParams, new GetData() {
            @Override
            public void getString(String strData) {
                // Only status 1 counts as success. Any other status just shows the server message
                // and leaves the button text and fromFlag unchanged.
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                    btCollect.setText("取消收藏");
                    bookbag.setCoolect(true);
                    // The result lets the calling screen refresh this bag; a later toggle replaces
                    // this result.
                    setResult(RESULT_OK, new Intent().putExtra("BOOKBAG", bookbag));
                    fromFlag = 3;
                } else {
                    ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                }
            }
        });
    }

    private void removeCollect(BookBag bookBag) {
        RequestParams requestParams = new RequestParams(URL.PACKAGE_ID +
                bookBag.id + "/favor");
        String accessToken = readString("user-token_reLogIn", null);
        if (accessToken != null) {
            requestParams.addHeader("Authorization", "Bearer " + accessToken);
        }
        requestParams.addBodyParameter("action", "remove");
        HttpUtil.HTTPPost(BookDetailsActivity.this, requestParams, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                    bookBag.setCoolect(false);
                    setResult(RESULT_OK, new Intent().putExtra("BOOKBAG", bookBag));
                    btCollect.setText("点击收藏");
                    // This is 2 rather than 0, but onClick treats every value other than 3 as not
                    // favorited.
                    fromFlag = 2;
                } else {
                    ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                }
            }
        });
    }

    private void getBookBag(int bookBagId) {
        // The dialog is dismissed first thing in the callback, so it closes on both success and
        // failure.
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPGet(BookDetailsActivity.this, URL.PACKAGE_ID + bookBagId, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // This replaces the field. Only at this point does initBookbag attach the
                    // button listeners for the fromFlag 1 path.
                    bookBag = JSON.parseObject(returnData.data, BookBag.class);
                    initBookbag(bookBag);
                } else {
                    ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                }
            }
        });
    }

    private void preLend(BookBag bookbag) {
        final Dialog dialog = freshDialog(this);
        RequestParams requestParams = new RequestParams(URL.PACKAGE_ID +
                bookbag.id + "/pre-borrow");
        String accessToken = readString("user-token_reLogIn", null);
        if (accessToken != null) {
            requestParams.addHeader("Authorization", "Bearer " + accessToken);
        }
        Customer customer = ZhsApplication.getInstance().customer;
        // Two local checks run before any request is sent. With no school, the user goes to
        // FindTeacherActivity with fromFlag 1; with payment_status "not_paid", the user goes to
        // the deposit screen. In both cases the request built above is never sent.
        if (customer.school_info == null) {
            ToastUtil.toast(this, "请先找老师选择幼儿园");
            Intent findTeacherItt = new Intent(BookDetailsActivity.this, FindTeacherActivity.class);
            findTeacherItt.putExtra("fromFlag", 1);
            startActivity(findTeacherItt);
        } else if (customer.payment_status.equals("not_paid")) {
            ToastUtil.toast(this, "请支付押金");
            Intent payDepositItt = new Intent(BookDetailsActivity.this, MyDepositActivity.class);
            startActivity(payDepositItt);
        } else {
            dialog.show();
            HttpUtil.HTTPPost(BookDetailsActivity.this, requestParams, new GetData() {
                @Override
                public void getString(String strData) {
                    dialog.dismiss();
                    ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                    if (returnData.status == 1) {
                        PreBorrowReturn preBorrowReturn = JSON.parseObject(returnData.data, PreBorrowReturn.class);
                        // pre_borrow 0 and 3 only show the reason. 1 opens the borrow result and
                        // closes this screen. 2 shows the reason and opens the deposit screen with
                        // deposit 0. Any other value is ignored.
                        if (preBorrowReturn.pre_borrow == 0) {
                            ToastUtil.toast(BookDetailsActivity.this, preBorrowReturn.reason);
                        } else if (preBorrowReturn.pre_borrow == 1) {

                            Intent bwReSItt = new Intent(BookDetailsActivity.this, BorrowResultActivity.class);
                            bwReSItt.putExtra("PreBorrowReturn", preBorrowReturn);
                            startActivity(bwReSItt);
                            ZhsApplication.getInstance().finishActivity(BookDetailsActivity.this);

                        } else if (preBorrowReturn.pre_borrow == 2) {
                            ToastUtil.toast(BookDetailsActivity.this, preBorrowReturn.reason);
                            Intent rechargeItt = new Intent(BookDetailsActivity.this, MyDepositActivity.class);
                            rechargeItt.putExtra("deposit", 0);
                            startActivity(rechargeItt);

                        } else if (preBorrowReturn.pre_borrow == 3) {
                            ToastUtil.toast(BookDetailsActivity.this, preBorrowReturn.reason);
                        }
                    } else {
                        // Only an exact match on this message opens InputBabyDateActivity; the
                        // toast after it shows either way.
                        if (returnData.message.equals("请找到老师选择幼儿园")) {
                            Intent improveItt = new Intent(BookDetailsActivity.this, InputBabyDateActivity.class);
                            startActivity(improveItt);
                        }
                        ToastUtil.toast(BookDetailsActivity.this, returnData.message);
                    }
                }
            });
        }
    }

    /**
     * With an empty books_list only the buttons are wired, and the book's fields stay blank.
     */
    private void initBookbag(BookBag bookBag) {
        List<Book> bookList = bookBag.books_list;
        btCollect = (Button) findViewById(R.id.bt_collect);
        btCollect.setOnClickListener(this);
        findViewById(R.id.bt_pre_lend).setOnClickListener(this);
        if (bookList.size() == 0) {
            return;
        }
        // Only the first book of the bag is shown.
        Book book = bookList.get(0);
        ImageView ivBook = (ImageView) findViewById(R.id.iv_book);
        List<Images> images = book.images;
        if (images.size() != 0) {
            // Only the first image is loaded; with no images the view keeps whatever the layout
            // gives it.
            ImageLodaUtils.loadImage(ivBook, images.get(0));
        }
        TextView tvBookName = (TextView) findViewById(R.id.tv_book);
        tvBookName.setText(book.title);
        TextView tvAuthor = (TextView) findViewById(R.id.tv_author);
        StringBuilder strAuthor = new StringBuilder();
        for (Author author : book.authors) {
            strAuthor.append(author.name);
            // Each author is compared by reference with the list's last element, so the text is
            // set once with names joined by "、". For example, authors A and B give "作者：A、B". With
            // an empty authors list the author text is never set.
            if (author == book.authors.get(book.authors.size() - 1)) {
                tvAuthor.setText("作者：" + strAuthor);
                break;
            }
            strAuthor.append("、");
        }
        TextView tvIsbn = (TextView) findViewById(R.id.tv_isbn);
        tvIsbn.setText("isbn：" + book.isbn);
        TextView tvPress = (TextView) findViewById(R.id.tv_press);
        tvPress.setText("出版社：" + book.press);
        TextView tvRecommend = (TextView) findViewById(R.id.tv_editting_recommend);
        tvRecommend.setText(book.summary);
    }
}
