/*
 * Shows a web page whose address, header text and share-button visibility come from the Intent
 * extras URL, title and ISSHARE. initView reads them and calls initWebView, which turns on
 * JavaScript and pinch zoom, keeps link clicks inside the same WebView and lets the back key walk
 * its history. The share icon builds a ShareAction for the current address and hands it to
 * ShareUtils. Results arrive as toasts through the UMShareListener methods, and onActivityResult
 * passes activity results on to UMShareAPI.
 */
package com.cyvano.zhs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.utils.ShareUtils;
import com.cyvano.zhs.utils.ToastUtil;

public class WebviewActivity extends BaseActivity implements View.OnClickListener,UMShareListener {
    private String title;
    private String webURL;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        Intent intent = getIntent();
        // Defaults to false, so callers that omit ISSHARE get no share icon.
        boolean showShareFalg = intent.getBooleanExtra("ISSHARE",false);
        webURL = intent.getStringExtra("URL");
        title = intent.getStringExtra("title");
        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
        if(showShareFalg){
            ivShare.setVisibility(View.VISIBLE);
        }else{
            ivShare.setVisibility(View.GONE);
        }
        ivShare.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        initWebView(webURL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.iv_share:
                new ShareUtils(this,shareWebPage());
                break;
        }
    }

    /**
     * 初始化webview
     * @param url
     */
    private void initWebView(String url){
        final WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
        webSettings.setJavaScriptEnabled(true);
        // The wide viewport plus overview mode lays the page out at its own viewport width and
        // scales it down to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom stays enabled through the built-in controls while their on-screen buttons are
        // hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new zhsWebViewClient());
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes the back key while the page has history to return to; otherwise it
                // returns false so the activity handles the key normally.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    private class zhsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * 构建分享当前网页的ShareAction
     */
    private ShareAction shareWebPage(){
        // The thumbnail is the launcher icon and the description is fixed text; only the link and
        // the title vary per page.
        UMImage umImage = new UMImage(this, R.mipmap.ic_launcher);
        ShareAction shareAction = new ShareAction(this);
        UMWeb umWeb = new UMWeb(webURL);
        umWeb.setTitle(title);
        umWeb.setThumb(umImage);
        umWeb.setDescription("智慧人生，始于阅读！");
        shareAction.withMedia(umWeb);
        return shareAction;
    }

    //------------------------------分享结果监听---------------------------------------------------------
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Toasts use the application instance as context.
        ToastUtil.toast(ZhsApplication.getInstance(),"分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.toast(ZhsApplication.getInstance(),"分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.toast(ZhsApplication.getInstance(),"分享取消");
    }

    //------------------------------分享结果回调---------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI after the base class has seen it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
