package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the map viewer host's plug-in interface: the host calls init1 on every plug-in,
 * then init2 on every plug-in, and shutdown when its window closes.
 */
public interface Plugin {

	void init1(String name, Element config, Properties userSessionState) throws Exception;

	void init2(RDFViewerComponent mainComponent) throws Exception;

	void shutdown();
}
