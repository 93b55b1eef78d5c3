/*
 * Requests runtime permissions and hands the answer to one PermissionListener held in static
 * fields. requestPermission stores the listener and tip settings before asking the system, and the
 * activity must forward its result callback to onRequestPermissionsResult. That method reports a
 * grant or a denial and can show a dialog leading to the app's settings page. A second request
 * made before the first one answers replaces the stored listener.
 */
package com.cyvano.zhs.utils.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：向系统申请，结果由 BaseActivity.onRequestPermissionsResult 转到这里
 */
public class PermissionsUtil {

    /**
     * Results with any other request code are ignored, so the activity can forward every callback
     * here.
     */
    private static final int REQUEST_CODE = 0x3e9;
    /**
     * Cleared once a result is delivered, so a repeated callback for the same code reaches no one.
     */
    private static PermissionListener listener;
    private static boolean showTip;
    private static TipInfo tipInfo;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions, boolean showTip, TipInfo tipInfo) {
        PermissionsUtil.listener = listener;
        PermissionsUtil.showTip = showTip;
        PermissionsUtil.tipInfo = tipInfo;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Taking the listener and clearing it before any callback runs means each request is
        // answered at most once.
        PermissionListener resultListener = listener;
        listener = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, as from an interrupted request, counts as a denial with an empty array.
        // For example, camera granted and storage refused passes only storage to permissionDenied.
        if (permissions.length != 0 && denied.isEmpty()) {
            resultListener.permissionGranted(permissions);
        } else {
            // When showTip was true, tipInfo must be non-null, because the dialog reads all four
            // of its strings.
            if (showTip) {
                showTipDialog(activity, tipInfo);
            }
            resultListener.permissionDenied(denied.toArray(new String[denied.size()]));
        }
    }

    private static void showTipDialog(final Activity activity, TipInfo tip) {
        new AlertDialog.Builder(activity)
                .setTitle(tip.title)
                .setMessage(tip.content)
                .setNegativeButton(tip.cancel, null)
                .setPositiveButton(tip.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the refused
                        // permissions can be granted.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Dialog texts: the title, the message, the label of the button that only closes, and the
     * label of the button that opens settings.
     */
    public static class TipInfo {
        public String title;
        public String content;
        public String cancel;
        public String ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }
}
