package android.uudom.media;

public interface OnVideoRecorderCallback {
    void onVideoRecorderStart();

    void onVideoRecorderTick(long time);

    void onVideoRecorderStop(String path);

    void onVideoRecorderIntterupted(int errorCode);
}
