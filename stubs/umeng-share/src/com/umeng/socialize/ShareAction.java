// Stand-in for UMeng share's ShareAction (com.umeng.socialize). Sharing to another app is an
// outside service: share() hands the web page to the chosen platform's app when one is installed
// and reports onResult; with no such app it reports onError to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (web != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, web.getTitle() + " " + web.getDescription() + " " + web.toUrl());
        }
        if (platform != null) {
            send.setPackage(platform.appPackage);
        }
        if (platform == null || send.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(platform, new Throwable("no app to share to: " + platform));
            }
            return;
        }
        activity.startActivity(send);
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
