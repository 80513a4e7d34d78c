/*
 * Draws decoded I420 video on a GLSurfaceView. The decoding side calls update(w, h) to size three
 * direct buffers, then update(y, u, v) for each frame, which copies the planes and asks for a
 * render. On the GL thread, onSurfaceCreated builds the shader program and three linear,
 * edge-clamped textures, and onDrawFrame uploads each plane as a luminance texture and draws one
 * four-vertex strip. The update methods and onDrawFrame hold this object's lock, so a frame is
 * never drawn half copied.
 */
package www.glinkwin.com.glink.opengles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频显示: 解码出的 I420 三个平面 (Y, U, V) 各作一张亮度纹理, 由着色器转成 RGB 铺满视图
 */
public class SYWGLFrameRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
			+ "void main() { gl_Position = aPos; vTex = aTex; }";
	/**
	 * Converts limited-range BT.601 YUV to RGB: luma is shifted down by 16/256 and scaled by
	 * 1.164, and chroma is centred on 0.5.
	 */
	private static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
			+ "uniform sampler2D tY; uniform sampler2D tU; uniform sampler2D tV;"
			+ "void main() { float y = 1.164 * (texture2D(tY, vTex).r - 0.0625);"
			+ " float u = texture2D(tU, vTex).r - 0.5; float v = texture2D(tV, vTex).r - 0.5;"
			+ " gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0); }";
	// x, y, s, t of a strip covering the view, the picture's top row at the top
	private static final float[] QUAD = { -1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0 };

	/**
	 * Until this is set to true, each draw only clears to black.
	 */
	public boolean showEnable = false;

	private GLSurfaceView mView;
	private int mVideoW, mVideoH;
	private ByteBuffer mY, mU, mV;
	private int mProgram;
	private int[] mTextures = new int[3];
	private FloatBuffer mQuad;

	public SYWGLFrameRenderer(GLSurfaceView view, int w, int h) {
		mView = view;
		mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mQuad.put(QUAD).position(0);
	}

	/**
	 * 视频宽高
	 */
	public synchronized void update(int w, int h) {
		// Buffers are reallocated only when the size changes. U and V are each a quarter of Y:
		// 640x480 gives 307200 and 76800 bytes.
		if (w != mVideoW || h != mVideoH) {
			mVideoW = w;
			mVideoH = h;
			mY = ByteBuffer.allocateDirect(w * h);
			mU = ByteBuffer.allocateDirect(w * h / 4);
			mV = ByteBuffer.allocateDirect(w * h / 4);
		}
	}

	/**
	 * 一帧 I420 数据, 各平面紧密排列
	 */
	public synchronized void update(byte[] y, byte[] u, byte[] v) {
		// Copies exactly each buffer's capacity, so update(w, h) must be called first and each
		// array must hold at least that many bytes. The position is reset to 0 for the upload.
		mY.clear();
		mY.put(y, 0, mY.capacity()).position(0);
		mU.clear();
		mU.put(u, 0, mU.capacity()).position(0);
		mV.clear();
		mV.put(v, 0, mV.capacity()).position(0);
		mView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(mProgram);
		GLES20.glGenTextures(3, mTextures, 0);
		for (int t : mTextures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		GLES20.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (!showEnable || mY == null) {
			return;
		}
		GLES20.glUseProgram(mProgram);
		// Rows are read unpadded because chroma rows need not be four-byte multiples: a
		// 100-pixel-wide frame has 50-byte chroma rows.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		ByteBuffer[] planes = { mY, mU, mV };
		String[] names = { "tY", "tU", "tV" };
		for (int i = 0; i < 3; i++) {
			// Chroma planes are half width and half height. Texture unit i is bound in turn to
			// sampler tY, tU or tV.
			int w = i == 0 ? mVideoW : mVideoW / 2, h = i == 0 ? mVideoH : mVideoH / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, planes[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, names[i]), i);
		}
		int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
		int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
		mQuad.position(0);
		// The 16-byte stride is four floats per vertex: the position starts at float 0 and the
		// texture coordinate at float 2.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		mQuad.position(2);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glEnableVertexAttribArray(tex);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int shader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}
}
