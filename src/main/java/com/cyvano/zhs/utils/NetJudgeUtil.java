/*
 * Answers connectivity questions through ConnectivityManager's NetworkInfo. Each check treats a
 * missing NetworkInfo as no connection. isNetWork uses the application instance, so it needs no
 * Context from the caller, while the other checks take one.
 */
package com.cyvano.zhs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvano.zhs.ZhsApplication;

public class NetJudgeUtil {
    //检测当前网络是否连接
    public static boolean isNetWork()
    {
        ConnectivityManager cmgr = (ConnectivityManager) ZhsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cmgr.getActiveNetworkInfo();
        // Only the active network counts here. Having one that is not available also reads as
        // offline.
        return (ni != null) && ni.isAvailable();
    }
    //检测当前wifi是否连接
    public static boolean isWifiWork(Context context)
    {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports whether Wi-Fi is available, not whether it is the network currently in use.
        NetworkInfo ni = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (ni != null) && ni.isAvailable();
    }

    //检测当前mobile是否连接
    public static boolean isMobileWork(Context context)
    {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (ni != null) && ni.isAvailable();
    }
    //返回网络的类型 wifi 和mobile
    public static int getConnetType(Context context){
        // Returns -1 for a null context or when no network is available, 1 for Wi-Fi, and 0 for
        // mobile or any other type.
        int type = -1;
        if (context != null){
            ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cmgr.getActiveNetworkInfo();
            if ((ni != null) && ni.isAvailable()) {
                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        type = 0;
                        break;
                    case ConnectivityManager.TYPE_WIFI: {
                        type = 1;
                    }
                    break;
                    default:
                        type = 0;
                        break;
                }
            }
        }

        return type;
    }
}
