/*
 * Draws an interactive preview on the GL thread: an optional textured sphere built from the
 * background image, then photo quads placed in a ring around the viewer, each followed by a
 * template quad that sits nearer the camera. The public setters keep or decode images and queue
 * IGLEvent tasks, so every texture is created, updated or deleted while the GL context is current.
 * onDrawFrame runs at most one queued task per frame and then draws. The photos list is shared by
 * loader threads, GL tasks and getStitcher under its own lock, while photoTextures is touched only
 * by queued tasks and drawing.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.FloatMath;
import android.view.View;

import com.lanlevan.camera.GLGesture;
import com.lanlevan.camera.IGLEvent;
import com.lanlevan.camera.TextureHelper;
import com.lanlevan.camera.model.GLModel;
import com.lanlevan.camera.model.GLSphere;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PreviewRenderer implements GLSurfaceView.Renderer{
	/**
	 * FIFO of pending GL tasks, guarded by its own monitor because queue() is called from any
	 * thread.
	 */
	ArrayList<IGLEvent> events;
	
	GLGesture gesture;
	GLSphere sphere;
	
	View panoShowView;
	ArrayList<Mat> photos;
	Mat tmplt;
	Mat bgPhoto;
	
	//纹理
	ArrayList<Integer> photoTextures;
	/**
	 * Zero means no template texture; drawing and setTemplate both test for a value above zero.
	 */
	int tmplTexture;
	
	//四边形
	final int MAX_PHOTO_SIZE = 10;
	/**
	 * One set of texture coordinates serves every quad; its corners pair in order with the quad
	 * vertices top-left, top-right, bottom-right, bottom-left.
	 */
	FloatBuffer coordBuffer;
	FloatBuffer[] photoPointsBuf;
	FloatBuffer[] tmplPointsBuf;
	final float YAW_DEF = (float)(-Math.PI);
	final float radius = 3.0f;
	
	
	float aspect;
	float[] modelMatrix;
	float[] projMatrix;
	/**
	 * Viewport as {x, y, width, height}.
	 */
	int[] viewMatrix;

	public PreviewRenderer(View view) {
		this.panoShowView = view;
		gesture = new GLGesture();
		view.setOnTouchListener(gesture);
		
		events = new ArrayList<IGLEvent>();
		photos = new ArrayList<Mat>();
		projMatrix = new float[16];
		photoTextures = new ArrayList<Integer>();
		photoPointsBuf = new FloatBuffer[MAX_PHOTO_SIZE];
		tmplPointsBuf = new FloatBuffer[MAX_PHOTO_SIZE];
		
		coordBuffer = GLModel.bufferUtil(
				new float[]{
						0, 0,
						1, 0,
						1, 1,
						0, 1
				}
		);
		
		float fovx = 34;
		float dis = 2;
		// Half-width of a quad that fills a 34 degree horizontal view at distance 2: tan(17°)·2 ≈
		// 0.611, and y ≈ 0.815 gives the 3:4 portrait shape of PHOTOSIZE.
		float x = (float)Math.tan(fovx*Math.PI/180/2)*dis;
		float y = x*4/3;
		float[][] photoPs = new float[][]{
				{-x, y, -dis},
				{x, y, -dis},
				{x, -y, -dis},
				{-x, -y, -dis}
		};
		
		fovx = 36;
		dis = 1;
		// The template quad sits at distance 1 with a 36 degree view, so tan(18°) ≈ 0.325 by
		// 0.433, slightly wider in angle than the photo behind it.
		x = (float)Math.tan(fovx*Math.PI/180/2)*dis;
		y = x*4/3;
		float[][] tmplPoint = new float[][]{
				{-x, y, -dis},
				{x, y, -dis},
				{x, -y, -dis},
				{-x, -y, -dis}
		};
		// rotate the photo and template quads around the Y axis, evenly spaced
		{
			for(int i=0; i < MAX_PHOTO_SIZE; i++){
				// Slot i is turned by −i·36° around Y, so slot 0 faces −Z and the ten slots close
				// the full circle.
				float rad = (float) (-i*2*Math.PI / MAX_PHOTO_SIZE);
				float sin = FloatMath.sin(rad);
				float cos = FloatMath.cos(rad);
				float[] photoPoints = new float[12];
				float[] tmplPoints = new float[12];
				for(int j=0; j < 4; j++){
					// Rotation about the Y axis: x and z mix by cos/sin while y is kept.
					x = photoPs[j][0]*cos + photoPs[j][2]*sin;
					float z = photoPs[j][2]*cos - photoPs[j][0]*sin;
					photoPoints[j*3] = x;
					photoPoints[j*3 + 1] = photoPs[j][1];
					photoPoints[j*3 + 2] = z;
					
					x = tmplPoint[j][0]*cos + tmplPoint[j][2]*sin;
					z = tmplPoint[j][2]*cos - tmplPoint[j][0]*sin;
					tmplPoints[j*3] = x;
					tmplPoints[j*3 + 1] = tmplPoint[j][1];
					tmplPoints[j*3 + 2] = z;
				}
				photoPointsBuf[i] = GLModel.bufferUtil(photoPoints);
				tmplPointsBuf[i] = GLModel.bufferUtil(tmplPoints);
			}
		}
		
	}
	
	public void setZoomEnable(boolean enable) {
		gesture.setZoomEnable(enable);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		IGLEvent event = null;
		// Only the removal is locked; the task runs outside the lock so other threads can keep
		// queueing, and a burst of N tasks takes N frames.
		synchronized (events) {
			if(events.size() > 0){
				event = events.remove(0);
			}
		}
		if(event != null){
			event.run(gl);
		}
		
		// Projection and model-view are reloaded each frame from the gesture state.
		setMatrix(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		
		//---开始显示----
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);//节点缓冲区可使用
		gl.glEnable(GL10.GL_TEXTURE_2D);//纹理可使用
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);//纹理坐标有效
		
		if (sphere != null) {
			sphere.draw(gl);
		}
		
		//四边形
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
		for(int i=0; i < photoTextures.size(); i++){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, photoTextures.get(i));
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, photoPointsBuf[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			
			// The template is drawn after its photo, so with the blending set in onSurfaceCreated
			// its transparent areas let the photo show through.
			if(tmplTexture > 0){
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tmplTexture);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tmplPointsBuf[i]);
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			}
		}
		//---结束显示----
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		viewMatrix = new int[]{0, 0, w, h};
		// Used by setMatrix as the perspective aspect ratio.
		aspect = (float)w * 1 / h;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.93f, 0.0f, 0.0f, 1.0f);
		gl.glEnable(GL10.GL_BLEND); //开启混合
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Only the reference is stored here; the sphere is created lazily and the image is converted
	 * to 16-bit 565 and uploaded in the task.
	 */
	public void setBackground(Mat bg) {
		bgPhoto = bg;
		
		IGLEvent event = new IGLEvent() {
			@Override
			public void run(GL10 gl) {
				if (sphere == null) {
					sphere = new GLSphere();
				} 
				
				Mat temp = new Mat();
				Imgproc.cvtColor(bgPhoto, temp, Imgproc.COLOR_BGR2BGR565);
				
				sphere.setPhoto(gl, temp, new Rect(0, 0, bgPhoto.cols(), bgPhoto.rows()));
			}
		};
		queue(event);
	}
	
	/**
	 * Decoding runs on a new thread; an unreadable file becomes an allocated PHOTOSIZE image
	 * instead of failing.
	 */
	public void addPhoto(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mat p = Imgcodecs.imread(path);
				if(p.empty()){
					p.create(PuzzleStitcher.PHOTOSIZE, CvType.CV_8UC3);
				}else {
					Imgproc.resize(p, p, PuzzleStitcher.PHOTOSIZE);
				}
				synchronized (photos) {
					// The index is taken and the task queued under the same lock, so textures are
					// appended in the same order as photos even when several loads finish
					// together.
					final int index = photos.size();
					photos.add(p);
					
					IGLEvent event = new IGLEvent() {
						@Override
						public void run(GL10 gl) {
							Mat p;
							synchronized (photos) {
								p = photos.get(index);
							}
							Mat temp1 = new Mat();
							Mat temp2 = new Mat();
							// Photos are uploaded at 512x512 in 565 form; the PHOTOSIZE copy in
							// photos is what the stitcher later receives.
							Imgproc.resize(p, temp1, new Size(512, 512));
							Imgproc.cvtColor(temp1, temp2, Imgproc.COLOR_BGR2BGR565);

							int tId = TextureHelper.createTexture(temp2, gl);
							photoTextures.add(tId);
						}
					};
					queue(event);
				}
			}
		}).start();
	}
	
	public void setTemplate(Mat t) {
		this.tmplt = t;
		IGLEvent event = new IGLEvent() {
			@Override
			public void run(GL10 gl) {
				// A null or empty template deletes the texture and resets the id to 0, which makes
				// onDrawFrame skip template quads.
				if(tmplt != null && !tmplt.empty()){
					Mat temp = new Mat();
					Imgproc.resize(tmplt, temp, new Size(512, 512));
					
					if(tmplTexture > 0){
						TextureHelper.updateTexture(temp, gl, tmplTexture);
					}else {
						tmplTexture = TextureHelper.createTexture(temp, gl);
					}
					
					// After upload, tmplt is swapped for a BGRA-to-RGBA converted copy at its
					// original size, and that copy is what getStitcher passes on.
					Imgproc.cvtColor(tmplt, temp, Imgproc.COLOR_BGRA2RGBA);
					tmplt = temp;
				}else{
					TextureHelper.deleteTexture(gl, tmplTexture);
					tmplTexture = 0;
				}
			}
		};
		queue(event);
	}
	
	/**
	 * Unlike addPhoto, the file is read inside the GL task, so that frame waits for the decode;
	 * index must be valid in both lists.
	 */
	public void updatePhoto(final String path, final int index) {
		IGLEvent event = new IGLEvent() {
			@Override
			public void run(GL10 gl) {
				Mat p = Imgcodecs.imread(path);
				if(p.empty()){
					p.create(PuzzleStitcher.PHOTOSIZE, CvType.CV_8UC3);
				}else {
					Imgproc.resize(p, p, PuzzleStitcher.PHOTOSIZE);
				}
				synchronized (photos) {
					photos.set(index, p);
				}
				
				Mat temp = new Mat();
				Mat temp2 = new Mat();
				Imgproc.resize(p, temp, new Size(512, 512));
				Imgproc.cvtColor(temp, temp2, Imgproc.COLOR_BGR2BGR565);

				TextureHelper.updateTexture(temp2, gl, photoTextures.get(index));
			}
		};
		queue(event);
	}
	
	/**
	 * Later photos shift down by one and are then drawn in the previous ring slot.
	 */
	public void removePhoto(final int index) {
		IGLEvent event = new IGLEvent() {
			@Override
			public void run(GL10 gl) {
				TextureHelper.deleteTexture(gl, photoTextures.get(index));
				photoTextures.remove(index);
				synchronized (photos) {
					photos.remove(index);
				}
			}
		};
		queue(event);
	}
	
	/**
	 * Queued and run on the GL thread. Both lists are reordered the same way.
	 */
	public void movePhoto(final int orgIndex, final int dstIndex){
		IGLEvent event = new IGLEvent() {
			@Override
			public void run(GL10 gl) {
				Integer tId = photoTextures.get(orgIndex);
				photoTextures.remove(orgIndex);
				photoTextures.add(dstIndex, tId);
				
				synchronized (photos) {
					Mat p = photos.get(orgIndex);
					photos.remove(orgIndex);
					photos.add(dstIndex, p);
				}
			}
		};
		queue(event);
	}
	
	/** Called from any thread; onDrawFrame takes the tasks off on the GL thread. */
	private void queue(IGLEvent event) {
		synchronized (events) {
			events.add(event);
		}
	}
	
	private void setMatrix(GL10 gl) {
		// 透视投影矩阵
		gl.glMatrixMode(GL10.GL_PROJECTION);
		float fovy = gesture.getFovy();
		// Field of view comes from the gesture; near and far planes are 0.1 and 100.
		Matrix.perspectiveM(projMatrix, 0, fovy, aspect, 0.1f, 100f);
		gl.glLoadMatrixf(projMatrix, 0);

		// 模型视图矩阵
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		modelMatrix = gesture.getModelMatrix();
		gl.glLoadMatrixf(modelMatrix, 0);
	}

	/**
	 * bgPhoto must have been set, since the stitcher reads its rows; setPhotos copies the photos
	 * while the lock keeps loader threads from adding mid-iteration.
	 */
	public PuzzleStitcher getStitcher() {
		PuzzleStitcher stitcher = new PuzzleStitcher();
		stitcher.setBackground(bgPhoto);
		stitcher.setTemplate(tmplt);
		synchronized (photos) {
			stitcher.setPhotos(photos);
		}
		return stitcher;
	}

}
