/*
 * Stand-in for the maker's native audio DSP library (zaldefen-dsp), which cannot be had.
 * It keeps the on/off state of the audio enhancement that the app switches; it processes no sound.
 * checkValidApp accepts the call and grants nothing.
 */
package android.goscam.media;

import android.app.Application;

public class DSP {
    private static volatile int state;

    public static void checkValidApp(Application app) {
    }

    public static void nativeDspCtrl(int on) {
        state = on;
    }

    public static int nativeDspState() {
        return state;
    }
}
