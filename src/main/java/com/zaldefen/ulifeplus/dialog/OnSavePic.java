package com.zaldefen.ulifeplus.dialog;

/**
 * Result of saving a picture to a file: the saved file's path, or a failure.
 */
public interface OnSavePic {
    void onSuccess(String path);

    void onFail();
}
