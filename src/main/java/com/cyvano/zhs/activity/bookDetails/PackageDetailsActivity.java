/*
 * Shows a whole book bag with two tabs in one frame: the bag's contents (BookBagFragment) and its
 * details (DetailsFragment). Both fragments receive the same Bundle, which holds the bag under
 * "BOOKBAG". Entry follows "fromFlag": 1 fetches the bag by id and builds that Bundle, while 0 and
 * 3 use the intent extras directly, and 3 also marks the bag as favorited. initBookbag attaches
 * the controls and opens tab 1. Favorite toggling keeps its state in fromFlag (3 means favorited),
 * and pre-borrow checks the customer's school and payment before posting.
 */
package com.cyvano.zhs.activity.bookDetails;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.BorrowResultActivity;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.InputBabyDateActivity;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.fragment.bookBagDetails.BookBagFragment;
import com.cyvano.zhs.fragment.bookBagDetails.DetailsFragment;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.PreBorrowReturn;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import org.xutils.http.RequestParams;

public class PackageDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Left null until tab 1 is first selected; selectFragment creates it then.
     */
    public BookBagFragment bookBagFragment;
    private ImageView lineBookBag;
    private ImageView lineDetails;
    private DetailsFragment detailsFragment;
    /**
     * Either the intent extras or a Bundle built from the GET response. It serves as the arguments
     * for both fragments and as the extras of the result intent.
     */
    private Bundle bookBagBundle;
    private BookBag bookBag;
    /**
     * 1 means the bag tab and 2 the details tab. selectFragment sets it before calling
     * hideFragment, which reads it to decide what to hide.
     */
    private int currentFragmentFlag = 1;
    private int fromFlag;
    private Button btCollect;

    @Override
    public int getLayoutId() {
        return R.layout.activity_package_details;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        fromFlag = intent.getIntExtra("fromFlag", 0);
        if (fromFlag == 1) {
            int bookBagId = intent.getIntExtra("PACKAGE_ID", 0);
            getBookBag(bookBagId);
        } else if (fromFlag == 0) {
            bookBagBundle = intent.getExtras();
            bookBag = (BookBag) bookBagBundle.getSerializable("BOOKBAG");
            initBookbag();
        } else if (fromFlag == 3) {
            bookBagBundle = intent.getExtras();
            bookBag = (BookBag) bookBagBundle.getSerializable("BOOKBAG");
            initBookbag();
            // This line must run after initBookbag, which assigns btCollect.
            btCollect.setText("取消收藏");
        }
        // Attached on every path right away, even while a fetch for fromFlag 1 is still pending.
        findViewById(R.id.iv_package_share).setOnClickListener(this);
    }

    /**
     * Attaches every tab and button listener and shows tab 1; it needs bookBagBundle to be set
     * first, because the fragments take it as arguments.
     */
    private void initBookbag() {
        lineBookBag = (ImageView) findViewById(R.id.line_bag);
        lineDetails = (ImageView) findViewById(R.id.line_details);
        findViewById(R.id.book_bag).setOnClickListener(this);
        findViewById(R.id.book_details).setOnClickListener(this);
        findViewById(R.id.iv_back_details).setOnClickListener(this);
        findViewById(R.id.bt_pre_lend).setOnClickListener(this);
        btCollect = (Button) findViewById(R.id.bt_collect);
        btCollect.setOnClickListener(this);
        selectFragment(1);
    }

    private void getBookBag(int bookBagId) {
        final Dialog dialog = freshDialog(this);
        dialog.show();
        HttpUtil.HTTPGet(this, URL.PACKAGE_ID + bookBagId, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // A fresh Bundle is built so that the fragments and the favorite result see
                    // the fetched bag under the same key the extras path uses.
                    bookBagBundle = new Bundle();
                    bookBag = JSON.parseObject(returnData.data, BookBag.class);
                    bookBagBundle.putSerializable("BOOKBAG", bookBag);
                    initBookbag();
                } else {
                    ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_details:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.book_bag:
                selectFragment(1);
                break;
            case R.id.book_details:
                selectFragment(2);
                break;
            case R.id.bt_pre_lend:
                preLend(bookBag);
                break;
            case R.id.bt_collect:
                // The bag is taken from the bundle, not the field, before toggling.
                bookBag = (BookBag) bookBagBundle.getSerializable("BOOKBAG");
                // As in the entry flags, 3 means favorited. A successful collect sets 3 and a
                // successful removeCollect sets 2, so taps alternate between the two requests.
                if (fromFlag != 3) {
                    collect(bookBag);
                } else {
                    removeCollect(bookBag);
                }
                break;
            default:
                break;
        }
    }

    private void collect(BookBag bookbag) {
        RequestParams requestParams = new RequestParams(URL.PACKAGE_ID +
                bookbag.id + "/favor");
        String accessToken = readString("user-token_reLogIn", null);
        if (accessToken != null) {
            requestParams.addHeader("Authorization", "Bearer " + accessToken);
        }
        HttpUtil.HTTPPost(this, requestParams, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
                    btCollect.setText("取消收藏");
                    bookbag.setCoolect(true);
                    // The result carries the whole bundle, so the caller reads the bag under
                    // "BOOKBAG".
                    setResult(RESULT_OK, new Intent().putExtras(bookBagBundle));
                    fromFlag = 3;
                } else {
                    ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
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
        // This body parameter is what makes the shared "/favor" URL remove the favorite instead of
        // adding it.
        requestParams.addBodyParameter("action", "remove");
        HttpUtil.HTTPPost(PackageDetailsActivity.this, requestParams, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
                    bookBag.setCoolect(false);
                    setResult(RESULT_OK, new Intent().putExtras(bookBagBundle));
                    btCollect.setText("点击收藏");
                    fromFlag = 2;
                } else {
                    ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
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
        // With no school or an unpaid deposit, the user is sent to another screen and no request
        // is made.
        if (customer.school_info == null) {
            ToastUtil.toast(this, "请先找老师选择幼儿园");
            Intent findTeacherItt = new Intent(PackageDetailsActivity.this, FindTeacherActivity.class);
            findTeacherItt.putExtra("fromFlag", 1);
            startActivity(findTeacherItt);
        } else if (customer.payment_status.equals("not_paid")) {
            ToastUtil.toast(this, "请支付押金");
            Intent payDepositItt = new Intent(PackageDetailsActivity.this, MyDepositActivity.class);
            startActivity(payDepositItt);
        } else {
            dialog.show();
            HttpUtil.HTTPPost(PackageDetailsActivity.this, requestParams, new GetData() {
                @Override
                public void getString(String strData) {
                    dialog.dismiss();
                    ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                    if (returnData.status == 1) {
                        PreBorrowReturn preBorrowReturn = JSON.parseObject(returnData.data, PreBorrowReturn.class);
                        // pre_borrow 0 and 3 show the reason. 1 moves on to the borrow result. 2
                        // shows the reason and opens the deposit screen with deposit 0. Other
                        // values do nothing.
                        if (preBorrowReturn.pre_borrow == 0) {
                            ToastUtil.toast(PackageDetailsActivity.this, preBorrowReturn.reason);
                        } else if (preBorrowReturn.pre_borrow == 1) {
                            toBorrowResult(preBorrowReturn);
                        } else if (preBorrowReturn.pre_borrow == 2) {
                            ToastUtil.toast(PackageDetailsActivity.this, preBorrowReturn.reason);
                            Intent rechargeItt = new Intent(PackageDetailsActivity.this, MyDepositActivity.class);
                            rechargeItt.putExtra("deposit", 0);
                            startActivity(rechargeItt);
                        } else if (preBorrowReturn.pre_borrow == 3) {
                            ToastUtil.toast(PackageDetailsActivity.this, preBorrowReturn.reason);
                        }
                    } else {
                        // Only this exact server message opens InputBabyDateActivity; the message
                        // is shown as a toast in every failure case.
                        if (returnData.message.equals("请选择幼儿园")) {
                            Intent improveItt = new Intent(PackageDetailsActivity.this, InputBabyDateActivity.class);
                            startActivity(improveItt);
                        }
                        ToastUtil.toast(PackageDetailsActivity.this, returnData.message);
                    }
                }
            });
        }
    }

    /**
     * Opens the borrow result with the pre-borrow data, then finishes this activity so that going
     * back skips it.
     */
    public void toBorrowResult(PreBorrowReturn preBorrowReturn) {
        Intent bwReSItt = new Intent(PackageDetailsActivity.this, BorrowResultActivity.class);
        bwReSItt.putExtra("PreBorrowReturn", preBorrowReturn);
        startActivity(bwReSItt);
        ZhsApplication.getInstance().finishActivity(this);
    }

    private void selectFragment(int whichFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The flag must be updated before hideFragment, so the chosen tab is not hidden. For
        // example, going from tab 2 to tab 1 sets the flag to 1, so hideFragment hides only
        // detailsFragment.
        currentFragmentFlag = whichFragment;
        hideFragment(transaction);
        switch (whichFragment) {
            case 1:
                // Each fragment is created and added once, on first selection; after that it is
                // only shown or hidden, so it keeps its state between tab switches.
                if (bookBagFragment == null) {
                    bookBagFragment = new BookBagFragment();
                    bookBagFragment.setArguments(bookBagBundle);
                    transaction.add(R.id.details_frame, bookBagFragment);
                } else {
                    transaction.show(bookBagFragment);
                }
                changeStatus(1);
                break;
            case 2:
                if (detailsFragment == null) {
                    detailsFragment = new DetailsFragment();
                    detailsFragment.setArguments(bookBagBundle);
                    transaction.add(R.id.details_frame, detailsFragment);
                } else {
                    transaction.show(detailsFragment);
                }
                changeStatus(2);
                break;
            default:
                break;
        }
        // Hiding, adding and showing all take effect together in this one commit.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (null != bookBagFragment && currentFragmentFlag != 1) {
            transaction.hide(bookBagFragment);
        }
        if (null != detailsFragment && currentFragmentFlag != 2) {
            transaction.hide(detailsFragment);
        }
    }

    /**
     * Shows the underline under the active tab and hides the other; any value other than 1 or 2
     * hides both.
     */
    private void changeStatus(int whichLine) {
        if (whichLine != 1) {
            lineBookBag.setVisibility(View.GONE);
        } else {
            lineBookBag.setVisibility(View.VISIBLE);
        }
        if (whichLine != 2) {
            lineDetails.setVisibility(View.GONE);
        } else {
            lineDetails.setVisibility(View.VISIBLE);
        }
    }

}
