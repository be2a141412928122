/*
 * Adds terrain-height (DTM) tools to the viewer as a plugin. The host calls init1 first, which
 * keeps the plugin name and session properties and sets up the logger. It then calls init2, which
 * builds the Model, finds the required "RDF Display" plugin and registers a MapRenderer. init2
 * also registers a DisplayPanel and adds a right-click menu item that logs the terrain height at
 * the clicked point. The panel's controls call back into redraw, showDTMlayer and
 * setCartoTriangleSize, and shutdown asks the Model to save session state.
 */
package com.velvorix.rdfviewer.dtm;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MDContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements Plugin {

	RDFViewerComponent mainComponent;
	Model model;
	private DisplayPanel displayPanel;
	private String name;
	private Properties userSessionState;
	com.velvorix.rdf_psf_lite_mapdisplay.Controller mapDisplayPlugin;
	public Logger logger;

	@Override
	public void init1(String name, Element config, Properties userSessionState) throws Exception {
		this.name=name;
		this.userSessionState = userSessionState;
		logger = Logger.getLogger(this.getClass());
		logger.setLevel(Level.ALL);
	}

	@Override
	public void init2(RDFViewerComponent mainComponent) throws Exception {
		this.mainComponent = mainComponent;

		// mainComponent must already be assigned, because the Model constructor looks up the DTM
		// layer through controller.mainComponent.map.
		model = new Model(this, userSessionState, mainComponent.getMap());
		mapDisplayPlugin = (com.velvorix.rdf_psf_lite_mapdisplay.Controller)mainComponent.getPluginByName("RDF Display");
		// Without the map display plugin, showDTMlayer and the renderer's elevation check would
		// have nothing to call, so init2 fails at this point.
		if (mapDisplayPlugin == null) {
			throw new Exception("DTM display plugin requires 'RDF Display' plugin");
		}

		// The constructor registers the renderer with the map component itself, so no reference is
		// kept here.
		new MapRenderer(mainComponent, model, this);

		// The panel reads model.dtmLayer while it is built, so the Model has to exist first.
		displayPanel = new DisplayPanel(this, model);
		displayPanel.setName(name);
		mainComponent.pluginWindowRegister(displayPanel, "Visuals");

		JMenuItem menuItem = new JMenuItem("Get DTM Height (m)...");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try{

					// These are the screen pixel coordinates where the popup menu was opened.
					int screenX = mainComponent.getRightClickPopupMenuX();
					int screenY = mainComponent.getRightClickPopupMenuY();

					MDContext mdContext = mainComponent.getMapComponent().getCurrentMDContext();
					double[]lonLat = new double[2];
					// screenToMap writes longitude into index 0 and latitude into index 1.
					mdContext.screenToMap(screenX, screenY, lonLat);

					double lon = lonLat[0];
					double lat = lonLat[1];
					mainComponent.getMapComponent().setMarkedPosition(lon, lat, true);
					mainComponent.getMapComponent().repaint();

					// getDTMOffset takes latitude first, then longitude; the result is only
					// logged.
					double meter = mdContext.getDTMOffset(lat, lon);
					logger.info("DTM height @ " + lat + "/" + lon + " = " + meter + " m" );
				}
				catch (Exception e1) {
					mainComponent.showErrorMessageBox("Error searching Places", e1);
				}
			}
		});
		mainComponent.getRightClickPopupMenu().add(menuItem);
	}

	public void redraw() {
		mainComponent.getMapComponent().repaint();
	}

	@Override
	public void shutdown() {
		// model stays null if init2 never ran or failed before the Model was created.
		if (model!=null) {
			model.saveSessionState();
		}
	}

	/**
	 * Show some error message in a box
	 * @param text
	 * @param e
	 */
	public void showMessageBox(String text, Throwable e) {
		mainComponent.showErrorMessageBox(text, e);
	}

	public void showDTMlayer(boolean on) {
		try {
			mapDisplayPlugin.setLayerVisibility(model.dtmLayer,on);
		}
		catch (Exception e) {
			showMessageBox("Error setting DTM layer visibility", e);
			e.printStackTrace();
		}
	}

	public void setCartoTriangleSize(double sizeMeter) {
		// The size only goes into the current context's render settings; the tile cache is cleared
		// so the redraw does not reuse tiles built with the old size.
		mainComponent.getMapComponent().getCurrentMDContext().renderSettings.maxTriangleSideLengthMeter = sizeMeter;
		mainComponent.map.clearTileCache();
		redraw();
	}
}
