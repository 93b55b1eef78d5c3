/*
 * Builds the "more" settings screen: it shows the installed version name and the size of a folder
 * on external storage, and routes taps to login, feedback, an about web page, cache clearing and
 * update checking. Cache clearing shows a spinning dialog and deletes the folder on a worker
 * thread. It then waits one second and posts message 0 to the main-thread handler. The handler
 * recomputes the size and opens a completion dialog, and message 1 closes that dialog 800 ms
 * later. The update check parses version JSON from the server, compares its android code with the
 * installed versionCode and passes the download link to UpdateVersion when the server's code is
 * higher.
 */
package com.cyvano.zhs.fragment;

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
import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.activity.FeedBackActivity;
import com.cyvano.zhs.activity.LogInActivity;
import com.cyvano.zhs.activity.WebviewActivity;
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
 * 更多
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in initView and rewritten by initCacheWidget at start-up and after every clear, so
     * it must be set before initCacheWidget first runs.
     */
    private TextView tvCacheSize;
    /**
     * Holds the most recent completion dialog, so that handler message 1 can close the dialog that
     * message 0 opened.
     */
    private Dialog deleteOverDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);//关于我们
        view.findViewById(R.id.ll_clean_cache).setOnClickListener(this);//清除缓存
        view.findViewById(R.id.ll_check_new).setOnClickListener(this);//检查新版本
        view.findViewById(R.id.ll_grade).setOnClickListener(this);//给智慧书评论及评分

        TextView tvVersionName = (TextView) view.findViewById(R.id.tv_version_name);
        // getVersionName returns null when the package lookup fails, so the label can end up
        // empty.
        tvVersionName.setText(getVersionName());

        tvCacheSize = (TextView) view.findViewById(R.id.tv_cache_size);
        // Must come after tvCacheSize is assigned, because initCacheWidget writes into it.
        initCacheWidget();

        view.findViewById(R.id.tv_out_of_login).setOnClickListener(this);
    }

    /**
     * 更新缓存的小部件
     */
    private void initCacheWidget() {
        // The same external-storage path is built again in the clear-cache thread, so the two must
        // change together.
        File cacheFiel = new File(Environment.getExternalStorageDirectory() + "/CyvaNo/");
        double cacheSize = getCacheSize(cacheFiel);
        // The byte total is shown in MB with one decimal, e.g. 1572864 bytes gives 1.5 and the
        // label "1.5MB".
        tvCacheSize.setText(floatCacheSize(cacheSize) + "MB");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_out_of_login: //退出登陆
                // Only starts the login screen; this branch itself clears no stored data.
                Intent loginItt = new Intent(getActivity(), LogInActivity.class);
                startActivity(loginItt);
                break;

            case R.id.ll_check_new://检查新版本
                checkNew();
                break;
            case R.id.ll_clean_cache://清除缓存
                // The dialog is shown before the worker starts, so the spinner covers the whole
                // deletion.
                final Dialog dialog = deleteCacheDialog(getActivity());
                dialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Deletion runs off the main thread; deleteDir stops at the first entry it
                        // cannot delete, so a clear can be partial and the size shown afterwards
                        // counts whatever remains.
                        File cacheFiel = new File(Environment.getExternalStorageDirectory() + "/CyvaNo/");
                        deleteDir(cacheFiel);
                        try {
                            // The one-second pause keeps the spinner visible even when deletion is
                            // instant; after it, the worker only sends message 0, and the handler
                            // touches the views on the main thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //更新缓存大小
                        handler.sendEmptyMessage(0);
                        dialog.dismiss();
                    }
                }.start();
                break;

            case R.id.ll_about_us://关于智慧书
                Intent aboutUsItt = new Intent(getActivity(), WebviewActivity.class);
                // The about page address is URL.PHOTO plus a fixed path, passed together with a
                // title under the keys "URL" and "title".
                aboutUsItt.putExtra("URL", URL.PHOTO + "/pages/about/us");
                aboutUsItt.putExtra("title", "关于我们");
                startActivity(aboutUsItt);
                break;

            case R.id.ll_feedback:
                Intent feedbackItt = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(feedbackItt);
                break;
        }
    }

    /**
     * Message 0 recomputes the cache label, shows the completion dialog and schedules message 1
     * for 800 ms later to close it; when the fragment is detached, getActivity() is null and both
     * the dialog and message 1 are skipped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //更新缓存小部件
                    initCacheWidget();
                    if (getActivity() == null) {
                        break;
                    }
                    deleteOverDialog(getActivity());
                    handler.sendEmptyMessageDelayed(1, 800);
                    break;
                case 1:  //释放对话框
                    deleteOverDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 递归删除
     *
     * @param dir
     * @return
     */
    private boolean deleteDir(File dir) {
        // Works depth-first, so every child is removed before its parent and each directory is
        // empty when its own delete runs; the first failure returns false at once, leaving later
        // siblings in place, and the root folder itself is deleted too.
        if (dir.isDirectory()) {
            //递归删除目录中的子目录下
            for (File file : dir.listFiles()) {
                boolean success = deleteDir(file);
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * 清除缓存完成Dialog
     */
    private Dialog deleteOverDialog(Context context) {
        // Overwrites the field each time, so message 1 always closes the latest dialog.
        deleteOverDialog = new Dialog(context, R.style.FreshWaitDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_over, null);
        deleteOverDialog.setContentView(view);
        deleteOverDialog.show();
        return deleteOverDialog;
    }

    /**
     * 清除缓存Dialog
     */
    private Dialog deleteCacheDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.FreshWaitDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_cache, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_fresh);
        // Rotates from 0 to 1080 degrees (three turns) about the image centre once every 2000 ms;
        // a repeat count of -1 (Animation.INFINITE) and linear interpolation give a constant,
        // endless spin.
        Animation animation = new RotateAnimation(0, 1080, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        iv.startAnimation(animation);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 检查新版本
     */
    private void checkNew() {
        // Requests without cache; the callback reacts only to status 1, and any other status shows
        // nothing.
        HttpUtil.HTTPGetNoCache(getActivity(), URL.CHECK_NEW, new GetData() {
            @Override
            public void getString(String strData) {
                //将获取到的String解析为返回类
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) { //正常返回
                    //解析returnData.data
                    Version version = JSON.parseObject(returnData.data, Version.class);
                    // Compares integer codes, e.g. server 12 against installed 11 starts the
                    // download, while an equal or lower code shows "already latest".
                    if (version.android > getVersionCode()) { //更新
                        ToastUtil.toast(getContext(), "正在下载~");
                        UpdateVersion update = new UpdateVersion(getActivity());
                        // Download starts first, then the completion receiver is registered on the
                        // same UpdateVersion instance.
                        update.update(version.android_link);
                        //注册监听下载完毕
                        update.registerDownLoadReceiver();

                    } else { //不更新
                        ToastUtil.toast(getContext(), "当前已是最新版本");
                    }
                }
            }
        });

    }

    /**
     * 获取版本名称
     */
    private String getVersionName() {
        // Stays null if the package lookup throws.
        String versionName = null;
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     */
    private int getVersionCode() {
        // Defaults to 1 if the lookup throws, so any server code above 1 would then count as
        // newer.
        int versionCode = 1;
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取文件夹大小
     * @param file File实例
     * @return 字节数
     */
    private double getCacheSize(File file) {
        // Adds up the file lengths in bytes recursively; a missing path gives 0, and directories
        // add only the sizes of their contents.
        double size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File f : children) {
                    size += getCacheSize(f);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * @param size 字节
     * @return MB数，保留小数点后一位
     */
    private String floatCacheSize(double size) {
        DecimalFormat format = new DecimalFormat("0.0");
        // Divides by 1024 twice to get MB; the "0.0" pattern keeps one decimal and a leading zero,
        // e.g. 51200 bytes is 0.048828 and formats to "0.0".
        double sizeD = size / 1024 / 1024;

        return format.format(sizeD);
    }
}
