package android.uudom.media;

import android.goscam.media.ESShader;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an RGB888 picture as a textured quad that fills the surface, zoomed by a scale and
 * moved by a translation (fractions of the picture), optionally mirrored or flipped.
 */
public class GLSprite {

    public enum SCALE_STYLE {
        DEFAULT,
        CENTER
    }

    private static final String VERTEX_SHADER =
            "uniform vec4 uTransform;\n" +
            "attribute vec2 aPosition;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  vTexCoord = vec2((aPosition.x + 1.0) * 0.5, (1.0 - aPosition.y) * 0.5);\n" +
            "  gl_Position = vec4(aPosition * uTransform.xy + uTransform.zw, 0.0, 1.0);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    private final FloatBuffer mQuad;
    private final int mProgram;
    private final int mTexture;
    private final int maPosition;
    private final int muTransform;

    public GLSprite() {
        float[] quad = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        mQuad = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(quad).position(0);
        mProgram = ESShader.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        muTransform = GLES20.glGetUniformLocation(mProgram, "uTransform");
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTexture = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Draws rgb (w*h*3 bytes) zoomed by scale and moved by tx, ty (fractions of the picture). */
    public void draw(byte[] rgb, int width, int height, float scaleX, float scaleY, float tx, float ty,
                     boolean mirror, boolean flip) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (rgb == null) return;
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(rgb));
        GLES20.glUniform4f(muTransform, mirror ? -scaleX : scaleX, flip ? -scaleY : scaleY,
                2f * tx * scaleX, -2f * ty * scaleY);
        GLES20.glVertexAttribPointer(maPosition, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glEnableVertexAttribArray(maPosition);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPosition);
    }
}
