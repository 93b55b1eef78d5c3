/*
 * Builds and shows a bottom-anchored dialog with five share targets as soon as it is constructed.
 * Tapping a target sets that platform on the given social ShareAction, starts the share and closes
 * the dialog. This instance is registered as the share's callback, so the outcome arrives in
 * onResult, onError or onCancel and is shown as a toast.
 */
package com.cyvano.zhs.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;

public class ShareUtils implements View.OnClickListener, UMShareListener {
    Dialog shareDialog;
    private BaseActivity context;
    private ShareAction shareAction;

    public ShareUtils(BaseActivity context, ShareAction shareAction) {
        this.context = context;
        this.shareAction = shareAction;
        // Registered before any share starts, so every result reaches this object.
        shareAction.setCallback(this);
        initShareBoard();
    }

    private void initShareBoard() {
        shareDialog = new Dialog(context, R.style.ChangeWhatDialogStyle);
        View shareBoard = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        shareBoard.findViewById(R.id.re_qq).setOnClickListener(this);
        shareBoard.findViewById(R.id.re_qzone).setOnClickListener(this);
        shareBoard.findViewById(R.id.re_weixin).setOnClickListener(this);
        shareBoard.findViewById(R.id.re_weixin_circle).setOnClickListener(this);
        shareBoard.findViewById(R.id.re_sina).setOnClickListener(this);
        shareDialog.setContentView(shareBoard);
        Window window = shareDialog.getWindow();
        // Bottom gravity and a MATCH_PARENT width make the board span the bottom edge of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Shown from the constructor, so creating a ShareUtils opens the board at once.
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one platform; the share and the dismiss below run after the
        // switch whichever button was tapped.
        switch (v.getId()) {
            case R.id.re_qq: {
                shareAction.setPlatform(SHARE_MEDIA.QQ);
            }
            break;
            case R.id.re_qzone: {
                shareAction.setPlatform(SHARE_MEDIA.QZONE);
            }
            break;
            case R.id.re_weixin: {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            }
            break;
            case R.id.re_weixin_circle: {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            break;
            case R.id.re_sina: {
                shareAction.setPlatform(SHARE_MEDIA.SINA);
            }
            break;
        }
        shareAction.share();
        shareDialog.dismiss();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Runs when the share library reports a finished share; onError and onCancel show their
        // own messages.
        ToastUtil.toast(ZhsApplication.getInstance(), "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtil.toast(ZhsApplication.getInstance(), "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtil.toast(ZhsApplication.getInstance(), "分享取消");
    }
}
