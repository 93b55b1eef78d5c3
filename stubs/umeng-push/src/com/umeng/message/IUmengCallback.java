// Stand-in for UMeng push's IUmengCallback (com.umeng.message): the outcome of turning push on.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String reason);
}
