package android.uudom.view;

/**
 * Asks for the picture to move: 0 up, 1 down, 2 left, 3 right (a PTZ request to the camera).
 */
public interface OnTranslationRequestListener {
    void onTranslationRequest(int direction);
}
