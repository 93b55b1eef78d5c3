/*
 * Logs a message at info level with a tag naming the caller's class and method. Frame 3 skips the
 * stack-walking frames and log itself.
 */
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
        if (isLog) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            Log.i("==>Class:" + stackTrace[3].getClassName() + "==>Method:" + stackTrace[3].getMethodName() + "<==", strLog);
        }
    }

}
