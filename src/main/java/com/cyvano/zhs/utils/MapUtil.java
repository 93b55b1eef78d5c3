/*
 * Runs a one-shot location request with the Baidu LocationClient, creating a new client for each
 * call, and posts the result to the caller's Handler on its thread.
 */
package com.cyvano.zhs.utils;

import android.app.Activity;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位工具
 */
public class MapUtil {

    /**
     * 定位一次，结果以 what=1、obj=BDLocation 发给handler
     */
    public static void getDesLocation(Activity activity, final Handler handler) {
        final LocationClient client = new LocationClient(activity.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping the client on its first callback ends the request after one location,
                // so the handler gets a single message per call.
                client.stop();
                handler.obtainMessage(1, location).sendToTarget();
            }
        });
        client.start();
    }
}
