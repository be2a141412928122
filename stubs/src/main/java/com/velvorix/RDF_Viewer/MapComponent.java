package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectDTM;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the map viewer host's map panel, drawing in plain Graphics2D: the visible layers
 * (DTM cells shaded by height, polygons filled, road links as lines), then every workflow element
 * in priority order, then the pin of the marked position. A left click marks a position and writes
 * it into the goto field, a right click opens the popup menu, dragging pans and the wheel zooms.
 */
public class MapComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	public double markedPositionLat;
	public double markedPositionLon;
	private boolean markedPositionSet;
	private final RDFViewerComponent mainComponent;
	private final MDContext context;
	private final TreeMap<Integer, List<MDWorkflowElement>> workflowElements = new TreeMap<Integer, List<MDWorkflowElement>>();
	private double centerLon;
	private double centerLat;
	private double degreePerPixelY = 0.00002;
	private Point dragPoint;

	MapComponent(RDFViewerComponent mainComponent) {
		this.mainComponent = mainComponent;
		context = new MDContext(mainComponent.map);
		setPreferredSize(new Dimension(800, 600));
		setBackground(Color.WHITE);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					MapComponent.this.mainComponent.showRightClickPopupMenu(e.getX(), e.getY());
				}
				dragPoint = e.getPoint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					double[] lonLat = new double[2];
					getCurrentMDContext().screenToMap(e.getX(), e.getY(), lonLat);
					setMarkedPosition(lonLat[0], lonLat[1], true);
					MapComponent.this.mainComponent.getRdfToolBar().getGotoTextField().setText(lonLat[1] + "/" + lonLat[0]);
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragPoint != null && SwingUtilities.isLeftMouseButton(e)) {
					centerLon -= (e.getX() - dragPoint.x) * context.getCurrentMapWidth() / getWidth();
					centerLat += (e.getY() - dragPoint.y) * degreePerPixelY;
					dragPoint = e.getPoint();
					repaint();
				}
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				degreePerPixelY *= Math.pow(1.25, e.getWheelRotation());
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
	}

	public void addWorkflowElement(MDWorkflowElement element, int priority) {
		if (!workflowElements.containsKey(priority)) {
			workflowElements.put(priority, new ArrayList<MDWorkflowElement>());
		}
		workflowElements.get(priority).add(element);
	}

	public boolean isMarkedPositionSet() {
		return markedPositionSet;
	}

	public double getMarkedPositionLat() {
		return markedPositionLat;
	}

	public double getMarkedPositionLon() {
		return markedPositionLon;
	}

	public void setMarkedPosition(double lon, double lat, boolean repaint) {
		markedPositionLon = lon;
		markedPositionLat = lat;
		markedPositionSet = true;
		if (repaint) {
			repaint();
		}
	}

	public double getMapCenterLatWgs() {
		return centerLat;
	}

	public double getMapCenterLonWgs() {
		return centerLon;
	}

	public WgsRectangle getCurrentMapRectangle() {
		return getCurrentMDContext().getCurrentMapViewRect();
	}

	/** Shows at least the given rectangle, keeping the scale equal in both directions. */
	public void setMapRectangle(double left, double right, double bottom, double top) {
		centerLon = (left + right) / 2;
		centerLat = (bottom + top) / 2;
		Dimension size = getWidth() > 0 ? getSize() : getPreferredSize();
		degreePerPixelY = Math.max((top - bottom) / size.height, (right - left) * Math.cos(Math.toRadians(centerLat)) / size.width);
		repaint();
	}

	/** Centres the map on the position; markPosition also moves the pin there. */
	public void centerMap(double lon, double lat, boolean markPosition, boolean repaint) {
		centerLon = lon;
		centerLat = lat;
		if (markPosition) {
			setMarkedPosition(lon, lat, false);
		}
		if (repaint) {
			repaint();
		}
	}

	public MDContext getCurrentMDContext() {
		Dimension size = getWidth() > 0 ? getSize() : getPreferredSize();
		context.setView(centerLon, centerLat, degreePerPixelY, size.width, size.height);
		return context;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		MDContext context = getCurrentMDContext();
		context.setGraphics((Graphics2D) g);
		WgsRectangle r = context.getCurrentMapViewRect();
		try {
			for (LayerTileLoaderMapDisplay layer : mainComponent.map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {
				if (!layer.visible) continue;
				for (List<MapObject> tile : mainComponent.map.getMapObjects(layer, r.left, r.right, r.bottom, r.top, false).values()) {
					for (MapObject o : tile) {
						drawMapObject(context, (MapDisplayObject) o);
					}
				}
			}
			for (List<MDWorkflowElement> elements : workflowElements.values()) {
				for (MDWorkflowElement element : elements) {
					try {
						element.render(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (markedPositionSet) {
			context.renderPoint(markedPositionLat, markedPositionLon, Color.RED, Color.BLACK, new BasicStroke(10), null, 0, null);
		}
		context.setGraphics(null);
	}

	private void drawMapObject(MDContext context, MapDisplayObject o) {
		if (o instanceof MapDisplayObjectDTM) {
			MapDisplayObjectDTM dtm = (MapDisplayObjectDTM) o;
			int rows = dtm.heightMatrix.length;
			int cols = dtm.heightMatrix[0].length;
			double halfRow = (dtm.getLatOfMatrixRow(1) - dtm.getLatOfMatrixRow(0)) / 2;
			double halfCol = (dtm.getLonOfMatrixCol(1) - dtm.getLonOfMatrixCol(0)) / 2;
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					// 400 m and below is dark, 800 m and above light
					int grey = (int) Math.max(40, Math.min(230, 40 + (dtm.heightMatrix[row][col] - 400) * 190 / 400));
					double lat = dtm.getLatOfMatrixRow(row);
					double lon = dtm.getLonOfMatrixCol(col);
					context.fillRectangle(lat - halfRow, lon - halfCol, lat + halfRow, lon + halfCol, new Color(grey, grey, grey));
				}
			}
		} else if (o instanceof MapDisplayObjectPolygon) {
			boolean water = o.featureType.descr.contains("Water") || o.featureType.descr.contains("Lake") || o.featureType.descr.contains("River");
			context.renderPolygon((MapDisplayObjectPolygon) o, Color.DARK_GRAY, water ? new Color(120, 170, 255, 160) : new Color(150, 220, 120, 160), Color.DARK_GRAY, new BasicStroke(1), o.name, 0);
			if (context.renderSettings.drawPolygonTriangleBoundaries) {
				double[] t = ((MapDisplayObjectPolygon) o).getTriangles(context.renderSettings.maxTriangleSideLengthMeter);
				for (int i = 0; i < t.length; i += 9) {
					context.renderPolyLine(new double[] {t[i], t[i + 1], 0, t[i + 3], t[i + 4], 0, t[i + 6], t[i + 7], 0, t[i], t[i + 1], 0}, Color.BLUE, null, new BasicStroke(1), null, 0, false, 0);
				}
			}
		} else {
			context.renderPolyLine(o.latLonZ, o.featureType.featureTypeNum == 1 ? Color.ORANGE : Color.CYAN, Color.BLACK, new BasicStroke(4), o.name, 0, false, 0);
		}
	}
}
