/*
 * Base for every screen: onCreate inflates the layout from getLayoutId, registers the activity
 * with ZhsApplication and then calls initView, and onDestroy unregisters it, so ZhsApplication's
 * activity list follows the live screens. It also forwards permission results to PermissionsUtil.
 * Subclasses share helpers for string storage in the app's default SharedPreferences, a centered
 * wait dialog and status bar tinting.
 */
package com.cyvano.zhs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvano.zhs.utils.SystemBarTintManager;
import com.cyvano.zhs.utils.grantor.PermissionsUtil;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so initView can find its views. The activity is registered
        // before initView, so a finishActivity call made from initView already finds it in the
        // list.
        setContentView(getLayoutId());
        ZhsApplication.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZhsApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result goes to PermissionsUtil with this activity, after the framework's
        // own handling.
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public String readString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void writeString(String key, String value) {
        // apply writes to disk in the background, but the in-memory map is updated at once, so a
        // readString right after already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public void clean(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * 等待对话框
     */
    public static Dialog freshDialog(Context context) {
        return freshDialog(context, "加载中...");
    }

    public static Dialog freshDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.FreshWaitDialogStyle);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView tvText = new TextView(context);
        tvText.setText(text);
        layout.addView(tvText);
        dialog.setContentView(layout);
        // Only taps outside the dialog are ignored. It stays cancelable, so the back key can still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setStatusColor(int colorRes) {
        // A new tint manager is built on every call, and tinting is enabled before the resource is
        // applied.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorRes);
    }
}
