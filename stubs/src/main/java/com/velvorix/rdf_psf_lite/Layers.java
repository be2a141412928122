package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the map viewer host's layer list, in display order.
 */
public class Layers {

	private final List<LayerTileLoaderMapDisplay> layers;

	Layers(LayerTileLoaderMapDisplay... layers) {
		this.layers = Arrays.asList(layers);
	}

	public LayerTileLoaderMapDisplay getLayerByTableName(String tableName) {
		for (LayerTileLoaderMapDisplay layer : layers) {
			if (layer.getTableName().equalsIgnoreCase(tableName)) {
				return layer;
			}
		}
		return null;
	}

	public List<LayerTileLoaderMapDisplay> getLayerTileLoaderMapDisplaysInDisplayOrder() {
		return layers;
	}
}
