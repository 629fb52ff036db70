package android.uudom.media;

public interface OnTakePhotoCallback {
    void onTakePhotoDone(String path);

    void onTakePhotoFailed(String path, int errorCode);

    void onTakePhotoLastSence(String path);
}
