/*
 * Declares an Android service whose only members are an empty public constructor and the onBind
 * override.
 */
package com.cyvano.zhs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OverdueService extends Service {
    public OverdueService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
