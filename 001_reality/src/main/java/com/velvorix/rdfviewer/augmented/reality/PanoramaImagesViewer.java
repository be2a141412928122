package com.velvorix.rdfviewer.augmented.reality;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;

/**
 * Shows the next panorama as a cube around the viewer, each face textured with its downloaded
 * image and the cube turned by model.rotationY, the heading in degrees. Faces 0 to 3 lie ahead,
 * right, behind and left of heading 0, face 4 above and face 5 below. Dragging turns the view,
 * writes model.rotationY and redraws the map, whose view marker follows it.
 */
public class PanoramaImagesViewer implements GLEventListener {

	/**
	 * Corners of each face seen from inside: left-bottom, right-bottom, right-top, left-top.
	 */
	private static final int[][][] FACES = {
		{{-1, -1, -1}, {1, -1, -1}, {1, 1, -1}, {-1, 1, -1}},
		{{1, -1, -1}, {1, -1, 1}, {1, 1, 1}, {1, 1, -1}},
		{{1, -1, 1}, {-1, -1, 1}, {-1, 1, 1}, {1, 1, 1}},
		{{-1, -1, 1}, {-1, -1, -1}, {-1, 1, -1}, {-1, 1, 1}},
		{{-1, 1, -1}, {1, 1, -1}, {1, 1, 1}, {-1, 1, 1}},
		{{-1, -1, 1}, {1, -1, 1}, {1, -1, -1}, {-1, -1, -1}}};

	private Model model;
	private GLCanvas canvas = new GLCanvas();
	private FPSAnimator animator = new FPSAnimator(canvas, 25);
	private Texture[] textures = new Texture[6];
	private File[] textureFiles = new File[6];
	private float pitch;
	private Point dragPoint;

	public PanoramaImagesViewer(Model model) {
		this.model = model;
		canvas.addGLEventListener(this);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragPoint = e.getPoint();
			}

			public void mouseDragged(MouseEvent e) {
				// Dragging to the left turns the view to the right.
				PanoramaImagesViewer.this.model.rotationY = (PanoramaImagesViewer.this.model.rotationY - (e.getX() - dragPoint.x) * 0.3f + 360) % 360;
				pitch = Math.max(-90, Math.min(90, pitch - (e.getY() - dragPoint.y) * 0.3f));
				dragPoint = e.getPoint();
				PanoramaImagesViewer.this.model.controller.redraw();
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
	}

	public GLCanvas getCanvas() {
		return canvas;
	}

	public FPSAnimator getAnimator() {
		return animator;
	}

	/**
	 * Faces the camera's heading again, level.
	 */
	public void resetView() {
		if (model.nextPanomapPo != null) {
			model.rotationY = (float) model.nextPanomapPo.cameraOrientationHeading;
		}
		pitch = 0;
		model.controller.redraw();
	}

	public void init(GLAutoDrawable drawable) {
		drawable.getGL().glEnable(GL.GL_TEXTURE_2D);
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		new GLU().gluPerspective(75, (double) width / Math.max(1, height), 0.1, 10);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
	}

	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		PanomapPo panomapPo = model.nextPanomapPo;
		if (panomapPo == null) {
			return;
		}
		gl.glLoadIdentity();
		gl.glRotatef(-pitch, 1, 0, 0);
		gl.glRotatef(model.rotationY, 0, 1, 0);
		for (int face = 0; face < 6; face++) {
			File file = panomapPo.imageFileJpgs[face];
			// A face is read once its download has written the file.
			if (file != null && !file.equals(textureFiles[face])) {
				try {
					BufferedImage image = model.readFile(file.getPath());
					if (image != null) {
						if (textures[face] != null) {
							textures[face].destroy(gl);
						}
						textures[face] = AWTTextureIO.newTexture(drawable.getGLProfile(), image, false);
						textureFiles[face] = file;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (textures[face] != null) {
				textures[face].bind(gl);
				TextureCoords coords = textures[face].getImageTexCoords();
				float[][] texCoords = {{coords.left(), coords.bottom()}, {coords.right(), coords.bottom()}, {coords.right(), coords.top()}, {coords.left(), coords.top()}};
				gl.glBegin(GL2.GL_QUADS);
				for (int corner = 0; corner < 4; corner++) {
					gl.glTexCoord2f(texCoords[corner][0], texCoords[corner][1]);
					gl.glVertex3f(FACES[face][corner][0], FACES[face][corner][1], FACES[face][corner][2]);
				}
				gl.glEnd();
			}
		}
	}

	/**
	 * The canvas loses its context when it is taken from the panel: the textures go with it, and
	 * the next context reads the faces anew.
	 */
	public void dispose(GLAutoDrawable drawable) {
		for (int face = 0; face < 6; face++) {
			if (textures[face] != null) {
				textures[face].destroy(drawable.getGL());
			}
			textures[face] = null;
			textureFiles[face] = null;
		}
	}
}
