/*
 * Downloads an APK through the system DownloadManager into the app's cache directory. When that
 * download completes, it installs the file if its package name and signatures match the installed
 * app. Callers use registerDownLoadReceiver and update. The receiver ignores completions of other
 * downloads by comparing ids, and unregisters itself after handling its own.
 */
package com.cyvano.zhs.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyvano.zhs.ZhsApplication;

import java.io.File;
import java.util.Arrays;

public class UpdateVersion {
   private Context context;
    File file;
    /**
     * The id that enqueue returns, used to pick this download out of all completion broadcasts. It
     * is 0 until update runs.
     */
    long downloadId;
    public UpdateVersion(Context context) {
        this.context = context;
    }
    public void update(String urlString){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(urlString);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi only: on mobile data the download waits until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("阅读乐园");
        request.setDescription("阅读乐园");
        file = new File(ZhsApplication.getInstance().initCacheDir("apk") + "/zhs.apk");
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Storing the id here lets the receiver match the completion broadcast.
        downloadId = downloadManager.enqueue(request);
    }
    public void registerDownLoadReceiver(){
        IntentFilter f = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver,f);
    }
    protected void installApk(File file) {
        // Does nothing if no download has been started (file is null) or if the archive fails the
        // signature check.
        if (file == null || !hasSameSignature(file)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    private boolean hasSameSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that can't be parsed or carries no signatures is rejected.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The package name must match, and Arrays.equals compares the signature arrays element
            // by element in order.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private class DownLoadBrocastReceiver extends BroadcastReceiver
    {
        //接受广播，安装APP
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1, and any id other than this download's is
            // ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            installApk(file);
            // Unregisters after the first matching completion, so each registration installs at
            // most once.
            context.unregisterReceiver(downloadReceiver);
        }
    }
    private DownLoadBrocastReceiver downloadReceiver = new DownLoadBrocastReceiver();
}
