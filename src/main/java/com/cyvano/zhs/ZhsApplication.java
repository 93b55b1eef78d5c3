/*
 * Holds state for the whole process. onCreate stores the single instance, initialises xUtils and
 * the image loader, and binds MusicSercice, whose binder becomes musicAidlInterface once
 * connected. Activities register in onCreate and unregister in onDestroy through BaseActivity.
 * That list lets finishActivity close one screen, every open screen of a class, or all of them.
 */
package com.cyvano.zhs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.service.musicPlayer.MusicSercice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZhsApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before that.
     */
    private static ZhsApplication instance;

    public static String bookMode = "package";//书包模式 package 或 book
    public static Book listeningBook;//正在收听的书
    public static int musicPosition;
    public static String token;

    public Customer customer;
    public List<Book> bookList = new ArrayList<>();
    /**
     * Null until the service connects and again after it disconnects, so callers must check it.
     */
    public MusicAidlInterface musicAidlInterface;

    private List<Activity> activityList = new ArrayList<>();

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicAidlInterface = MusicAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicAidlInterface = null;
        }
    };

    public static ZhsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        bindService(new Intent(this, MusicSercice.class), musicConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 缓存目录，设置里的清除缓存清的就是这个目录
     */
    public String initCacheDir(String name) {
        // For example, name "image" gives <external storage>/CyvaNo/image. mkdirs also creates the
        // CyvaNo parent, and the path is returned even if the directory already existed.
        File dir = new File(Environment.getExternalStorageDirectory() + "/CyvaNo/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void finishActivity(Activity activity) {
        activityList.remove(activity);
        activity.finish();
    }

    public void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes entries from activityList, which would
        // break a loop over the list itself. Only exact class matches are finished, not
        // subclasses.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void ExitApp() {
        for (Activity activity : new ArrayList<>(activityList)) {
            finishActivity(activity);
        }
    }
}
