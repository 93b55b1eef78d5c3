package com.cyvano.zhs;

interface MusicAidlInterface {
    void Play();
    void ScanPlay();
    void Pre();
    void Pause();
    void Stop();
    void Restart();
    void Next();
    void Last();
    boolean isPlaying();
    int Duration();
    int CurrentPosition();
    void SeekTo(int pro);
}
