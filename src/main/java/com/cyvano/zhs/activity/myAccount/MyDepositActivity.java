/*
 * Lets the user pay the deposit through Alipay or WeChat Pay and request a refund. For Alipay,
 * aliPay posts for an order string, pay runs the blocking PayTask on a worker thread, and
 * ZhsHandler receives the result on the main thread as message 1. For WeChat, wxPay posts for
 * order fields and hands a PayReq to the WeChat client; this class learns the outcome only through
 * the status poll. Each return through onRestart, and each Alipay result, schedules PAY_STATUS,
 * which runs getPayStatus; a change from oldPayStatus to "paid" is persisted and leads on to
 * checkLottery.
 */
package com.cyvano.zhs.activity.myAccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.BackDepositActivity;
import com.cyvano.zhs.activity.LotteryActivity;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.Deposit;
import com.cyvano.zhs.model.OrderStr;
import com.cyvano.zhs.model.PayResult;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class MyDepositActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the status poll, kept distinct from code 1, which carries the Alipay
     * result.
     */
    private static final int PAY_STATUS = 3;
    /**
     * 1 selects Alipay and 2 selects WeChat Pay; it starts at 1 and changes only through the radio
     * group, so a user who never touches the group pays by Alipay.
     */
    private int payStyle = 1;
    /**
     * Status captured when the screen opened and set to "paid" by getPayStatus; comparing against
     * it lets the poll act only once on the switch to paid.
     */
    private String oldPayStatus;
    /**
     * Holds the activity through a weak reference, so queued messages such as the delayed poll do
     * not keep a finished screen in memory.
     */
    private ZhsHandler handler = new ZhsHandler(this);
    private String orderInfo;
    /**
     * Executor that pay creates afresh on each call to run the Alipay task.
     */
    ExecutorService threadPool;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_deposit;
    }

    @Override
    public void initView() {

        ((TextView)findViewById(R.id.tv_title)).setText("我的押金");
        //从前一页获得押金
        String deposit = getIntent().getStringExtra("deposit");
        TextView tvEnsureMoney = (TextView)findViewById(R.id.tv_deposit);
        // The toolbar's share icon is reused as the refund button, and its clicks go to
        // backDeposit.
        ImageView ivBackDeposit = (ImageView)findViewById(R.id.iv_share);
        ivBackDeposit.setVisibility(View.VISIBLE);
        ivBackDeposit.setOnClickListener(this);
        ivBackDeposit.setImageResource(R.drawable.back_deposit);
        Button btPay = (Button)findAndListener(R.id.bt_pay);
        // With an amount passed in from MyAccountActivity, the amount and button text appear at
        // once; without one, getHowMuchDeposit fills both from the server.
        if( deposit != null ) {
            tvEnsureMoney.setText(deposit);
            btPay.setText("确认支付" + deposit + "元");
        }else{
            //接口获取
            getHowMuchDeposit(tvEnsureMoney,btPay);
        }
        //旧的付款状态
        oldPayStatus = ZhsApplication.getInstance().customer.payment_status;

        findAndListener(R.id.iv_back);
        RadioGroup rgPayStyle = (RadioGroup)findViewById(R.id.rg_pay_style);
        // Changing the selection only switches payStyle; nothing is paid until bt_pay is tapped.
        rgPayStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_ali_pay:
                        payStyle = 1;
                        break;
                    case R.id.rb_wx_pay:
                        payStyle = 2;
                        break;
                }
            }
        });
    }

    /**
     * On status 1, shows the money field of the parsed Deposit in both views; otherwise it toasts
     * data and leaves both views with their layout text.
     */
    private void getHowMuchDeposit(final TextView tvEnsureMoney, final Button btPay) {
        HttpUtil.HTTPGet(this, URL.HOW_MUCH_MONEY, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData,ReturnData.class);
                if( returnData.status == 1 ){
                    Deposit deposit = JSON.parseObject(returnData.data, Deposit.class);
                    String money = deposit.money;
                    tvEnsureMoney.setText(money);
                    btPay.setText("支付押金"+ money + "元");
                }else {
                    ToastUtil.toast(MyDepositActivity.this,returnData.data);
                }
            }
        });
    }

    private View findAndListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_pay:
                //支付
                payDeposit();
                break;
            case R.id.iv_share:
                // 退还押金与申请
                backDeposit();
                break;
        }
    }

    /**
     * 退还押金
     */

    private void backDeposit() {
        // A refund is offered only when the cached status is exactly "paid"; confirming the dialog
        // just opens BackDepositActivity and sends no request from here.
        if( ZhsApplication.getInstance().customer.payment_status.equals("paid") ) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("温馨提示");
            dialog.setMessage("退还押金则无法享受免费借绘本、听悦听等服务，您是否确定要申请退还押金？");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 进入退还押金页面
                    Intent backItt = new Intent(MyDepositActivity.this, BackDepositActivity.class);
                    startActivity(backItt);
                }
            });
            dialog.create().show();

        } else {
            ToastUtil.toast(this, "您还未支付押金，不能申请退还押金哟~");
        }
    }

    private void payDeposit() {
        // Uses the cached status to block a second payment; a payStyle other than 1 or 2 does
        // nothing.
        if( ZhsApplication.getInstance().customer.payment_status.equals("paid") ) {
            ToastUtil.toast(this,"您已支付过押金，无需再次支付");
        }else{
            //支付操作
            if( payStyle == 1) {
                // 支付宝支付
                aliPay();
            }else if ( payStyle == 2) {
                // 微信支付
                wxPay();
            }
        }
    }

    private void wxPay() {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        boolean paySupported = false;
        // 微信客户端支持支付的最低API版本
        if( iwxapi.getWXAppSupportAPI() >= 570425345 ){
            paySupported = true;
        }
        if( paySupported ) {
            RequestParams params = new RequestParams(URL.WX_PAY);
            // When a saved token exists it is sent as a Bearer Authorization header; without one
            // the request goes out with no header. aliPay builds its request the same way.
            final String token = readString("user-token_reLogIn",null);
            if( token != null ) {
                params.addHeader("Authorization", "Bearer " + token);
            }
            // The progress dialog covers the request and is dismissed first thing in the callback,
            // before the status is checked.
            final Dialog dialog = freshDialog(this);
            dialog.show();
            HttpUtil.HTTPPost(this, params, new GetData() {
                @Override
                public void getString(String strData) {
                    final ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                    dialog.dismiss();
                    if (returnData.status == 1) {
                        final OrderStr orderStr = JSON.parseObject(returnData.data, OrderStr.class);
                        try {
                            // orderObj is a JSON string whose fields map one to one onto PayReq; a
                            // missing field throws JSONException, which is printed, and no request
                            // is sent.
                            JSONObject json = new JSONObject(orderStr.orderObj);
                            PayReq request = new PayReq();
                            request.appId = json.getString("appid");					//授权应用appid
                            request.nonceStr = json.getString("noncestr");				//随机字符串
                            request.packageValue = json.getString("package");			//附加数据
                            request.partnerId = json.getString("partnerid");			//商户号
                            request.sign = json.getString("sign");						//签名
                            request.prepayId = json.getString("prepayid");
                            request.timeStamp = json.getString("timestamp");			//时间戳
                            // Hands the request to the WeChat client; the payment result reaches
                            // this screen only through the status poll scheduled in onRestart.
                            iwxapi.sendReq(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtil.toast(MyDepositActivity.this, returnData.message);
                    }
                }
            });
        }else {
            ToastUtil.toast(this,String.valueOf(paySupported));
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
        RequestParams params = new RequestParams(URL.ALI_PAY);
        final String token = readString("user-token_reLogIn",null);
        if( token != null ) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData,ReturnData.class);
                if( returnData.status == 1 ) {
                    OrderStr orderStr = JSON.parseObject(returnData.data, OrderStr.class);
                    // Keeps the Alipay order string in orderInfo and passes it to pay.
                    orderInfo = orderStr.orderStr;
                   //实现支付
                    pay(orderInfo);
                }else{
                    ToastUtil.toast(MyDepositActivity.this,returnData.message);
                }
            }
        });
    }

    private void pay(final String orderStr) {
        threadPool = Executors.newFixedThreadPool(1);
        //异步处理
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on the executor; its
                // raw result string is sent to the handler as message 1 so that it is read on the
                // main thread.
                PayTask alipay = new PayTask(MyDepositActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderStr, true);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        //启动线程
        threadPool.execute(payRunnable);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Schedules the status poll 500 ms later instead of running it at once; the message goes
        // through ZhsHandler to getPayStatus.
        handler.sendEmptyMessageDelayed(PAY_STATUS,500);
    }

    private static class ZhsHandler extends Handler{
        WeakReference<MyDepositActivity> activity;
        public ZhsHandler(MyDepositActivity activity){
            this.activity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MyDepositActivity myDepositActivity = activity.get();
            switch (msg.what){
                case 1:
                    // PayResult parses the raw string; only resultStatus drives the branches
                    // below, and the value returned by getResult is discarded.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //改变了支付状态，也改变本地的支付状态
                        ZhsApplication.getInstance().customer.setPayment_status("paid");
                        //改变本地支付状态
                        FileUtils.writeObjectFile("customer",ZhsApplication.getInstance().customer);
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtil.toast(myDepositActivity, "支付成功");
                        // On "9000" the customer is marked paid and cached before the screen is
                        // finished.
                        ZhsApplication.getInstance().finishActivity(myDepositActivity);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.toast(myDepositActivity, "支付结果确认中");
                        }
                    }
                    // Runs for every result, success included, so the status poll always follows.
                    // Because oldPayStatus still holds its opening value, a server "paid" seen at
                    // that point counts as a change and triggers checkLottery.
                    myDepositActivity.onRestart();
                    break;
                case PAY_STATUS:
                    // 重新获取支付状态
                    myDepositActivity.getPayStatus();
                    break;
            }
        }
    }

    /**
     * 实时获取自己的押金状态
     */
    private void getPayStatus() {
        HttpUtil.HTTPGetNoCache(this, URL.PAY_STATUS, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    String payStatus = null;
                    try {
                        payStatus = new JSONObject(returnData.data).getString("payment_status");

                        // Example: the screen opened as "unpaid" and the server now says "paid",
                        // so the customer is updated and cached, oldPayStatus becomes "paid" and
                        // the lottery is checked. A later poll finds "paid" equal to oldPayStatus
                        // and does nothing, and a non-1 status or a value other than "paid"
                        // changes nothing.
                        if( !payStatus.equals(oldPayStatus) && payStatus.equals("paid")) {
                            //改变支付状态
                            Customer customer = ZhsApplication.getInstance().customer;
                            customer.setPayment_status("paid");
                            //设置缓存支付状态
                            FileUtils.writeObjectFile("customer",customer);
                            oldPayStatus = "paid";
                            //检查抽奖次数，进入抽奖页
                            checkLottery();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void checkLottery() {
        // The type=PAID query asks for the lottery chance tied to paying the deposit.
        String url = URL.CHECK_LOTTERY + "?type=PAID";
        HttpUtil.HTTPGetNoCache(this,url,new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if(returnData.status ==1 ){
                    try {
                        // data must contain an integer "id"; otherwise the JSONException is
                        // printed and no lottery screen opens. When it is present, the id is
                        // passed on as the "lotteryFlag" extra.
                        int lotteryFlag = new JSONObject(returnData.data).getInt("id");
                        ToastUtil.toast(MyDepositActivity.this,"恭喜您获得一次抽奖机会");
                        //有抽奖机会进入抽奖页
                        Intent lotteryItt = new Intent(MyDepositActivity.this,LotteryActivity.class);
                        lotteryItt.putExtra("lotteryFlag",lotteryFlag);
                        startActivity(lotteryItt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
