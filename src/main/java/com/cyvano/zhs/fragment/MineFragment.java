/*
 * Shows the user's profile page: name, school and class, avatar, and a score board loaded from
 * SCORE_BORD without cache. The loaded score, shifted by 100, is kept in shownScore, and tapping
 * the dish spins a pointer through an angle proportional to that value. The other taps open
 * account, history, collection, VIP and user-info screens. The account screen requires a school on
 * the customer; without one, the user is sent to find a teacher.
 */
package com.cyvano.zhs.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.LendHistoryActivity;
import com.cyvano.zhs.activity.MyCollectActivity;
import com.cyvano.zhs.activity.VIPShoppingActivity;
import com.cyvano.zhs.activity.myAccount.MyAccountActivity;
import com.cyvano.zhs.activity.userInfo.UserInfoActivity;
import com.cyvano.zhs.model.ClassInfo;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.model.Score;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.RoundImageView;
import com.cyvano.zhs.utils.URL;

import org.xutils.common.util.DensityUtil;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvScore, tvClass, tvUserName, tvRank;
    private RoundImageView rvUserPhoto;
    private ImageView ivPoint;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Holds the server score plus 100 for display and for the dial. It stays 0 until a score
     * request succeeds, and rotateAnimation then does nothing.
     */
    private int shownScore;

    private void initUserScore() {
        // The response arrives through the GetData callback. On status 1 it fills the rank and
        // score; any other status shows the server message and leaves shownScore unchanged.
        HttpUtil.HTTPGetNoCache(getActivity(), URL.SCORE_BORD, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Score score = JSON.parseObject(returnData.data, Score.class);
                    tvRank.setText("第" + score.rank + "名");
                    // The dial in rotateAnimation uses this shifted value, not the raw score.
                    shownScore = score.score + 100;
                    tvScore.setText("" + shownScore);

                } else {
                    ToastUtil.toast(getActivity(), returnData.message);
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        tvRank = (TextView) view.findViewById(R.id.tv_rank);
        tvScore = (TextView) view.findViewById(R.id.tv_score);
        tvClass = (TextView) view.findViewById(R.id.tv_class);
        tvClass.setSelected(true);
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        ivPoint = (ImageView) view.findViewById(R.id.iv_point);
        view.findViewById(R.id.tv_my_account).setOnClickListener(this);
        view.findViewById(R.id.tv_lend_history).setOnClickListener(this);
        view.findViewById(R.id.tv_my_collect).setOnClickListener(this);
        view.findViewById(R.id.iv_photo_show_mine).setOnClickListener(this);
        view.findViewById(R.id.iv_dish).setOnClickListener(this);
        view.findViewById(R.id.iv_vip).setOnClickListener(this);
        rvUserPhoto = (RoundImageView) view.findViewById(R.id.iv_photo_show_mine);
        // The score request runs in the background, and onStart is called directly so the name,
        // class and avatar appear at once instead of waiting for the lifecycle call.
        initUserScore();
        onStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        tvUserName.setText(ZhsApplication.getInstance().customer.name);
        School school = ZhsApplication.getInstance().customer.school_info;
        ClassInfo classInfo = ZhsApplication.getInstance().customer.school_class_info;
        // Class text is set only when both school and class exist; otherwise tvClass keeps the
        // text it already has.
        if (school != null && classInfo != null) {
            tvClass.setText(school.name + classInfo.name);
        }
        // A null avatar skips loading, so the photo view keeps its current image.
        Images avatar = ZhsApplication.getInstance().customer.avatar;
        if (avatar != null) {
            ImageLodaUtils.loadImage(rvUserPhoto, avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dish:
                rotateAnimation();
                break;
            case R.id.iv_photo_show_mine:
                //跳转到用户信息界面
                Intent ittUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(ittUserInfo);
                break;
            case R.id.iv_vip:
                Intent shoppingItt = new Intent(getActivity(), VIPShoppingActivity.class);
                startActivity(shoppingItt);
                break;
            case R.id.tv_lend_history:
                Intent historyItt = new Intent(getActivity(), LendHistoryActivity.class);
                startActivity(historyItt);
                break;
            case R.id.tv_my_account:
                // Having a school decides the route: with one, the account screen opens; without
                // one, a toast appears and FindTeacherActivity opens with fromFlag 1.
                if (ZhsApplication.getInstance().customer.school_info != null) {
                    Intent rechrageItt = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(rechrageItt);
                } else {
                    ToastUtil.toast(getActivity(), "请找老师选择幼儿园");
                    Intent findTeacherItt = new Intent(getActivity(), FindTeacherActivity.class);
                    findTeacherItt.putExtra("fromFlag", 1);
                    startActivity(findTeacherItt);
                }
                break;
            case R.id.tv_my_collect:
                Intent collectItt = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(collectItt);
                break;
            default:
                break;
        }

    }

    /**
     * Rotates ivPoint from 0 to an angle proportional to shownScore over 2000 ms, slowing toward
     * the end. Each tap replays the full sweep from 0.
     */
    public void rotateAnimation() {
        if (ivPoint == null)
            return;
        // The pivot lies 84 dp to the right and 31 dp above the view's top edge. Converting dp to
        // pixels keeps that centre the same across screen densities.
        float x = DensityUtil.dip2px(84);
        float y = -DensityUtil.dip2px(31);
        ivPoint.setPivotX(x);
        ivPoint.setPivotY(y);
        // The pivot is set even when no score has loaded yet; only the animation itself is
        // skipped.
        if (shownScore == 0) {
            return;
        }
        // A value of 1000 maps to 228 degrees, and integer division truncates. For example, score
        // 400 gives shownScore 500, and 500 * 228 / 1000 = 114.
        int degree = shownScore * 228 / 1000;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivPoint, View.ROTATION, 0, degree);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(2000).start();
    }
}
