/*
 * Runs a prize draw for the lottery id passed in the "lotteryFlag" extra. initView hides the
 * result text by shifting it far above its place. Tapping the draw image disables it and requests
 * a result from the server. A status 1 reply shows the prize, or a consolation line when the level
 * is -1. Status -1 shows the server message, and any other status toasts it; both re-enable the
 * image. The first result shown slides the text down into place over three seconds, tracked by
 * isFirstLottery.
 */
package com.cyvano.zhs.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖活动界面
 */
public class LotteryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvLofftery;
    private ImageView ivLottery;
    /**
     * True until the result text has slid into view once; later results reuse the text's current
     * position.
     */
    private boolean isFirstLottery = true;
    private int lotteryId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lottery;
    }

    @Override
    public void initView() {
        setStatusColor(R.color.loffter_bg);
        tvLofftery = (TextView) findViewById(R.id.tv_lofftery);
        ivLottery = (ImageView) findViewById(R.id.iv_lofftery);
        ivLottery.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // At 11 ms with fillAfter, this effectively starts the text 1500 px above its place, out
        // of sight until a result arrives.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -1500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(11);
        tvLofftery.startAnimation(translateAnimation);
        // Defaults to 0 when the extra is absent.
        lotteryId = getIntent().getIntExtra("lotteryFlag", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.iv_lofftery:
                getLottery();
                // Disabled at once, so further taps are ignored until a reply re-enables it; the
                // success branch leaves it disabled.
                ivLottery.setEnabled(false);
                break;
        }
    }

    private void getLottery() {
        String url = URL.GET_LOTTERY + "?id=" + lotteryId;
        HttpUtil.HTTPGetNoCache(this, url, new GetData() {
            @Override
            public void getString(String strData) {

                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnData.data);
                        int lotteryLevel = jsonObject.getInt("lottery");
                        String lottery = jsonObject.getString("name");
                        // A level of -1 marks no prize, and name still carries the text to show.
                        if (lotteryLevel == -1) {
                            tvLofftery.setText("很遗憾" + "\n" + lottery);
                        } else {
                            tvLofftery.setText("恭喜您获得\n" + lottery + "\n好成绩");
                        }
                        if (isFirstLottery) {
                            // Slides from 900 px above down to the laid-out position, replacing
                            // the initial hidden offset.
                            Animation translateAnimationTop = new TranslateAnimation(0, 0, -900, 0);
                            translateAnimationTop.setFillAfter(true);
                            translateAnimationTop.setDuration(3000);
                            tvLofftery.startAnimation(translateAnimationTop);
                            isFirstLottery = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (returnData.status == -1) {
                    ivLottery.setEnabled(true);
                    tvLofftery.setText(returnData.message);
                    if (isFirstLottery) {
                        Animation translateAnimationTop = new TranslateAnimation(0, 0, -900, 0);
                        translateAnimationTop.setFillAfter(true);
                        translateAnimationTop.setDuration(3000);
                        tvLofftery.startAnimation(translateAnimationTop);
                        isFirstLottery = false;
                    }
                } else {
                    ivLottery.setEnabled(true);
                    ToastUtil.toast(LotteryActivity.this, returnData.message);
                }
            }
        });
    }
}
