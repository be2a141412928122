/*
 * Acts as a host-viewer plugin that sets up this feature in two steps. init1 stores the plugin
 * name, the session properties and a logger. init2 receives the host component and then builds the
 * Model, a MapRenderer and the ConfigPanel; it registers the panel under "Live Services" and adds
 * a right-click menu item. init1 must run before init2, because init2 uses name and
 * userSessionState. redraw and zoomToRect act on the host's map component.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements  Plugin 
{
	/**
	 * Stays null until init2 runs, and ConfigPanel.init checks getMainComponent() for null before
	 * using it.
	 */
	public RDFViewerComponent mainComponent;
	
	protected Model model;
	protected ConfigPanel configPanel;
	
	protected String name;
    protected Properties userSessionState;	
    Logger logger;
	
	public void init1(String name, Element config, Properties userSessionState) throws Exception 
	{
	    this.name = name;
	    this.userSessionState = userSessionState;
	    logger = Logger.getLogger(this.getClass());
	}
	
	public void init2(RDFViewerComponent component) throws Exception
	{
		mainComponent = component;
	    model         = new Model(this, userSessionState, mainComponent.getMap());
	    model.map	  = mainComponent.getMap(); 
		new MapRenderer(mainComponent, model);
		
		// Register the main plugin window to the RDF Viewer main component.
	    configPanel = new ConfigPanel(this, model);
	    configPanel.setName(name);
	    mainComponent.pluginWindowRegister(configPanel, "Live Services");
		
		// Add a right click menu option
		JMenuItem menuItem = new JMenuItem("Journey View Panorama (3D) in marked position");
		menuItem.addActionListener(new ActionListener(){
			   public void actionPerformed(ActionEvent e){
				 // If getMetaCell throws, the plugin window is not shown, and the exception is
				 // passed to the host's error box.
				 try
   			     {
				    model.getMetaCell();
				    mainComponent.pluginWindowShow(name);
   			     }
   			     catch(Exception e1)
   			     {
   			    	mainComponent.showErrorMessageBox("Error on viewing Journey View Panorama.", e1);
   			     }
			   }
		 });
		 mainComponent.getRightClickPopupMenu().add(menuItem);
	}
	
	public void shutdown() 
	{
		
	}

	public RDFViewerComponent getMainComponent()
	{
		return mainComponent;
	}
	
	// Call this to re-draw the whole view of the Rdfviewer component.
	public void redraw()
	{
		mainComponent.getMapComponent().repaint();
	}
	
	// Call this to move and zoom to a new map view for the Rdfviewer component.
	public void zoomToRect(double left, double right, double bottom, double top)
	{
		// The arguments are passed through in left, right, bottom, top order and followed by
		// redraw, so the new view is painted right away.
		mainComponent.getMapComponent().setMapRectangle(left, right, bottom, top);
		redraw();
	}
		
	public void log(String logStr)
	{
	   // logger is assigned only in init1, so this must not be called before init1 has run.
	   logger.info(logStr); 
	}
}
