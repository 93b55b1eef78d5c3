/*
 * Shows settings: the version name, the size of the app's folder on external storage, and entries
 * for feedback, the about page, an update check, cache clearing and logout. Clearing the cache
 * runs deleteDir on a background thread behind a spinning dialog, then posts message 0 to handler.
 * On the main thread, handler recomputes the size, shows a done dialog and, 800 ms later, message
 * 1 closes it. checkNew fetches version JSON from the server and starts a download only when its
 * number exceeds the installed versionCode.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.Version;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.UpdateVersion;
import com.cyvano.zhs.utils.URL;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置页面:关于我们,意见反馈,清除缓存,检查新版本等功能
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by deleteOverDialog on message 0 and dismissed by message 1, so a message 1 must only
     * follow a message 0.
     */
    private Dialog deleteOverDialog;

    //------------消息处理机制----------
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://删除完成
                    // Skips the refresh and the dialog once the screen is closing, which also
                    // means no message 1 is queued.
                    if (isFinishing()) {
                        break;
                    }
                    initCacheWidget();//更新缓存条目
                    deleteOverDialog(SettingActivity.this);//显示缓存清理完成
                    handler.sendEmptyMessageDelayed(1, 800);
                    break;
                case 1://关闭dialog
                    deleteOverDialog.dismiss();

            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        initTitle();
        findViewById(R.id.tv_feedback).setOnClickListener(this);//意见反馈
        findViewById(R.id.tv_about_us).setOnClickListener(this);//关于我们
        findViewById(R.id.ll_clean_cache).setOnClickListener(this);//清除缓存
        findViewById(R.id.ll_check_new).setOnClickListener(this);//检查新版本
        findViewById(R.id.tv_out_of_login).setOnClickListener(this);//退出登录
        initVersion();
        initCacheWidget();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * 初始化清除缓存的条目
     */
    private void initCacheWidget() {
        TextView tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        // Measures the app folder on external storage; when it does not exist, such as just after
        // clearing, the size is 0 and the label reads 0.0MB.
        File cacheFiel = new File(Environment.getExternalStorageDirectory() + "/CyvaNo/");
        tvCacheSize.setText(floatCacheSize(getCacheSize(cacheFiel)) + "MB");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.ll_check_new://检查新版本
                checkNew();

                break;
            case R.id.ll_clean_cache: {//清除缓存
                // The waiting dialog is shown on the main thread before the worker starts
                // deleting.
                final Dialog dialog = deleteCacheDialog(this);
                dialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        File cacheFiel = new File(Environment.getExternalStorageDirectory() + "/CyvaNo/");
                        // Removes the folder itself as well as its contents.
                        deleteDir(cacheFiel);
                        try {
                            // The one-second pause keeps the spinner up at least that long even
                            // when the deletion is instant.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(0);
                        dialog.dismiss();
                    }
                }.start();
            }
            break;
            case R.id.tv_about_us: {//关于我们
                Intent aboutUsItt = new Intent(this, WebviewActivity.class);
                // WebviewActivity reads the page address from the URL extra and its header from
                // title; no ISSHARE extra is set, so its share icon stays hidden.
                aboutUsItt.putExtra("URL", URL.PHOTO + "/pages/about/us");
                aboutUsItt.putExtra("title", "关于我们");
                startActivity(aboutUsItt);

            }
            break;
            case R.id.tv_feedback: {//意见反馈
                Intent feedbackItt = new Intent(this, FeedBackActivity.class);
                startActivity(feedbackItt);
            }
            break;
            case R.id.tv_out_of_login: {//退出登录
                Intent loginItt = new Intent(this, LogInActivity.class);
                // Opens the login screen without closing this one.
                startActivity(loginItt);
            }
            break;
        }
    }

    //------------------------------网络请求------------------------------

    /**
     * 版本更新相关
     */
    private void checkNew() {
        HttpUtil.HTTPGetNoCache(this, URL.CHECK_NEW, new GetData() {
            @Override
            public void getString(String strData) {
                // A status of 1 marks success; any other status is ignored with no message to the
                // user.
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Version version = JSON.parseObject(returnData.data, Version.class);
                    // Compares the server's integer build number with the installed versionCode:
                    // server 5 against installed 4 starts the download, while 4 or less reports
                    // that the app is current.
                    if (version.android > getVersionCode()) {
                        ToastUtil.toast(SettingActivity.this, "正在下载~");
                        UpdateVersion update = new UpdateVersion(SettingActivity.this);
                        update.update(version.android_link);
                        update.registerDownLoadReceiver();
                    } else {
                        ToastUtil.toast(SettingActivity.this, "当前已是最新版本");
                    }
                }

            }
        });
    }

    //--------------------------------------------------------------

    private void initVersion() {
        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            tvVersionName.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前版本的版本号
     */
    private int getVersionCode() {
        PackageManager manager = getPackageManager();
        // Falls back to 1 when the package lookup fails, so any server number above 1 still counts
        // as newer.
        int code = 1;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    //---------------------------清除缓存--------------------------------------------------------

    private double getCacheSize(File file) {
        // Sums file lengths in bytes recursively; a missing path counts as 0 and a plain file as
        // its own length.
        double size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    size += getCacheSize(f);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * 将字节转换为MB
     */
    private String floatCacheSize(double size) {
        DecimalFormat format = new DecimalFormat("0.0");
        // Divides bytes by 1024 twice and keeps one decimal: 1,572,864 bytes gives 1.5 and 0 bytes
        // gives 0.0.
        return format.format((size / 1024 / 1024));
    }

    /**
     * 递归删除文件夹
     */
    private boolean deleteDir(File file) {
        boolean flag = false;
        // Children go first because File.delete only removes an empty directory; the walk stops at
        // the first failure and returns false, leaving the rest in place.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                flag = deleteDir(f);
                if (!flag) return flag;
            }
        }
        flag = file.delete();
        return flag;
    }

    /**
     * 缓存清除完成  dialog
     */
    private Dialog deleteOverDialog(Context conetxt) {
        // Uses the same style as the waiting dialog and shows itself before returning.
        deleteOverDialog = new Dialog(conetxt, R.style.FreshWaitDialogStyle);
        View view = LayoutInflater.from(conetxt).inflate(R.layout.dialog_delete_over, null);
        deleteOverDialog.setContentView(view);
        deleteOverDialog.show();
        return deleteOverDialog;
    }

    /**
     * 正在清除缓存  dialog
     */
    private Dialog deleteCacheDialog(Context conetxt) {
        Dialog dialog = new Dialog(conetxt, R.style.FreshWaitDialogStyle);
        View view = LayoutInflater.from(conetxt).inflate(R.layout.dialog_delete_cache, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_fresh);
        //设置动画效果
        Animation animation = new RotateAnimation(0, 1080, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        // 1080 degrees over 2000 ms is three turns per cycle around the image centre; a repeat
        // count of -1 repeats forever, and the linear interpolator keeps the speed constant.
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        iv.startAnimation(animation);
        dialog.setContentView(view);
        // Returned unshown; the caller shows it.
        return dialog;
    }

}
