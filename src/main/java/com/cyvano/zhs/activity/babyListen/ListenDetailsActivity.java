/*
 * Shows the current book's full player: title, elapsed and total time, a seek bar, a rotating
 * cover and previous, play/pause and next buttons, all backed by ZhsApplication's
 * musicAidlInterface and listeningBook. A self-reposting Handler message polls the service about
 * once a second to move the seek bar and the elapsed time until onDestroy removes it. initProgress
 * reads the duration into sumTime, which the poll and the seek-bar listener both use to convert
 * between milliseconds and percent. Once the cover image loads, small strips from its centre are
 * recoloured with Palette colours and used as the status-bar tint and the page background. A
 * receiver registered in onStart reloads the screen on flag 0 and starts or stops the rotation on
 * flags 1 and 2.
 */
package com.cyvano.zhs.activity.babyListen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.service.musicPlayer.Constant;
import com.cyvano.zhs.utils.SystemBarTintManager;
import com.cyvano.zhs.view.RoundImageView;
import com.cyvano.zhs.utils.URL;

public class ListenDetailsActivity extends BaseActivity implements View.OnClickListener,Constant{
    private View llDetailsListen;
    private ImageView ivPlay;
    private TextView tvCurrentTime;
    private RoundImageView rvMusicPhoto;
    private SeekBar seekBar;
    private TextView tvTitle;
    private TextView tvSumTime;

    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage may touch
     * views. It always reposts itself 960 ms later, even while paused, so the loop ends only when
     * onDestroy removes its messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                    tvCurrentTime.setText(getMS());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(0, 960);
        }
    };
    /**
     * Track length in milliseconds from Duration(); 0 until read, and the divisor for the progress
     * in getMS.
     */
    private int sumTime;
    MusicBrocastReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_details;
    }

    @Override
    public void initView() {
        View reVeiw = findViewById(R.id.re_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvSumTime = (TextView) findViewById(R.id.tv_sum_time);
        findViewById(R.id.iv_last).setOnClickListener(this);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        reVeiw.setBackgroundColor(Color.TRANSPARENT);
        seekBar = (SeekBar) findViewById(R.id.sk_music_progress);
        llDetailsListen = findViewById(R.id.ll_details_listen);
        rvMusicPhoto = (RoundImageView) findViewById(R.id.rv_music_photo);
        // The listener is in place before the first poll moves the bar; polls use setProgress,
        // which reports fromUser as false and so never triggers a seek.
        initSeekBar();
        initProgress();
    }

    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek; the percent becomes milliseconds again, e.g. 25 on
                // a 180000 ms track seeks to 45000. The product is taken in long because
                // sumTime*100 overflows int once sumTime passes 21474836 ms.
                if (fromUser){
                    try {
                        ZhsApplication.getInstance().musicAidlInterface.SeekTo((int) ((long) sumTime*progress/100));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initBackGround(){
        try {
            // Play state picks the icon, white_play while playing and white_stop while paused, and
            // the cover spins only while playing.
            if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                ivPlay.setImageResource(R.drawable.white_play);
                Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f); // 相对于自身的中间点
                animation.setDuration(5 * 1000); // 持续时间ms
                animation.setRepeatCount(Animation.INFINITE);
                // 设置匀速旋转
                LinearInterpolator lir = new LinearInterpolator();
                animation.setInterpolator(lir);
                animation.setFillAfter(true); // 保持动画结束后的状态
                rvMusicPhoto.startAnimation(animation);
            } else {
                rvMusicPhoto.clearAnimation();
                ivPlay.setImageResource(R.drawable.white_stop);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Needs listeningBook to be set; with no images the default photo and backgrounds stay.
        tvTitle.setText(ZhsApplication.listeningBook.title);
        if (ZhsApplication.listeningBook.images.size() == 0) {
            return;
        }
        String imgUrl = URL.PHOTO+ZhsApplication.listeningBook.images.get(0).large;
        // The image loads off the main thread. When it fails, the photo and the tinted
        // backgrounds are left unchanged.
        ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                if (bmp != null){
                    rvMusicPhoto.setImageBitmap(bmp);
                    // Crops come from the centre: for a 200x200 cover the centre is (100, 100),
                    // the status strip is 6x1 at x 97-102, y 94, and the background strip is 6x10
                    // at x 97-102, y 95-104. createBitmap needs the cover at least 6 pixels wide
                    // and 12 tall for these crops to fit.
                    final int centerX = bmp.getWidth() / 2;
                    final int centerY = bmp.getHeight() / 2;
                    final Bitmap statusBmp = Bitmap.createBitmap(bmp, centerX-3, centerY-6, 6, 1);
                    Palette.PaletteAsyncListener statusBgListener = new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            // Pixels equal to the light vibrant colour become the dark vibrant
                            // one, then light muted pixels become dark muted; black and white are
                            // the fallbacks when a swatch is missing. The result becomes the
                            // status-bar tint through SystemBarTintManager.
                            int darkColorV = palette.getDarkVibrantColor(Color.BLACK);
                            int lightColorV = palette.getLightVibrantColor(Color.WHITE);
                            Bitmap darkBp = replaceBitmapColor(statusBmp, lightColorV, darkColorV);
                            int darkColorM = palette.getDarkMutedColor(Color.BLACK);
                            int lightColorM = palette.getLightMutedColor(Color.WHITE);
                            darkBp = replaceBitmapColor(darkBp, lightColorM, darkColorM);
                            BitmapDrawable drawable = new BitmapDrawable(darkBp);
                            SystemBarTintManager manager = new SystemBarTintManager(ListenDetailsActivity.this);
                            manager.setStatusBarTintEnabled(true);
                            manager.setStatusBarTintDrawable(drawable);
                        }
                    };
                    Palette.from(statusBmp).generate(statusBgListener);
                    final Bitmap bgBmp = Bitmap.createBitmap(bmp, centerX-3, centerY-5, 6, 10);
                    Palette.PaletteAsyncListener llBgListener = new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            int darkColorV = palette.getDarkVibrantColor(Color.BLACK);
                            int lightColorV = palette.getLightVibrantColor(Color.WHITE);
                            // Same recolouring as the status strip; the drawable becomes
                            // llDetailsListen's background and fills that view.
                            Bitmap darkBp = replaceBitmapColor(bgBmp, lightColorV, darkColorV);
                            int darkColorM = palette.getDarkMutedColor(Color.BLACK);
                            int lightColorM = palette.getLightMutedColor(Color.WHITE);
                            darkBp = replaceBitmapColor(darkBp, lightColorM, darkColorM);
                            BitmapDrawable drawable = new BitmapDrawable(darkBp);
                            llDetailsListen.setBackgroundDrawable(drawable);
                        }
                    };
                    Palette.from(bgBmp).generate(llBgListener);
                }
            }
        });

    }

    public  Bitmap replaceBitmapColor(Bitmap oldBitmap,int oldColor,int newColor) {
        // Works on a mutable ARGB_8888 copy, so the bitmap passed in is left unchanged. Only exact
        // matches of oldColor are replaced, each with newColor plus a random amount below 100000
        // added to the packed ARGB value, so the replaced pixels vary slightly instead of being
        // one flat colour.
        Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        for (int i = 0; i < mBitmapHeight; i++) {
            for (int j = 0; j < mBitmapWidth; j++) {
                int color = mBitmap.getPixel(j, i);
                if (color == oldColor){
                    mBitmap.setPixel(j, i, (int) (newColor+Math.random()*100000));
                }
            }
        }
        return mBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.iv_last:
                try {
                    ZhsApplication.getInstance().musicAidlInterface.Last();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_play:
                try {
                    // The icon changes right after the command: white_stop after pausing,
                    // white_play after resuming.
                    if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                        ZhsApplication.getInstance().musicAidlInterface.Stop();
                        ivPlay.setImageResource(R.drawable.white_stop);
                    } else {
                        ZhsApplication.getInstance().musicAidlInterface.Restart();
                        ivPlay.setImageResource(R.drawable.white_play);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_next:
                try {
                    ZhsApplication.getInstance().musicAidlInterface.Next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    private String getMS(){
        String s = "";
        try {
            int currentTime = ZhsApplication.getInstance().musicAidlInterface.CurrentPosition();
            // Milliseconds are converted to a percentage for the seek bar. For example, 45000 of
            // 180000 gives 25.
            // Until the new track's duration is read, sumTime is 0 and the bar stays at 0.
            int progress = sumTime == 0 ? 0 : (int) ((long) currentTime*100/sumTime);
            seekBar.setProgress(progress);
            s = intToTime(currentTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return s;
    }

    private void initProgress(){
        // The first poll runs only after this method returns on the main thread, so it already
        // sees the sumTime read below.
        handler.sendEmptyMessage(0);
        try {
            sumTime = ZhsApplication.getInstance().musicAidlInterface.Duration();
            tvSumTime.setText(intToTime(sumTime));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        initBackGround();
    }

    @Override
    protected void onStart() {
        // 只注册一次，在 onDestroy 中注销
        if (receiver == null) {
            receiver = new MusicBrocastReceiver();
            registerReceiver(receiver,INF);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Ends the 960 ms loop so that no poll reaches the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver!= null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Milliseconds become mm:ss by integer division: 185000 is 185 s, giving "03:05". Minutes are
     * not split into hours, so 3725000 gives "62:05".
     */
    private String intToTime(int time){
        String strTime;
        int totalSeconds = time/1000;
        int s = totalSeconds%60;
        int m = totalSeconds/60;
        if (m<10){
            strTime = "0"+m+":";
        }else {
            strTime = m+":";
        }
        if (s<10){
            strTime = strTime+"0"+s;
        }else {
            strTime = strTime+s;
        }
        return strTime;
    }
    class MusicBrocastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0. Flag 0 re-reads the duration, elapsed time and
            // background for a new track and sets the seek-bar listener again; flag 1 starts a new
            // rotation; flag 2 stops it and shows white_stop.
            int flag = intent.getIntExtra("music",0);
            switch (flag){
                case 0:
                    initProgress();
                    initSeekBar();
                    break;
                case 1:
                    Animation animation;
                    animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f); // 相对于自身的中间点
                    animation.setDuration(5 * 1000); // 持续时间ms
                    animation.setRepeatCount(Animation.INFINITE);
                    // 设置匀速旋转
                    LinearInterpolator lir = new LinearInterpolator();
                    animation.setInterpolator(lir);
                    animation.setFillAfter(true); // 保持动画结束后的状态
                    rvMusicPhoto.startAnimation(animation);
                    break;
                case 2:
                    rvMusicPhoto.clearAnimation();
                    ivPlay.setImageResource(R.drawable.white_stop);
                    break;

            }
        }
    }
}
