// Stand-in for UMeng push's PushAgent (com.umeng.message). Push messages come from an outside
// service that can't be reached here: the device registers nothing, so its registration id stays
// empty and turning push on reports a failure.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable(IUmengCallback callback) {
        callback.onFailure("-1", "no push service to register with");
    }

    public String getRegistrationId() {
        return "";
    }
}
