/*
 * Runs a camera preview on a SurfaceView and tries to decode each preview frame with zxing until
 * one yields text, then hands that text to onCode. The camera is opened in onResume and released
 * in onPause, while the surface arrives through SurfaceHolder callbacks. The preview starts from
 * whichever of the two comes second, tracked by camera and hasSurface.
 */
package com.cyvano.zhs.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码：相机预览的每一帧交给 zxing 解码。WHICHACTIVITY 1（首页）打开扫描结果页，
 * 2（循环利用）、3（一键借书）、4（宝宝听）把 "CODE" 以 resultCode 999 返回。
 */
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed, which lets onResume start the preview when
     * the surface already exists.
     */
    private boolean hasSurface;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhsApplication.getInstance().finishActivity(ScanCodeActivity.this);
            }
        });
        holder = ((SurfaceView) findViewById(R.id.sv_scan_code)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when it cannot connect to the camera. That case
            // ends as a null camera and a toast, with no preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.toast(this, "无法打开相机，请检查相机权限");
            return;
        }
        // This turns only the on-screen preview. Frame bytes still arrive in sensor orientation,
        // which is why onPreviewFrame also tries a rotated copy.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame during
            // release. Setting camera to null makes a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // The luminance plane alone needs width * height bytes; for example, 640 x 480 needs
        // 307200. Shorter frames are skipped.
        if (data == null || data.length < width * height) {
            return;
        }
        // 先按原方向读；预览竖屏显示，读不出再把亮度数据转 90 度读一次，横拿的条形码也能读出
        String code = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (code == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns each pixel 90 degrees clockwise: (x, y) goes to row x, column height -
                    // 1 - y of a height-wide image. With width 4 and height 2, (0, 0) lands at
                    // index 1 and (0, 1) at index 0.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            code = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        if (code != null) {
            onCode(code);
        }
    }

    private String decode(PlanarYUVLuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // 本帧没有可识别的码，等下一帧
            return null;
        } finally {
            // The reader is shared across frames and reset in finally, so on success or failure no
            // reader state carries into the next frame.
            reader.reset();
        }
    }

    private void onCode(String code) {
        // Released first, so the preview callback is gone and no later frame calls onCode again.
        releaseCamera();
        // A missing extra counts as 1. Every value other than 1 returns the code with resultCode
        // 999.
        int whichActivity = getIntent().getIntExtra("WHICHACTIVITY", 1);
        if (whichActivity == 1) {
            Intent resultItt = new Intent(this, ScanResultActivity.class);
            resultItt.putExtra("CODE", code);
            startActivity(resultItt);
        } else {
            Intent data = new Intent();
            data.putExtra("CODE", code);
            setResult(999, data);
        }
        ZhsApplication.getInstance().finishActivity(this);
    }
}
