/*
 * Holds the broadcast action that the music service sends, plus a ready IntentFilter for
 * receivers.
 */
package com.cyvano.zhs.service.musicPlayer;

import android.content.IntentFilter;

public interface Constant {
    String SEEKBAR_UPDATE = "MUSIC_SEEKBAR_UPDATE";
    IntentFilter INF = new IntentFilter(SEEKBAR_UPDATE);

}
