/*
 * Lets the user scan a package or book QR code, view the scanned package, and request to borrow
 * it. Scanning first checks that the customer has a school and a paid deposit, then checks camera
 * permission, then opens ScanCodeActivity for a result. The returned code is stored in pCode, sent
 * to the server, and the package details are filled in and animated into view by initWidget. The
 * lend button then posts a borrow request for the same pCode and routes on pre_borrow. packageId,
 * taken from the "Pid" extra, switches the title to pick-up and marks the user's own pre-borrowed
 * package.
 */
package com.cyvano.zhs.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.adapter.OneKeyLenHlvAdapter;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.OneKeyBorrowReturn;
import com.cyvano.zhs.model.PackageInfo;
import com.cyvano.zhs.model.PreBorrowReturn;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.grantor.PermissionListener;
import com.cyvano.zhs.utils.grantor.PermissionsUtil;
import com.cyvano.zhs.view.HorizontalListView;
import com.cyvano.zhs.utils.URL;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;

public class OneKeyLendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 when no "Pid" extra is given, which means a fresh borrow rather than picking up a
     * pre-borrowed package.
     */
    private int packageId = -1;
    private HorizontalListView hlv;
    private TextView tvPackageName;
    private TextView tvSuitClass;
    private TextView tvLendStatus;
    private LinearLayout llBookBagDetails;
    /**
     * Set only when a scan returns; oneKeyLend builds its request URL from it.
     */
    private String pCode;
    /**
     * Hidden by initWidget once a package is shown.
     */
    private Button btOneKeyScan;
    private Button btOneKeyLend;
    @Override
    public int getLayoutId() {
        return R.layout.activity_one_key_lend;
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvMode = (TextView) findViewById(R.id.tv_which_mode);

        // The scan prompt depends on the global mode; an unknown mode uses the package wording.
        switch (ZhsApplication.bookMode) {
            case "package":
                tvMode.setText(R.string.scan_package_code);
                break;
            case "book":
                // Label: "scan picture book QR code".
                tvMode.setText("扫描绘本二维码");
                break;
            default:
                tvMode.setText(R.string.scan_package_code);
                break;
        }

        packageId = getIntent().getIntExtra("Pid", -1);
        // With no "Pid", the title reads "one key lend"; otherwise it reads "one key get".
        if (packageId == -1) {
            tvTitle.setText(R.string.one_key_lend);
        } else {

            tvTitle.setText(R.string.one_key_get);
        }
        //初始化title
        findViewById(R.id.iv_back).setOnClickListener(this);
        //扫描二维码借书
        findViewById(R.id.iv_one_key_scan).setOnClickListener(this);
         btOneKeyScan = (Button) findViewById(R.id.bt_one_key_scan);
        btOneKeyScan.setOnClickListener(this);
        //一键借阅
         btOneKeyLend = (Button) findViewById(R.id.bt_one_key_lend);
        btOneKeyLend.setOnClickListener(this);
        //初始化控件
        hlv = (HorizontalListView) findViewById(R.id.hlv_one_key);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvSuitClass = (TextView) findViewById(R.id.tv_suit_class);
        tvLendStatus = (TextView) findViewById(R.id.tv_lend_status);

        llBookBagDetails = (LinearLayout) findViewById(R.id.ll_bookbag_details);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_one_key_lend:
                oneKeyLend();
                break;
            case R.id.bt_one_key_scan:
                toScanCodeActivity();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.iv_one_key_scan:
                toScanCodeActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Posts a borrow request to PACKAGE_ID + encoded code + "/borrow". The dialog stays up until
     * the callback runs, which dismisses it before parsing.
     */
    public void oneKeyLend() {

        final Dialog dialog = freshDialog(OneKeyLendActivity.this);
        dialog.show();
        // Uri.encode percent-escapes the scanned text, so characters such as "/" or "?" cannot
        // change the request path.
        RequestParams params = new RequestParams(URL.PACKAGE_ID + Uri.encode(pCode) + "/borrow");
        String token = readString("user-token_reLogIn", null);
        // The bearer header is added only when a stored token exists; otherwise the request is
        // sent without authorization.
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }

        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                // pre_borrow 1 opens the borrow result screen and finishes this one; 2 shows the
                // reason and opens the deposit page while this screen stays open; 3 shows the
                // reason only; any other value does nothing.
                if (returnData.status == 1) {
                    PreBorrowReturn preBorrowReturn = JSON.parseObject(returnData.data, PreBorrowReturn.class);
                    if (preBorrowReturn.pre_borrow == 1) {
                        //预借成功,前往借还状态页
                        Intent bwReSItt = new Intent(OneKeyLendActivity.this, BorrowResultActivity.class);
                        bwReSItt.putExtra("fromFlag", 2);
                        // Passing the object as an extra requires PreBorrowReturn to be
                        // Serializable or Parcelable.
                        bwReSItt.putExtra("PreBorrowReturn", preBorrowReturn);
                        startActivity(bwReSItt);
                        ZhsApplication.getInstance().finishActivity(OneKeyLendActivity.this);


                    } else if (preBorrowReturn.pre_borrow == 2) {
                        ToastUtil.toast(OneKeyLendActivity.this, preBorrowReturn.reason);
                        //押金支付页面
                        Intent patItt = new Intent(OneKeyLendActivity.this, MyDepositActivity.class);
                        startActivity(patItt);

                    } else if (preBorrowReturn.pre_borrow == 3) {
                        ToastUtil.toast(OneKeyLendActivity.this, preBorrowReturn.reason);

                    }

                } else {
                    ToastUtil.toast(OneKeyLendActivity.this, returnData.message);
                }
            }
        });

    }

    //扫描二维码
    private void toScanCodeActivity() {

        //权限检测部分
        Customer customer = ZhsApplication.getInstance().customer;

        //合作园检测
        if (customer.school_info == null) {
            // A customer without school info is sent to find a teacher first, with fromFlag 1, and
            // no scan happens.
            ToastUtil.toast(OneKeyLendActivity.this, "请先找老师选择幼儿园");

            Intent findTeacherItt = new Intent(OneKeyLendActivity.this, FindTeacherActivity.class);
            findTeacherItt.putExtra("fromFlag", 1);
            startActivity(findTeacherItt);
        } else if (customer.payment_status.equals("not_paid")) {
            // An unpaid deposit opens the deposit page with fromFlag 1 instead of scanning.
            ToastUtil.toast(OneKeyLendActivity.this, "请支付押金");

            Intent payDepositItt = new Intent(OneKeyLendActivity.this, MyDepositActivity.class);
            payDepositItt.putExtra("fromFlag", 1);
            startActivity(payDepositItt);
        } else {
            //检测相机权限
            PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo(
                    "注意:",
                    "没有使用相机权限",
                    "不让用",
                    "打开权限");

            // With camera permission already granted the scanner opens at once; otherwise
            // permission is requested with the tip dialog, and the scanner opens only if it is
            // granted.
            if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {//有权限
                toScanCode();
            } else {
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        //去扫码页面
                        toScanCode();
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        ToastUtil.toast(getApplicationContext(), "请同意必要权限");
                    }
                }, new String[]{Manifest.permission.CAMERA}, true, tip);

            }

        }

    }

    private void toScanCode() {
        //前往扫描页面
        Intent scanItt = new Intent(OneKeyLendActivity.this, ScanCodeActivity.class);
        // Tells the scanner which screen asked, using value 3; the scanned code comes back through
        // onActivityResult.
        scanItt.putExtra("WHICHACTIVITY", 3);
        startActivityForResult(scanItt, 999);
    }



    //扫描二维码完毕后回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Matches the result code 999, not the request code, so the scanner must finish with
        // result code 999 and put the code under "CODE".
        if (resultCode == 999) {
            pCode = data.getStringExtra("CODE");
            getPackageWithP(pCode);
        }

    }

    private void getPackageWithP(String pCode) {

        final Dialog dialog = freshDialog(OneKeyLendActivity.this);
        dialog.show();


        // Looks up the package for the scanned code, using the same percent-encoding as the borrow
        // request.
        HttpUtil.HTTPGetNoCache(this, URL.PACKAGE_P + Uri.encode(pCode), new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {

                    OneKeyBorrowReturn oneKeyBorrowReturn = JSON.parseObject(returnData.data, OneKeyBorrowReturn.class);
                    // "not_paid" opens the deposit page and "has_pre_borrow" shows a warning, but
                    // in every status-1 case the package details are still filled in below.
                    if (oneKeyBorrowReturn.can_borrow.equals("not_paid")) {

                        Intent payItt = new Intent(OneKeyLendActivity.this, MyDepositActivity.class);

                        startActivity(payItt);
                    } else if (oneKeyBorrowReturn.can_borrow.equals("has_pre_borrow")) {
                        ToastUtil.toast(OneKeyLendActivity.this, "您有其他预借，在还书前您不能再有其他借阅了~");
                    }

                    //界面填充
                    initWidget(oneKeyBorrowReturn.package_info);

                } else {
                    ToastUtil.toast(OneKeyLendActivity.this, returnData.message);
                }
            }
        });
    }

    /**
     * Fills the details panel from packageInfo.package_setting and reveals it. The scan button is
     * hidden, so the top scan icon is then the only way to scan again.
     */
    private void initWidget(PackageInfo packageInfo) {
        //扫描二维码借书
        btOneKeyScan.setVisibility(View.GONE);

        BookBag bookBag = packageInfo.package_setting;
        tvPackageName.setText(bookBag.title);
        tvSuitClass.setText("适合年级：" + bookBag.class_level);
        String borrowStatus = packageInfo.status;

        // "used" with the same id as packageId is the user's own pre-borrow, so the button changes to
        // pick-up. Any status other than "used" or "free" leaves the status text unchanged.
        if ("used".equals(borrowStatus)) {
            if (bookBag.id == packageId) {//当前书包
                tvLendStatus.setText("借阅状态：您已预借，可一键取书");
                btOneKeyLend.setText(R.string.one_key_get);
            } else {
                tvLendStatus.setText("借阅状态：此书包已被借阅");

            }
        } else if ("free".equals(borrowStatus)) {
            tvLendStatus.setText("借阅状态：可借阅");

        }


        // The horizontal list shows the books in the bag.
        hlv.setAdapter(new OneKeyLenHlvAdapter(OneKeyLendActivity.this, bookBag.books_list));

        //动画显示书包详情
        llBookBagDetails.setVisibility(View.VISIBLE);
        // Fades the panel in from transparent to opaque over 1000 ms while it slides up from 600dp
        // below to its place, so both effects finish together.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        llBookBagDetails.startAnimation(alphaAnimation);
        ObjectAnimator.ofFloat(llBookBagDetails, "translationY", DensityUtil.dip2px(600), 0).setDuration(1000).start();

    }
}
