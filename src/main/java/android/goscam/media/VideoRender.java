/*
 * Shows video frames as a texture on a rectangle drawn with OpenGL ES 2.0, with zoom, pan, flip
 * and mirror controls. A producer hands RGB frames to pushBuffer, which copies them into the inner
 * Quard's direct buffer under a lock. The GL thread's onDrawFrame builds a matrix from the
 * volatile zoom and pan values and calls Quard.draw, which uploads the latest frame and draws two
 * triangles. setScale derives the pan limits and step that setTranslateXY and the trans* methods
 * stay within. Quard is created in onSurfaceCreated, so frames pushed before then are dropped.
 */
package android.goscam.media;

import android.zaldefen.dbg.dbg;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer {

    /**
     * Scratch matrices reused on every frame: the combined transform, the frustum, the camera view
     * and the flip/mirror rotation.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjMatrix = new float[16];
    private final float[] mVMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];

    /**
     * Null until onSurfaceCreated runs on the GL thread; pushBuffer checks for that.
     */
    private Quard mQuard;

    /**
     * Volatile so that onDrawFrame on the GL thread sees values written from another thread; the
     * pan stays within mMinTrans..mMaxTrans.
     */
    private volatile float mAngle = 0.f;
    private volatile float mScale = 1.f;
    private volatile float mTransX = 0.f;
    private volatile float mTransY = 0.f;
    private volatile float mTransZ = 0.f;
    private float mRatio = 0.75f;
    /**
     * Set together by setScale; both limits are 0 at scale 1 or below, which blocks all panning.
     */
    private float mMinTrans = 0.f;
    private float mMaxTrans = 0.f;
    private float mTransStep = 0.f;

    private int mScreenWidth, mSreenHeight;

    /**
     * Flip turns the image 180° about the Y axis and mirror 180° about the X axis, re-read on each
     * frame.
     */
    private boolean isMirror = false;
    private boolean isFlip = false;

    //constructor
    public VideoRender(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mSreenHeight = screenHeight;
        dbg.i("\u89c6\u9891\u6e32\u67d3\u5668: screen=" + mScreenWidth + ", " + mSreenHeight);
    }

    // ------------------------------------------------------------------------
    // GLSurfaceView.Renderer interface
    // ------------------------------------------------------------------------

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Set the background frame color
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);

        dbg.i("Render: 初始化scale=1.f, quard");

        // Resets the zoom, which zeroes the pan limits and clamps the pan back to 0. Quard must be
        // built here because its constructor compiles shaders and creates a texture, which needs
        // the GL context.
        setScale(1.f);
        mQuard = new Quard();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // GLSurfaceView calls onSurfaceCreated before this, so mQuard is set; Quard.draw reapplies
        // this viewport on every frame.
        mQuard.resize(w, h);
        GLES20.glViewport(0, 0, w, h);
        // Fixed frustum, -1..1 with near 3 and far 7; w and h do not change it.
        Matrix.frustumM(mProjMatrix, 0, -1.f, 1.f, -1.f, 1.f, 3.f, 7.f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Eye at z=3 looking toward the origin with Y up, so the quad at z=0 sits 3 units away, on
        // the near plane.
        Matrix.setLookAtM(mVMatrix, 0, 0.f, 0.f, 3.f, 0f, 0f, -3.f, 0f, 1.f, 0.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        if (isFlip) {
            Matrix.setRotateM(mRotationMatrix, 0, 180f, 0, 1f, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
        }

        if (isMirror) {
            Matrix.setRotateM(mRotationMatrix, 0, 180f, 1f, 0, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
        }

        // Scale
        Matrix.scaleM(mMVPMatrix, 0, mScale, mScale, 1.f);

        // Translate
        float transMatrix[] = {
                1.f, 0.f, 0.f, mTransX,
                0.f, 1.f, 0.f, mTransY,
                0.f, 0.f, 1.f, mTransZ,
                0.f, 0.f, 0.f, 1.f,
        };

        // The offsets sit in elements 3, 7 and 11 because the vertex shader multiplies the
        // position on the left of the matrix, which reads the uploaded matrix transposed.
        Matrix.multiplyMM(mMVPMatrix, 0, transMatrix, 0, mMVPMatrix, 0);

        // draw a quard of triangles
        mQuard.draw(mMVPMatrix);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }

    /**
     * The pan limit per side is half the extra size: scale 2 gives max 0.5, min -0.5 and step
     * 0.125, so four steps reach an edge. At scale 1 or below the step keeps its last value, but
     * the zero limits block every step.
     */
    public void setScale(float scale) {
        mScale = scale;
        // 放大后，每个边能移动的最大值
        if (mScale <= 1.f) {
            mMaxTrans = 0.f;
            mMinTrans = 0.f;
        } else {
            mMaxTrans = (mScale - 1) / 2.f;
            mMinTrans = 0.f - mMaxTrans;
            mTransStep = mMaxTrans / 4.f;
        }
        // Keep the current pan inside the new limits.
        setTranslateXY(mTransX, mTransY);
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Offsets are added to the current pan and then clamped, so a large drag stops at the edge
     * instead of being rejected.
     */
    public void postTranslate(float x, float y) {
        setTranslateXY(mTransX + x, mTransY + y);
    }

    /**
     * Returns false without moving when zoom is off or the next step would pass the limit: at
     * scale 2, from x=0.5 a step gives 0.625 > 0.5, so it refuses. This moves X positive,
     * transRight negative.
     */
    public boolean transLeft() {
        if (mMaxTrans == 0)
            return false;

        if (mTransX + mTransStep > mMaxTrans) {
            return false;
        }

        postTranslate(mTransStep, 0.f);
        return true;
    }

    public boolean transRight() {
        if (mMaxTrans == 0)
            return false;

        if (mTransX - mTransStep < mMinTrans) {
            return false;
        }

        postTranslate(-mTransStep, 0.f);
        return true;
    }

    /**
     * Up decreases Y and down increases it, each checked against its own limit before stepping.
     */
    public boolean transUp() {
        if (mMaxTrans == 0)
            return false;

        if (mTransY - mTransStep < mMinTrans) {
            return false;
        }

        postTranslate(0.f, -mTransStep);
        return true;
    }

    public boolean transDown() {
        if (mMaxTrans == 0)
            return false;

        if (mTransY + mTransStep > mMaxTrans) {
            return false;
        }

        postTranslate(0.f, mTransStep);
        return true;
    }

    /**
     * Each axis is clamped to the same range, so at scale 1.5 an input of (0.4, -0.1) becomes
     * (0.25, -0.1).
     */
    public void setTranslateXY(float x, float y) {

        if (x > mMaxTrans) x = mMaxTrans;
        else if (x < mMinTrans) x = mMinTrans;

        if (y > mMaxTrans) y = mMaxTrans;
        else if (y < mMinTrans) y = mMinTrans;

        dbg.i("render-setTranslateXY: x: " + mTransX + "=>" + x + ", y: " + mTransY + "=>" + y);

        mTransX = x;
        mTransY = y;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Drops the frame with an error log if the surface is not created yet; draw uploads the bytes
     * as w*h RGB pixels, 3 bytes each.
     */
    public void pushBuffer(byte[] bmp, int w, int h) {

        if (mQuard == null) {
            dbg.e("mQuard is not ready yet...");
            return;
        }
        mQuard.updateBuffer(bmp, w, h);
    }

    public void toggleMirror() {
        enableMirrorMode(!isMirror);
    }

    public void enableMirrorMode(boolean enabled) {
        isMirror = enabled;
    }

    public void toggleFlip() {
        enableFlipMode(!isFlip);
    }

    public void enableFlipMode(boolean enabled) {
        isFlip = enabled;
    }

    /**
     * Owns the GL program, texture and vertex data for one textured rectangle, plus the direct
     * buffer that carries the latest frame from updateBuffer to draw.
     */
    static class Quard {

        // Bytes per float
        protected static final int FLOAT_SIZE_BYTES = 4;
        // Number of coordinates per vertex in mVerticesData.
        protected static final int COORDS_PER_VERTEX = 3;
        /**
         * Each vertex is 5 floats (X, Y, Z, U, V), a 20-byte stride; the position starts at float
         * 0 and the UV at float 3.
         */
        protected static final int VERTICES_DATA_POS_OFFSET = 0;
        protected static final int VERTICES_DATA_UV_OFFSET = 3;
        protected static final int VERTICES_DATA_STRIDE_BYTES =
                5 * FLOAT_SIZE_BYTES;

        /**
         * Only mVideoHeight starts at 1; mVideoWidth is 0 until the first updateBuffer.
         */
        protected int mVideoWidth, mVideoHeight = 1;
        protected int mSreenWidth, mScreenHeight;
        protected int mSurfaceWidth, mSurfaceHeight;

        protected int mLastWidth = 0, mLastHeight = 0;

        private int mProgram;
        private int mTexture;
        private int aPositionHandle;
        private int aTexCoordHandle;
        private int sH264TextureHandle;
        private int mMVPMatrixHandle;

        /**
         * Guards mPicBuffer and the video size; the flags mark a copy or an upload in progress,
         * and the conditions wake the threads that wait on them.
         */
        private Lock mLock = new ReentrantLock();
        final Condition mWriteCond = mLock.newCondition();
        final Condition mReadCond = mLock.newCondition();
        boolean mReading = false;
        boolean mWriting = false;

        private ByteBuffer mPicBuffer;

        private final String vShaderStr =
                new StringBuffer()
                        .append("uniform mat4 uMVPMatrix;")
                        .append("attribute vec4 aPosition;")
                        .append("attribute vec2 aTexCoord;")
                        .append("varying vec2 vTexCoord;")
                        .append("void main() {")
                        .append("vTexCoord = aTexCoord;")
                        .append("gl_Position = aPosition * uMVPMatrix;")
                        .append("}") //这里是右乘. 注意
                        .toString();

        private final String fShaderStr =
                new StringBuffer()
                        .append("precision mediump float;")
                        .append("varying vec2 vTexCoord;")
                        .append("uniform sampler2D sH264Texture;")

                        .append("void main(){")
                        .append("gl_FragColor = texture2D( sH264Texture, vTexCoord );")
                        .append("}")
                        .toString();

        /**
         * Corners run top-left, bottom-left, bottom-right, top-right; V is 0 at the top, so the
         * frame's first row shows at the top.
         */
        private final float[] mVerticesData = {
                // X, Y, Z, U, V
                -1.0f, 1.0f, 0, 0.f, 0.f,
                -1.0f, -1.0f, 0, 0.f, 1.f,
                1.0f, -1.0f, 0, 1.f, 1.f,
                1.0f, 1.0f, 0, 1.f, 0.f,
        };

        /**
         * Two triangles, 0-1-2 and 0-2-3, sharing the top-left to bottom-right diagonal.
         */
        private final short[] mIndicesData = {0, 1, 2, 0, 2, 3};

        /**
         * Direct native-order buffers let the GL calls read this data from native code.
         */
        private FloatBuffer mVertices = ByteBuffer.allocateDirect(
                mVerticesData.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        private ShortBuffer mIndices;

        //constructor
        public Quard() {
            mVertices.put(mVerticesData).position(0);
            mIndices = ByteBuffer.allocateDirect(mIndicesData.length * 2)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
            mIndices.put(mIndicesData).position(0);
            mProgram = ESShader.loadProgram(vShaderStr, fShaderStr);

            final int[] textureHandle = new int[1];
            GLES20.glGenTextures(1, textureHandle, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            mTexture = textureHandle[0];

            // Set filtering
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            // Clamp-to-edge and no mipmaps let OpenGL ES 2.0 accept frame sizes that are not
            // powers of two.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

            // The starting capacity of 640*480*3 = 921600 bytes holds one RGB frame of that size;
            // updateBuffer grows it for larger frames. If allocation fails, the error is logged
            // and mPicBuffer stays null.
            try {
                int cap = 640 * 480 * 3;
                mPicBuffer = ByteBuffer.allocateDirect(cap);
                mPicBuffer.order(ByteOrder.nativeOrder());
                mPicBuffer.position(0);
            } catch (Exception e) {
                dbg.e(e.getMessage());
            }

        }

        public void resize(int surfaceWidth, int surfaceHeight) {
            dbg.i("Render resize:" + surfaceWidth + "," + surfaceHeight);
            mSurfaceWidth = surfaceWidth;
            mSurfaceHeight = surfaceHeight;
        }

        /**
         * Waits until no copy or upload is running, then copies the frame; returns false if
         * anything throws, an interrupted wait included.
         */
        public boolean updateBuffer(byte[] buffer, int width, int height) {
            mLock.lock();
            try {
                while (mWriting) {
                    mWriteCond.await();
                }
                while (mReading) {
                    mReadCond.await();
                }
                mWriting = true;

                mVideoWidth = width;
                mVideoHeight = height;

                // The buffer must fit both the given bytes and a full RGB frame: 1280x720 needs
                // 2764800 bytes, so the 921600-byte starting buffer is replaced.
                int bufferLen = Math.max(buffer.length, width * height * 3);

                mPicBuffer.clear();
                if (mPicBuffer.capacity() < bufferLen) {
                    dbg.e("copy buffer. clear... relocate to: " + bufferLen);
                    mPicBuffer = ByteBuffer.allocateDirect(bufferLen).order(ByteOrder.nativeOrder());
                }

                mPicBuffer.rewind();
                mPicBuffer.put(buffer);
                mPicBuffer.flip();

                mWriting = false;
                // Both conditions are signalled because draw waits on mReadCond while a copy is
                // marked in progress.
                mWriteCond.signal();
                mReadCond.signal();

                return true;
            } catch (Exception e) {
                dbg.e("write buffer err.................", e);
            } finally {
                mLock.unlock();
            }
            return false;
        }

        /**
         * The lock is held for the whole upload and draw, so the frame cannot be replaced while
         * glTexImage2D reads mPicBuffer.
         */
        public void draw(float[] mvpMatrix) {

            mLock.lock();
            try {
                while (mWriting) {
                    mReadCond.await();
                }
                mReading = true; // 停止写数据了

                // Set the viewport
                GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

                // Clear the color buffer
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Use the program object
                GLES20.glUseProgram(mProgram);

                aPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
                aTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");

                mVertices.position(VERTICES_DATA_POS_OFFSET);
                GLES20.glEnableVertexAttribArray(aPositionHandle);
                GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);
                //vertex.
                //1. Index 指定通用vertex属性的索引
                //2. Size 指定每个属性的組件數量
                //3. Type 指定數组中每個組件的數据類型
                //4. Stride 指定佈局中連累屬性首地址的字节偏移量。初始值是0
                //5. Ptr

                //设置顶点属性指针
                mVertices.position(VERTICES_DATA_UV_OFFSET);
                // Same buffer, now at float 3, so this pointer reads two UV floats from each
                // 20-byte vertex.
                GLES20.glEnableVertexAttribArray(aTexCoordHandle);
                GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);

                sH264TextureHandle = GLES20.glGetUniformLocation(mProgram, "sH264Texture");
                mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
                GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

                mPicBuffer.flip();

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);

                // Specify a two-dimensional texture image
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mVideoWidth, mVideoHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, mPicBuffer);

                // Selects texture unit 0 and points the sampler uniform at it.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
                GLES20.glUniform1i(sH264TextureHandle, 0);

                // Draw the quared according to the given vertices.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);

                // signalAll wakes every writer that waits for the upload to end.
                mReading = false;
                mReadCond.signalAll();

            } catch (Exception e) {
                // Errors are logged and the frame skipped; finally still releases the lock.
                dbg.e("get drawing buffer err", e);
            } finally {
                mLock.unlock();
            }
        }
    }

}
