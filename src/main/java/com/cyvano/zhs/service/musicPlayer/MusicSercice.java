/*
 * Plays the current book's audio, streamed from a URL built from the book id and the login token,
 * behind the MusicBinder AIDL stub that clients get from onBind. Play and ScanPlay build a new
 * MediaPlayer on a one-thread pool and then start it. The playlist state lives in static fields of
 * ZhsApplication (bookList, musicPosition, listeningBook), which Next and Last move through with
 * wrap-around. Playback finishing calls Next. Each change of state is reported as a SEEKBAR_UPDATE
 * broadcast whose "music" extra is 0 when playing, 1 on restart and 2 on pause, stop, load failure
 * or track change.
 */
package com.cyvano.zhs.service.musicPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyvano.zhs.MusicAidlInterface;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.utils.NetJudgeUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicSercice extends Service implements Constant {

    private MediaPlayer mediaPlayer;
    private MusicBinder musicBinder = new MusicBinder();
    /**
     * With a single thread, queued play requests create and start players one at a time in call
     * order, and MediaPlayer.create, which prepares the source before it returns, stays off the
     * binder thread.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(1);

    @Override
    public IBinder onBind(Intent intent) {
        return musicBinder;
    }

    @Override
    public void onDestroy() {
        // Drops queued play tasks before the player's resources are released.
        pool.shutdownNow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    class MusicBinder extends MusicAidlInterface.Stub implements MediaPlayer.OnCompletionListener {
        @Override
        public void Play() {
            // An empty list leaves nothing to play, and returning here also keeps the get call
            // below from going out of bounds.
            if (ZhsApplication.getInstance().bookList.size() == 0) {
                return;
            }
            // listeningBook must be set before Pre reads its id to build the URL.
            ZhsApplication.listeningBook = ZhsApplication.getInstance().bookList.get(ZhsApplication.musicPosition);
            if (NetJudgeUtil.isNetWork()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                            MusicBinder.this.Pre();
                            if (mediaPlayer == null) {
                                // MediaPlayer.create returns null when the source can't be loaded,
                                // so the UI is told playback is not running.
                                SentBroadcast(2);
                                return;
                            }
                            mediaPlayer.setOnCompletionListener(musicBinder);
                            mediaPlayer.start();
                            SentBroadcast(0);

                    }
                };
                // Sent at once, before the slow prepare on the pool thread, so the UI shows the
                // playing state early.
                SentBroadcast(0);
                pool.execute(runnable);
            }else {
                ToastUtil.toast(ZhsApplication.getInstance(),"网络无连接");
            }
        }

        @Override
        public void ScanPlay() {
            if (NetJudgeUtil.isNetWork()){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        MusicBinder.this.Pre();
                        if (mediaPlayer == null) {
                            SentBroadcast(2);
                            return;
                        }
                        mediaPlayer.setOnCompletionListener(musicBinder);
                        mediaPlayer.start();
                        SentBroadcast(0);
                    }
                };
                pool.execute(runnable);
            }else {
                ToastUtil.toast(ZhsApplication.getInstance(),"网络无连接");
            }
        }


        @Override
        public void Pre() {
            // For book id 12 the URL is URL.API + "book/12/media?token=" + token. Pre runs on the
            // caller's thread, which is the pool thread when reached through Play or ScanPlay.
            String lisenUrl = URL.API + "book/" + ZhsApplication.listeningBook.id + "/media?token=" + ZhsApplication.token;
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(ZhsApplication.getInstance(), Uri.parse(lisenUrl));
            } else {
                // The old player is stopped, reset and released before its replacement is created,
                // so two players never hold native resources at once.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = MediaPlayer.create(ZhsApplication.getInstance(), Uri.parse(lisenUrl));
            }
        }

        @Override
        public void Pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                SentBroadcast(2);
            }
        }

        @Override
        public void Stop() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                try {
                    // The seek target is read through ZhsApplication's musicAidlInterface, not
                    // from mediaPlayer directly. A RemoteException is only logged, and the pause
                    // still stands.
                    mediaPlayer.seekTo(ZhsApplication.getInstance().musicAidlInterface.CurrentPosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                SentBroadcast(2);
            }
        }

        @Override
        public void Restart() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                SentBroadcast(1);
            }
        }

        @Override
        public void Next() {
            // Wrap-around: with 3 books, position 2 becomes 0 and position 1 becomes 2.
            if (ZhsApplication.getInstance().bookList.size() != 0) {
                SentBroadcast(2);
                if (ZhsApplication.musicPosition >= ZhsApplication.getInstance().bookList.size() - 1) {
                    ZhsApplication.musicPosition = 0;
                } else {
                    ZhsApplication.musicPosition = ZhsApplication.musicPosition + 1;
                }
                ZhsApplication.listeningBook = ZhsApplication.getInstance().bookList.get(ZhsApplication.musicPosition);
            }
            // Play runs even when the list is empty, and then returns at once.
            Play();
        }

        @Override
        public void Last() {
            if (ZhsApplication.getInstance().bookList.size() != 0) {
                SentBroadcast(2);
                // Wrap-around backwards: with 3 books, position 0 becomes 2 and position 2 becomes
                // 1.
                if (ZhsApplication.musicPosition == 0) {
                    ZhsApplication.musicPosition = ZhsApplication.getInstance().bookList.size() - 1;
                } else {
                    ZhsApplication.musicPosition = ZhsApplication.musicPosition - 1;
                }
                ZhsApplication.listeningBook = ZhsApplication.getInstance().bookList.get(ZhsApplication.musicPosition);
            }
            Play();
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }

        @Override
        public int Duration() {
            // Values are in milliseconds. Both getters return 0 without a player, so clients can
            // poll them before anything has played.
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int CurrentPosition() {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Moves on to the next book when one finishes, so the list loops from the last book
            // back to the first.
            Next();
        }

        //发送广播
        private void SentBroadcast(int key) {
            // The "music" extra carries the state code (0 playing, 1 restarted, 2 paused or
            // stopped) for receivers registered with Constant.INF.
            Intent intent = new Intent();
            intent.setAction(SEEKBAR_UPDATE);
            intent.putExtra("music", key);
            sendBroadcast(intent);
        }

        @Override
        public void SeekTo(int pro) {
            // The position is in milliseconds, and the call is ignored until a player exists.
            if (mediaPlayer != null){
                mediaPlayer.seekTo(pro);
            }
        }
    }

}
