/*
 * Hosts the app's four main pages (home, tree, interest, mine) in a ViewPager kept in step with a
 * bottom radio group. It also shows a shortcut button whose icon and action depend on the cached
 * customer. Selecting a page checks its radio button, and checking a button switches the page
 * without animation, so each side drives the other. changeShortCutBg rereads the customer from
 * ZhsApplication at start and on every restart, and shows the payment guide once per activity
 * instance for unpaid customers. Pressing back twice within two seconds sends the task to the
 * background rather than finishing.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.adapter.MainViewPagerAdapter;
import com.cyvano.zhs.fragment.HomePageFragment;
import com.cyvano.zhs.fragment.InterestFragment;
import com.cyvano.zhs.fragment.MineFragment;
import com.cyvano.zhs.fragment.TreeFragment;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.RoundImageView;
import com.cyvano.zhs.view.ZHSRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的主界面
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    ViewPager viewPager;
    private ZHSRadioGroup rgMain;
    /**
     * Kept so that selecting page 3 can start its rotation animation.
     */
    private MineFragment mineFragment;
    private RoundImageView rivShortKey;
    /**
     * A snapshot refreshed in changeShortCutBg, so clickShortcutKey sees the customer as of the
     * last start or restart.
     */
    private Customer customer;
    private long lastBackPressTime = 0;
    /**
     * Makes the unpaid guide open at most once, even though changeShortCutBg runs again on each
     * restart.
     */
    private boolean isShowGuide = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        initViewPager();
        rgMain = (ZHSRadioGroup) findViewById(R.id.rg_main);
        rgMain.setOnCheckedChangeListener(this);
        rivShortKey = (RoundImageView) findViewById(R.id.riv_shortcut_key);
        rivShortKey.setOnClickListener(this);
        changeShortCutBg();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_main);
        // The order here fixes the page indexes used by onPageSelected and onCheckedChanged: 0
        // home, 1 tree, 2 interest, 3 mine.
        List<BaseFragment> baseFragmentList = new ArrayList<BaseFragment>(4);
        HomePageFragment homePageFragment = new HomePageFragment();
        TreeFragment treeFragment = new TreeFragment();
        InterestFragment interestFragment = new InterestFragment();
        mineFragment = new MineFragment();
        baseFragmentList.add(homePageFragment);
        baseFragmentList.add(treeFragment);
        baseFragmentList.add(interestFragment);
        baseFragmentList.add(mineFragment);

        viewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), baseFragmentList));
        viewPager.addOnPageChangeListener(this);
        // A limit of four covers the other three pages, so no fragment is torn down when switching
        // tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtil.toast(this, "再按一次退出");
            } else {
                // Unlike LogInActivity, this keeps the activity alive and only moves the task
                // behind other apps.
                moveTaskToBack(true);
            }
            // Back is always consumed here; other keys go to the default handling.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        changeShortCutBg();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                rgMain.setCheckedStateForView(R.id.rb_home_page);
                break;
            case 1:
                rgMain.setCheckedStateForView(R.id.rb_tree);
                break;
            case 2:
                rgMain.setCheckedStateForView(R.id.rb_interest);
                break;
            case 3:
                rgMain.setCheckedStateForView(R.id.rb_mine);
                mineFragment.rotateAnimation();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home_page:
                // Passing false skips the smooth scroll; onPageSelected then re-checks the same
                // button.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_tree:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_interest:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.rb_mine:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_shortcut_key:
                clickShortcutKey();
                break;
        }
    }

    private void clickShortcutKey() {
        // The checks run in order: a missing school sends the user to find a teacher, an unpaid
        // account goes to the deposit screen, and only a paid account with a school gets the guide
        // with fromFlag 2.
        if (customer.school_info == null) {
            ToastUtil.toast(this, "请先找到老师选择幼儿园");
            Intent findTeacherItt = new Intent(this, FindTeacherActivity.class);
            findTeacherItt.putExtra("fromFlag", 1);
            startActivity(findTeacherItt);
        } else if (!"paid".equals(customer.payment_status)) {
            Intent rechrageItt = new Intent(this, MyDepositActivity.class);
            startActivity(rechrageItt);
        } else {
            Intent mainGuideItt = new Intent(this, MainGuideActivity.class);
            mainGuideItt.putExtra("fromFlag", 2);
            startActivity(mainGuideItt);
            overridePendingTransition(R.anim.guid_activity_enter, R.anim.guid_activity_enter);
        }
    }

    private void changeShortCutBg() {
        customer = ZhsApplication.getInstance().customer;
        // Appending "" turns a null status into "null", so a missing status is treated as unpaid.
        if (!"paid".equals(customer.payment_status + "")) {
            rivShortKey.setImageResource(R.drawable.btn_vip);
            if (isShowGuide) {
                isShowGuide = false;
                Intent mainGuideItt = new Intent(this, MainGuideActivity.class);
                mainGuideItt.putExtra("fromFlag", 1);
                startActivity(mainGuideItt);
                overridePendingTransition(R.anim.guid_activity_enter, R.anim.guid_activity_enter);
            }
        } else {
            rivShortKey.setImageResource(R.drawable.btn_add);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // fromFlag 3 comes from LendHistoryActivity's empty-list button and opens the tree page at
        // index 1.
        if (intent.getIntExtra("fromFlag", 0) == 3) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
