package android.goscam.view.surface;

import android.goscam.media.ESShader;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the planar YUV420 (I420) frame it is given over the whole surface.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  vTexCoord = vec2((aPosition.x + 1.0) * 0.5, (1.0 - aPosition.y) * 0.5);\n" +
            "  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tY, tU, tV;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  float y = texture2D(tY, vTexCoord).r;\n" +
            "  float u = texture2D(tU, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(tV, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    private final GLSurfaceView mView;
    private final FloatBuffer mQuad;
    private final int[] mTextures = new int[3];
    private int mProgram;
    private int maPosition;

    private ByteBuffer mFrame;
    private int mWidth;
    private int mHeight;

    public GlRenderer(GLSurfaceView view) {
        mView = view;
        float[] quad = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        mQuad = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(quad).position(0);
    }

    /** Keeps a copy of the I420 frame (w*h luma, then w*h/4 of U and of V) and asks for a redraw. */
    public void update(ByteBuffer yuv, int width, int height) {
        synchronized (this) {
            int size = width * height * 3 / 2;
            if (mFrame == null || mFrame.capacity() != size) {
                mFrame = ByteBuffer.allocateDirect(size);
            }
            mFrame.clear();
            ByteBuffer src = yuv.duplicate();
            src.limit(Math.min(src.limit(), src.position() + size));
            mFrame.put(src);
            mWidth = width;
            mHeight = height;
        }
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = ESShader.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        // the planes Y, U and V are read from texture units 0, 1 and 2
        GLES20.glUseProgram(mProgram);
        String[] samplers = {"tY", "tU", "tV"};
        for (int i = 0; i < 3; i++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplers[i]), i);
        }
        GLES20.glGenTextures(3, mTextures, 0);
        for (int tex : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (mFrame == null) return;
            GLES20.glUseProgram(mProgram);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            int[] offsets = {0, mWidth * mHeight, mWidth * mHeight * 5 / 4};
            for (int i = 0; i < 3; i++) {
                int w = i == 0 ? mWidth : mWidth / 2, h = i == 0 ? mHeight : mHeight / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                mFrame.position(offsets[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, mFrame.slice());
            }
        }
        GLES20.glVertexAttribPointer(maPosition, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glEnableVertexAttribArray(maPosition);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPosition);
    }
}
