package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the map viewer host's "RDF Display" plug-in: it switches the map's layers on and
 * off.
 */
public class Controller implements Plugin {

	private RDFViewerComponent mainComponent;

	@Override
	public void init1(String name, Element config, Properties userSessionState) {
	}

	@Override
	public void init2(RDFViewerComponent mainComponent) {
		this.mainComponent = mainComponent;
	}

	@Override
	public void shutdown() {
	}

	public void setLayerVisibility(LayerTileLoaderMapDisplay layer, boolean on) {
		layer.visible = on;
		mainComponent.getMapComponent().repaint();
	}

	public boolean isLayerVisible(LayerTileLoaderMapDisplay layer) {
		return layer.visible;
	}
}
