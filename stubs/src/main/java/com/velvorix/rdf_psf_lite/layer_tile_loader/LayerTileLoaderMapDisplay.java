package com.velvorix.rdf_psf_lite.layer_tile_loader;

/**
 * Stand-in for the map viewer host's layer: the table its objects are loaded from, their map
 * object type (2 road links, 3 polygons, 4 DTM files) and whether it is shown.
 */
public class LayerTileLoaderMapDisplay {

	public boolean visible;
	private final String tableName;
	private final int mapObjectType;

	public LayerTileLoaderMapDisplay(String tableName, int mapObjectType, boolean visible) {
		this.tableName = tableName;
		this.mapObjectType = mapObjectType;
		this.visible = visible;
	}

	/** The stand-in shows its layers at every scale. */
	public boolean visible(double scaleYMeterPerPixel) {
		return true;
	}

	public int getMapObjectType() {
		return mapObjectType;
	}

	public String getTableName() {
		return tableName;
	}
}
