/*
 * Shows the account screen: the deposit amount, whether the deposit is paid, and a list of payment
 * records, with links to the deposit and earnings screens. initView wires the clicks, then starts
 * the deposit-amount, pay-status and payment-log requests; each callback parses a ReturnData
 * wrapper and acts on the payload only when status is 1. Pay status lives on the shared customer
 * object of ZhsApplication, which the status callback updates and persists and initPayStatus reads
 * back. onRestart repeats the status and log refresh when the user comes back from another screen,
 * such as after a deposit payment.
 */
package com.cyvano.zhs.activity.myAccount;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.MyAccountAdapter;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.Deposit;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.model.WhyPay;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amount handed to MyDepositActivity. It starts at "300.00", is replaced by the school's
     * deposit when the customer has school_info, and is replaced again by the server amount once
     * HOW_MUCH_MONEY answers with status 1.
     */
    public String  strDeposit = "300.00" ;
    private ListView lvPayLog;
    private TextView tvPayStatus;
    private String payStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("我的账户");
        School schoolInfo = ZhsApplication.getInstance().customer.school_info;
        if( schoolInfo != null ){
            strDeposit = schoolInfo.deposit;
        }
        findAndSetLitener(R.id.iv_back);
        findAndSetLitener(R.id.ll_deposit);
        findAndSetLitener(R.id.ll_wait_earn);
        findAndSetLitener(R.id.ll_earn);
        lvPayLog = (ListView)findViewById(R.id.lv_my_account);
        tvPayStatus = (TextView)findViewById(R.id.tv_pay_status);
        // 获取押金金额及支付状态
        initDeposit();
        //获取是否支付押金
        initPayStatus();
        // 获取支付记录
        getPayLog();
    }

    private void initPayStatus() {
        // Reads the status already held on the shared customer without any request; payment_status
        // must be set, since equals is called on it directly, and any value other than "paid" is
        // shown as unpaid.
        payStatus = ZhsApplication.getInstance().customer.payment_status;
        if( payStatus.equals("paid") ){
            tvPayStatus.setText("押金已付");
        }else {
            tvPayStatus.setText("押金未付");
        }
    }


    /**
     * 获取我的押金
     */
    private void initDeposit() {

        School school = ZhsApplication.getInstance().customer.school_info;
        if( school != null ){
            strDeposit = school.deposit;
        }

        // On failure the server's data text is toasted and the label falls back to the local
        // strDeposit, so a figure appears either way; for example, a school deposit of "200.00"
        // shows as "￥200.00".
        HttpUtil.HTTPGet(this, URL.HOW_MUCH_MONEY, new GetData() {
            @Override
            public void getString(String strData) {
                TextView tvDeposit = (TextView) findViewById(R.id.tv_how_much);
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Deposit deposit = JSON.parseObject(returnData.data, Deposit.class);
                    strDeposit = deposit.money;
                    tvDeposit.setText("￥" + deposit.money);
                } else {
                    ToastUtil.toast(MyAccountActivity.this, returnData.data);
                    tvDeposit.setText("￥" + strDeposit);
                }

            }
        });

        // On status 1 the server value overwrites customer.payment_status and the whole customer
        // is written to the "customer" file, so the shared object and the cache agree. Any other
        // status redraws the label from the existing customer value, and a JSONException only
        // prints its trace and leaves the label unchanged.
        HttpUtil.HTTPGetNoCache(this, URL.PAY_STATUS, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    String payStatus = null;
                    try {
                        payStatus = new JSONObject(returnData.data).getString("payment_status");
                        Customer customer = ZhsApplication.getInstance().customer;
                        customer.setPayment_status(payStatus);

                        //设置缓存支付状态
                        FileUtils.writeObjectFile("customer",customer);

                        if( payStatus.equals("paid") ){
                            tvPayStatus.setText("押金已付");
                        }else {
                            tvPayStatus.setText("押金未付");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    initPayStatus();
                }
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the label from the shared customer, which MyDepositActivity may have marked
        // "paid", and reloads the log; the deposit amount is not fetched again.
        initPayStatus();
        getPayLog();
    }

    /**
     * 获取payment——log
     */

    private void getPayLog() {


        HttpUtil.HTTPGetNoCache(this, URL.PAYMENT_LOG, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // data is parsed as a JSON array of WhyPay; on failure the toast shows
                    // message, whereas the deposit request toasts data.
                    List<WhyPay> list = JSON.parseArray(returnData.data, WhyPay.class);
                    initListview(list);
                } else {
                    ToastUtil.toast(MyAccountActivity.this, returnData.message);
                }
            }
        });
    }

    private void initListview(List<WhyPay> list) {
        // A new adapter is built on each load, so the reload in onRestart replaces the list rather
        // than appending to it.
        MyAccountAdapter adapter = new MyAccountAdapter(this,list);
        lvPayLog.setAdapter(adapter);
    }

    /**
     * Registers this activity as the view's click listener and returns the view for callers that
     * need it.
     */
    private View findAndSetLitener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.ll_deposit:
                //我的押金
                Intent ittMyDeposit = new Intent(this, MyDepositActivity.class);
                // 传送后台生成的strDeposit的值。
                ittMyDeposit.putExtra("deposit",strDeposit);
                // The "deposit" extra carries strDeposit as it stands at click time: the server or
                // school amount if either has arrived, otherwise "300.00". MyDepositActivity
                // fetches the amount itself only when this extra is null.
                startActivity(ittMyDeposit);
                break;
            case R.id.ll_earn:
                startActivity(new Intent(this, MyEarnsActivity.class));
                break;
        }

    }
}
