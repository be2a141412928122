package com.velvorix.example;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.stubs.CdnServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the map viewer host's part for the plug-ins: it starts the CDN stand-in on the port of
 * http.proxyPort, opens the host stand-in on the sample area with the "RDF Display" stand-in and
 * the plug-ins loaded under their names, and shuts them and the CDN stand-in down and ends when the
 * window closes.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		final HttpServer cdn = CdnServer.start(new File("../stubs/cdn"), Integer.getInteger("http.proxyPort", 8765));
		RDFViewerComponent host = open(plugins());
		// the program ends with the window, after the plug-ins' shutdown: the CDN stand-in's thread
		// and the journey view's panorama animator would keep it running
		SwingUtilities.getWindowAncestor(host).addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				cdn.stop(0);
				System.exit(0);
			}
		});
	}

	public static LinkedHashMap<String, Plugin> plugins() {
		LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
		plugins.put("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		plugins.put("DTM", new com.velvorix.rdfviewer.dtm.Controller());
		plugins.put("POI XML Creator", new com.velvorix.rdfviewer.poixml.creator.Controller());
		plugins.put("Journey View", new com.velvorix.rdfviewer.augmented.reality.Controller());
		return plugins;
	}

	public static RDFViewerComponent open(LinkedHashMap<String, Plugin> plugins) throws Exception {
		final RDFViewerComponent host = new RDFViewerComponent();
		for (String name : plugins.keySet()) {
			host.registerPlugin(name, plugins.get(name));
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("RDF Viewer (stand-in)");
				frame.add(host);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						host.shutdownPlugins();
					}
				});
				frame.setSize(1400, 850);
				frame.setVisible(true);
				host.initPlugins();
				frame.validate();
				host.getMapComponent().setMapRectangle(11.555, 11.597, 48.128, 48.148);
			}
		});
		return host;
	}
}
