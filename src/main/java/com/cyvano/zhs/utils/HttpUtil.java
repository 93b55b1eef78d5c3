/*
 * Runs xUtils HTTP GET and POST requests and hands each outcome to a GetData callback as one
 * string. The GET helpers read the saved token from the calling BaseActivity and send it as a
 * Bearer header. HTTPGet also caches responses and uses the cache only when offline. Each callback
 * stores the body in its result field and delivers it in onFinished. On an error with no stored
 * body it substitutes a JSON object with status -1 and a message.
 */
package com.cyvano.zhs.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.ZhsApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {


    public HttpUtil() {
    }

    /**
     * context must be a BaseActivity, because it is cast to one to read the token.
     */
    public static void HTTPGet(final Context context, String uri, final GetData getData) {
        RequestParams params = new RequestParams(uri);
        params.setCacheDirName(ZhsApplication.getInstance().initCacheDir("dataCache"));
        String token = ((BaseActivity) context).readString(Name.TOKEN, null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, so cached responses are kept for 12 hours.
        params.setCacheMaxAge(1000 * 60 * 60 * 12);
        params.setConnectTimeout(3000);
        x.http().get(params, new Callback.CacheCallback<String>() {
            String result;

            @Override
            public boolean onCache(String result) {
                // Returning true accepts the cached body. When a network is present, false is
                // returned and the request goes to the server.
                if (!NetJudgeUtil.isNetWork() && result != null) {
                    this.result = result;
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(String result) {
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A body already stored, for example from the cache, is kept. Otherwise the result
                // becomes {"status":-1,"message":...}, with the exception text when online and a
                // fixed no-connection text when offline.
                if (result == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", -1);
                    jsonObject.put("message", NetJudgeUtil.isNetWork() ? ex.getMessage() : "网络无连接，请检查网络！");
                    result = jsonObject.toJSONString();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Delivers whatever result holds at the end of the request.
                getData.getString(result);
            }
        });
    }

    /**
     * The caller builds params, including any headers, because this method adds no token, cache or
     * timeout.
     */
    public static void HTTPPost(final Context context, RequestParams params, final GetData getData) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            String result;

            @Override
            public void onSuccess(String result) {
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (result == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", -1);
                    jsonObject.put("message", NetJudgeUtil.isNetWork() ? ex.getMessage() : "网络无连接，请检查网络！");
                    result = jsonObject.toJSONString();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getData.getString(result);
            }
        });
    }

    /**
     * Same as HTTPGet but without a cache directory or max age, and with a 2-second connect
     * timeout.
     */
    public static void HTTPGetNoCache(final Context context, String uri, final GetData getData) {
        RequestParams params = new RequestParams(uri);
        String token = ((BaseActivity) context).readString(Name.TOKEN, null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        params.setConnectTimeout(2000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            String result;

            @Override
            public void onSuccess(String result) {
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (result == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", -1);
                    jsonObject.put("message", NetJudgeUtil.isNetWork() ? ex.getMessage() : "网络无连接，请检查网络！");
                    result = jsonObject.toJSONString();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getData.getString(result);
            }
        });
    }

    public static String getUTF8XMLString(String xml) {
        // A StringBuffer Object
        StringBuffer sb = new StringBuffer();
        sb.append(xml);
        String xmlUTF8 = "";
        try {
            // Percent-encodes the text as UTF-8 for a URL, so "a b" becomes "a+b". Returns "" if
            // the encoding is unsupported.
            xmlUTF8 = URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlUTF8;
    }
}
