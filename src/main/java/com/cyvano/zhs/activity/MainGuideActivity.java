/*
 * Shows a guide screen whose behaviour depends on the "fromFlag" intent extra. In mode 1 it shows
 * a full background image and closes on any touch. In mode 2 it slides a bottom panel up 250dp
 * while turning the close button 45 degrees. Closing in mode 2 slides the panel back down, and the
 * activity finishes when that return animation ends. The canClose flag is driven by the animator
 * callbacks and blocks closing while the panel moves; endAnimator lets onAnimationEnd tell the
 * closing animation from the opening one.
 */
package com.cyvano.zhs.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.babyListen.BabyListenActivity;
import com.cyvano.zhs.view.RoundImageView;

import org.xutils.common.util.DensityUtil;

public class MainGuideActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, Animator.AnimatorListener {

    private RoundImageView rivClose;
    private RelativeLayout reGuide;
    /**
     * Mode selector, replaced in initView. A value other than 1 or 2 skips all setup in
     * initViewStatus and makes onTouch do nothing, while onKeyDown still finishes on any key.
     */
    private int fromFlag = 2;
    /**
     * Becomes true when a listened animation ends and false when one starts, so clickClose only
     * runs once the panel has come to rest.
     */
    private boolean canClose = false;
    private RelativeLayout rlBottom;
    /**
     * Kept so that onAnimationEnd can recognise the closing slide by reference and finish only
     * after it, not after the opening slide.
     */
    private Animator endAnimator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_guide;
    }

    @Override
    public void initView() {

        // Falls back to mode 2 when the caller sets no extra.
        fromFlag = getIntent().getIntExtra("fromFlag", 2);
        reGuide = (RelativeLayout) findViewById(R.id.rl_guide);
        // The whole guide area is the touch target, so in mode 1 any touch anywhere closes the
        // screen.
        reGuide.setOnTouchListener(this);
        findViewById(R.id.riv_lend).setOnClickListener(this);
        findViewById(R.id.riv_listen).setOnClickListener(this);
        rivClose = (RoundImageView) findViewById(R.id.riv_close);
        rivClose.setOnClickListener(this);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_guide_bottom);

        // Must run after rivClose and rlBottom are looked up, because both modes use them.
        initViewStatus(reGuide);
    }


    /*
        fromFlag 1,图片黑色背景
                 2,底部布局动画弹出
    */
    private void initViewStatus(RelativeLayout relativeLayout) {

        // Mode 1 hides the close button and bottom decorations, so only a touch or a key can leave
        // the screen.
        if (fromFlag == 1) {
            setStatusColor(R.color.black);
            findViewById(R.id.iv_wisdom_begin).setVisibility(View.GONE);
            findViewById(R.id.bottom_bg).setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
            rivClose.setVisibility(View.GONE);

            relativeLayout.setBackgroundResource(R.drawable.main_guide_70);


        } else if (fromFlag == 2) {
            setStatusColor(R.color.white_trans);
            // Same translucent colour as the status bar, so the screen below shows through.
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.white_trans));
            //上移动   底部布局
            Animator startAnimator = ObjectAnimator.ofFloat(rlBottom,"translationY", 0, -DensityUtil.dip2px(250)).setDuration(500);
            // Raises the panel from 0 to -250dp over 500 ms.
            startAnimator.start();
            // canClose starts false, so closing stays blocked until this animation's end
            // callback sets it true.
            startAnimator.addListener(this);
            //关闭按钮旋转
            ObjectAnimator.ofFloat(rivClose, "rotation", 0, 45).setDuration(500).start();
        }

    }

    @Override
    public void onClick(View v) {

        // Both the lend and the listen buttons start their target screen and then finish this
        // guide, so Back from the target screen does not come back here.
        switch (v.getId()) {

            case R.id.riv_close:
                clickClose();

                break;
            case R.id.riv_lend:
                Intent oneKeyLendItt = new Intent(this, OneKeyLendActivity.class);
                startActivity(oneKeyLendItt);

                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.riv_listen:
                Intent babyListenItt = new Intent(this, BabyListenActivity.class);
                startActivity(babyListenItt);

                ZhsApplication.getInstance().finishActivity(this);
                break;
            default:
                break;
        }

    }


    private void clickClose() {
        // Ignores taps while a slide is running. The flag is cleared at once, so a second tap
        // before onAnimationStart fires cannot start a second closing animator.
        if (canClose) {
            canClose = false;
            //下移动 动画
            endAnimator = ObjectAnimator.ofFloat(rlBottom, "translationY", -DensityUtil.dip2px(250), 0).setDuration(500);
            // The listener is attached before start so that the start and end callbacks both fire
            // for this animator.
            endAnimator.addListener(this);
            endAnimator.start();

            //关闭按钮旋转
            ObjectAnimator.ofFloat(rivClose, "rotation", -45, 0).setDuration(500).start();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 2, Back is consumed and sent through clickClose, so it does nothing while the
        // panel is still moving. In every other case, including keys other than Back, the activity
        // finishes with the exit transition, and the key is then passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromFlag == 2) {
            clickClose();
            return true;
        } else {
            ZhsApplication.getInstance().finishActivity(this);
            overridePendingTransition(R.anim.guid_activity_exit, R.anim.guid_activity_exit);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Mode 1 finishes on the first touch event; mode 2 treats a touch like pressing the close
        // button.
        if (fromFlag == 1) {
            ZhsApplication.getInstance().finishActivity(this);
            overridePendingTransition(R.anim.guid_activity_exit, R.anim.guid_activity_exit);

        } else if (fromFlag == 2) {
            clickClose();
        }
        // The event is left unconsumed.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes whenever the guide leaves the foreground, for example after the lend or listen
        // screen opens.
        ZhsApplication.getInstance().finishActivity(this);
    }


    @Override
    public void onAnimationStart(Animator animation) {
        canClose = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Any listened animation ending allows closing. For the closing slide the flag is reset
        // and the activity finishes, so a late tap cannot start another slide.
        canClose = true;
        if (animation == endAnimator) {//关闭动画  移动完毕    finishActivity
            canClose = false;
            ZhsApplication.getInstance().finishActivity(this);
            overridePendingTransition(R.anim.guid_activity_exit, R.anim.guid_activity_exit);
        }
    }


    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
