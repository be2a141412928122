package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectDTM;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Stand-in for the map viewer host's render context: a plain projection of the current view onto
 * the map panel, the longitude scaled by the cosine of the centre latitude, and 2D drawing calls in
 * Graphics2D. Heights and the other 3D-only arguments are ignored.
 */
public class MDContext {

	private static final double METER_PER_DEGREE = 111319.49;
	public RenderSettings renderSettings = new RenderSettings();
	public double centerGridSizeXReduction = 1;
	private final Map map;
	private double centerLon;
	private double centerLat;
	private double degreePerPixelY;
	private int width;
	private int height;
	private Graphics2D graphics;

	public MDContext(Map map) {
		this.map = map;
	}

	public void setView(double centerLon, double centerLat, double degreePerPixelY, int width, int height) {
		this.centerLon = centerLon;
		this.centerLat = centerLat;
		this.degreePerPixelY = degreePerPixelY;
		this.width = width;
		this.height = height;
		centerGridSizeXReduction = Math.cos(Math.toRadians(centerLat));
	}

	public void setGraphics(Graphics2D graphics) {
		this.graphics = graphics;
	}

	public WgsRectangle getCurrentMapViewRect() {
		return new WgsRectangle(centerLon - getCurrentMapWidth() / 2, centerLon + getCurrentMapWidth() / 2, centerLat - getCurrentMapHeight() / 2, centerLat + getCurrentMapHeight() / 2);
	}

	public double getCurrentMapWidth() {
		return width * degreePerPixelY / centerGridSizeXReduction;
	}

	public double getCurrentMapHeight() {
		return height * degreePerPixelY;
	}

	public double getScaleYMeterPerPixel() {
		return degreePerPixelY * METER_PER_DEGREE;
	}

	/** Fills lonLat with the longitude at index 0 and the latitude at index 1. */
	public void screenToMap(int x, int y, double[] lonLat) {
		lonLat[0] = centerLon + (x - width / 2.0) * degreePerPixelY / centerGridSizeXReduction;
		lonLat[1] = centerLat - (y - height / 2.0) * degreePerPixelY;
	}

	private double screenX(double lon) {
		return width / 2.0 + (lon - centerLon) * centerGridSizeXReduction / degreePerPixelY;
	}

	private double screenY(double lat) {
		return height / 2.0 - (lat - centerLat) / degreePerPixelY;
	}

	/** The height of the DTM cell under the point, 0 where no DTM file covers it. */
	public double getDTMOffset(double lat, double lon) {
		for (List<MapObject> tile : map.getMapObjects(map.layers.getLayerByTableName("RDFPL_DIGITAL_TERRAIN"), lon, lon, lat, lat, false).values()) {
			for (MapObject o : tile) {
				return ((MapDisplayObjectDTM) o).getHeight(lat, lon);
			}
		}
		return 0;
	}

