// Stand-in for Baidu location's LocationClient (com.baidu.location). The device's position comes
// from this machine's setting: the system property "baidu.location.describe", read at each fix,
// holds the place's description (e.g. "在北京市海淀区中关村附近"); with it the fix is a network
// fix (161), without it a failed one (62). start() delivers one fix on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String DESCRIBE_PROPERTY = "baidu.location.describe";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            String describe = System.getProperty(DESCRIBE_PROPERTY);
            BDLocation location = describe == null || describe.isEmpty()
                    ? new BDLocation(62, null) : new BDLocation(161, describe);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        mainHandler.post(fix);
    }

    public void stop() {
        mainHandler.removeCallbacks(fix);
    }
}
