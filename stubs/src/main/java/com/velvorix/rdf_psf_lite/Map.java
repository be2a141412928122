package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.FeatureType;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectDTM;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the map viewer host's map database. It connects to the JDBC URL of the system
 * property rdfviewer.db.url (with rdfviewer.db.user and rdfviewer.db.password), by default to an
 * in-memory H2 database filled from sample.sql. Its three layers load their objects from their
 * tables, once, and keep them until clearTileCache.
 */
public class Map {

	public Layers layers = new Layers(new LayerTileLoaderMapDisplay("RDFPL_DIGITAL_TERRAIN", 4, false),
			new LayerTileLoaderMapDisplay("RDFPL_CARTO_POLYGON", 3, true), new LayerTileLoaderMapDisplay("RDFPL_ROAD_LINK", 2, true));
	private final Connection connection;
	private final HashMap<LayerTileLoaderMapDisplay, List<MapDisplayObject>> tileCache = new HashMap<LayerTileLoaderMapDisplay, List<MapDisplayObject>>();

	public Map() throws SQLException {
		String url = System.getProperty("rdfviewer.db.url");
		connection = DriverManager.getConnection(url == null ? "jdbc:h2:mem:" : url, System.getProperty("rdfviewer.db.user", ""), System.getProperty("rdfviewer.db.password", ""));
		if (url == null) {
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/sample.sql'");
		}
	}

	public PreparedStatement prepareForAnyDB(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public boolean getDbIsRdf() {
		return true;
	}

	public void clearTileCache() {
		tileCache.clear();
	}

	/** The layer's objects whose box meets the given one, under a single tile key. */
	public java.util.Map<String, List<MapObject>> getMapObjects(LayerTileLoaderMapDisplay layer, double left, double right, double bottom, double top, boolean waitForLoading) {
		java.util.Map<String, List<MapObject>> tiles = new HashMap<String, List<MapObject>>();
		List<MapObject> objects = new ArrayList<MapObject>();
		try {
			if (!tileCache.containsKey(layer)) {
				tileCache.put(layer, load(layer));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Loading " + layer.getTableName() + " failed", e);
		}
		for (MapDisplayObject o : tileCache.get(layer)) {
			double[] box = o.getBoundingBox();
			if (box[0] <= right && box[1] >= left && box[2] <= top && box[3] >= bottom) {
				objects.add(o);
			}
		}
		tiles.put(layer.getTableName(), objects);
		return tiles;
	}

	/**
	 * The visible road links in the box, nearest first: the nearest one and every one whose
	 * distance is within tolerance degrees of the nearest's. The four flags are not used by the
	 * stand-in.
	 */
	public List<MapDisplayObject> findNearestVisibleLinks(final double lon, final double lat, double left, double right, double bottom, double top, double toleranceDegree, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		List<MapDisplayObject> links = new ArrayList<MapDisplayObject>();
		LayerTileLoaderMapDisplay layer = layers.getLayerByTableName("RDFPL_ROAD_LINK");
		if (layer.visible) {
			for (MapObject o : getMapObjects(layer, left, right, bottom, top, false).get(layer.getTableName())) {
				links.add((MapDisplayObject) o);
			}
		}
		Collections.sort(links, new Comparator<MapDisplayObject>() {
			@Override
			public int compare(MapDisplayObject a, MapDisplayObject b) {
				return Double.compare(((MapDisplayObjectRoadLink) a).distanceTo(lon, lat, false), ((MapDisplayObjectRoadLink) b).distanceTo(lon, lat, false));
			}
		});
		if (!links.isEmpty()) {
			double maxMeter = ((MapDisplayObjectRoadLink) links.get(0)).distanceTo(lon, lat, false) + toleranceDegree * 111319.49;
			for (Iterator<MapDisplayObject> i = links.iterator(); i.hasNext();) {
				if (((MapDisplayObjectRoadLink) i.next()).distanceTo(lon, lat, false) > maxMeter) {
					i.remove();
				}
			}
		}
		return links;
	}

	private List<MapDisplayObject> load(LayerTileLoaderMapDisplay layer) throws SQLException {
		List<MapDisplayObject> objects = new ArrayList<MapDisplayObject>();
		if (layer.getMapObjectType() == 2) {
			ResultSet rs = connection.createStatement().executeQuery("select l.link_id, l.feature_type, l.descr, l.name, g.lat, g.lon from RDFPL_ROAD_LINK l"
					+ " join rdf_link_geometry g on g.link_id = l.link_id order by l.link_id, g.seq_num");
			MapDisplayObjectRoadLink link = null;
			while (rs.next()) {
				if (link == null || link.linkId != rs.getInt(1)) {
					link = new MapDisplayObjectRoadLink();
					link.linkId = rs.getInt(1);
					link.featureType = new FeatureType(rs.getInt(2), rs.getString(3));
					link.name = rs.getString(4);
					link.latLonZ = new double[0];
					objects.add(link);
				}
				link.latLonZ = Arrays.copyOf(link.latLonZ, link.latLonZ.length + 3);
				link.latLonZ[link.latLonZ.length - 3] = rs.getInt(5) / 100000.0;
				link.latLonZ[link.latLonZ.length - 2] = rs.getInt(6) / 100000.0;
			}
		} else if (layer.getMapObjectType() == 3) {
			ResultSet rs = connection.createStatement().executeQuery("select feature_type, descr, name, lat_lon from RDFPL_CARTO_POLYGON");
			while (rs.next()) {
				MapDisplayObjectPolygon polygon = new MapDisplayObjectPolygon(parse(rs.getString(4)), rs.getString(3));
				polygon.featureType = new FeatureType(rs.getInt(1), rs.getString(2));
				objects.add(polygon);
			}
		} else {
			ResultSet rs = connection.createStatement().executeQuery("select name, min_lon, max_lon, min_lat, max_lat, heights from RDFPL_DIGITAL_TERRAIN");
			while (rs.next()) {
				String[] rows = rs.getString(6).split(";");
				int[][] heightMatrix = new int[rows.length][];
				for (int i = 0; i < rows.length; i++) {
					String[] heights = rows[i].trim().split(" +");
					heightMatrix[i] = new int[heights.length];
					for (int j = 0; j < heights.length; j++) {
						heightMatrix[i][j] = Integer.parseInt(heights[j]);
					}
				}
				objects.add(new MapDisplayObjectDTM(rs.getString(1), new double[] {rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5)}, heightMatrix));
			}
		}
		return objects;
	}

	/** "lat,lon lat,lon ..." as lat/lon/z triples with z = 0. */
	private static double[] parse(String text) {
		String[] points = text.trim().split(" +");
		double[] latLonZ = new double[points.length * 3];
		for (int i = 0; i < points.length; i++) {
			String[] latLon = points[i].split(",");
			latLonZ[i * 3] = Double.parseDouble(latLon[0]);
			latLonZ[i * 3 + 1] = Double.parseDouble(latLon[1]);
		}
		return latLonZ;
	}
}