	public void renderPolyLine(double[] latLonZ, Color color, Color labelColor, Stroke stroke, String label, int maxScale, boolean arrow, double zOffset) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < latLonZ.length; i += 3) {
			if (i == 0) {
				path.moveTo(screenX(latLonZ[1]), screenY(latLonZ[0]));
			} else {
				path.lineTo(screenX(latLonZ[i + 1]), screenY(latLonZ[i]));
			}
		}
		graphics.setColor(color);
		graphics.setStroke(stroke);
		graphics.draw(path);
		renderLabel(latLonZ[0], latLonZ[1], label, labelColor);
	}

	public void renderLine(double lat1, double lon1, double z1, double lat2, double lon2, double z2, Color color, Color labelColor, Stroke stroke, String label, int maxScale) {
		renderPolyLine(new double[] {lat1, lon1, z1, lat2, lon2, z2}, color, null, stroke, null, maxScale, false, 0);
		renderLabel((lat1 + lat2) / 2, (lon1 + lon2) / 2, label, labelColor);
	}

	public void renderPolygon(MapDisplayObjectPolygon polygon, Color lineColor, Color fillColor, Color labelColor, Stroke stroke, String label, int maxScale) {
		Path2D.Double path = new Path2D.Double();
		double lat = 0;
		double lon = 0;
		int n = polygon.latLonZ.length / 3;
		for (int i = 0; i < n; i++) {
			if (i == 0) {
				path.moveTo(screenX(polygon.latLonZ[1]), screenY(polygon.latLonZ[0]));
			} else {
				path.lineTo(screenX(polygon.latLonZ[3 * i + 1]), screenY(polygon.latLonZ[3 * i]));
			}
			lat += polygon.latLonZ[3 * i] / n;
			lon += polygon.latLonZ[3 * i + 1] / n;
		}
		path.closePath();
		if (fillColor != null) {
			graphics.setColor(fillColor);
			graphics.fill(path);
		}
		graphics.setColor(lineColor);
		graphics.setStroke(stroke);
		graphics.draw(path);
		renderLabel(lat, lon, label, labelColor);
	}

	public void renderPoint(double lat, double lon, Color fillColor, Color lineColor, Stroke stroke, String label, int maxScale, Font font) {
		float size = Math.max(6, stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 6);
		Ellipse2D.Double dot = new Ellipse2D.Double(screenX(lon) - size / 2, screenY(lat) - size / 2, size, size);
		if (fillColor != null) {
			graphics.setColor(fillColor);
			graphics.fill(dot);
		}
		graphics.setColor(lineColor);
		graphics.setStroke(new BasicStroke(1));
		graphics.draw(dot);
		renderLabel(lat, lon, label, Color.BLACK);
	}

	public void renderPoint(double lat, double lon, double z, Color color, Stroke stroke, int maxScale) {
		renderPoint(lat, lon, color, color, stroke, null, maxScale, null);
	}

	public void renderPoint(double lat, double lon, double z, double xOffset, double yOffset, double zOffset, double size, boolean elevated, Color fillColor, Color lineColor, Stroke stroke, String label, int maxScale, Font font) {
		renderPoint(lat, lon, fillColor, lineColor, stroke, label, maxScale, font);
	}

	public void renderPoint(double lat, double lon, double z, double xOffset, double yOffset, double zOffset, double size, boolean elevated, Color fillColor, Color lineColor, Stroke stroke, String label, int maxScale, Font font, boolean billboard) {
		renderPoint(lat, lon, fillColor, lineColor, stroke, label, maxScale, font);
	}

	/** A circle of the radius in metres, at least 8 pixels wide. */
	public void renderCircle(double lat, double lon, double radiusMeter, Color lineColor, Color fillColor, Stroke stroke) {
		double r = Math.max(8, radiusMeter / getScaleYMeterPerPixel());
		Ellipse2D.Double circle = new Ellipse2D.Double(screenX(lon) - r, screenY(lat) - r, 2 * r, 2 * r);
		graphics.setStroke(stroke);
		graphics.setColor(lineColor);
		graphics.draw(circle);
	}

	/** Draws the image centred on the point, moved by the offsets (y upwards). */
	public void renderImageNonScalable(double[] latLonZ, BufferedImage image, int xOffset, int yOffset, int maxScale) {
		if (image != null) {
			graphics.drawImage(image, (int) screenX(latLonZ[1]) + xOffset - image.getWidth() / 2, (int) screenY(latLonZ[0]) - yOffset - image.getHeight() / 2, null);
		}
	}

	public void fillRectangle(double bottom, double left, double top, double right, Color color) {
		graphics.setColor(color);
		graphics.fillRect((int) screenX(left), (int) screenY(top), (int) Math.ceil(screenX(right) - screenX(left)), (int) Math.ceil(screenY(bottom) - screenY(top)));
	}

	/** The label lies below and right of the point, where the icons drawn above it leave it free. */
	private void renderLabel(double lat, double lon, String label, Color color) {
		if (label != null && label.length() > 0) {
			graphics.setColor(color == null ? Color.BLACK : color);
			graphics.drawString(label, (float) screenX(lon) + 6, (float) screenY(lat) + 6 + graphics.getFontMetrics().getAscent());
		}
	}
}
