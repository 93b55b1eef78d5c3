package com.cyvano.zhs.utils;

import android.util.Log;

public class LogUtils {

    /**
     * 自定义Log
     *
     * @param strLog
     */
    public static void log(String strLog) {
        boolean isLog = true;
        if (isLog == true) {
            StackTraceElement[] currentThread = Thread.currentThread().getStackTrace();
            Log.i("==>Class:" + currentThread[3].getClassName() + "==>Method:" + currentThread[3].getMethodName() + "<==", strLog);
        }
    }

}
