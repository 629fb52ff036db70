package android.uudom.media;

import android.zaldefen.dbg.dbg;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

/**
 * Recordable EGL window surface.
 * <p/>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * Associates an EGL surface with the native window surface.
     * <p/>
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.  This is convenient, but can interfere with framework classes that expect to
     * manage the Surface themselves (e.g. if you release a SurfaceView's Surface, the
     * surfaceDestroyed() callback won't fire).
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        // The EGL surface is created before the Surface is stored, so a failed creation leaves
        // nothing to release.
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        // mSurface stays null here, so release() leaves the texture alone and recreate() throws.
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    public void release() {
        dbg.i("release");
        // The EGL surface is always released, whether or not the Surface is.
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                // Surface.release() exists from API 14; on older versions the Surface is left as
                // is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mSurface.release();
                }
            }
            // Cleared so a second release() does nothing to the Surface; recreate() after
            // release() throws.
            mSurface = null;
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglCore.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     * <p/>
     * This just creates a new EGLSurface for the Surface we were handed earlier.
     */
    public void recreate(EglCore newEglCore) {
        if (mSurface == null) {
            dbg.e("not yet implemented for SurfaceTexture");
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // The old EGL surface must already be freed by the caller; only the context is swapped
        // here.
        mEglCore = newEglCore;          // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }
}
