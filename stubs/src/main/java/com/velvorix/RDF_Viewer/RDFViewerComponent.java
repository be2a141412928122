package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the map viewer host's main component: the tool bar on top, the map on the left and
 * the plug-in windows on the right, as tabs of their groups. It loads the plug-ins registered by
 * name: init1 on all, then init2 on all, and shutdown on all.
 */
public class RDFViewerComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	public Map map;
	private final MapComponent mapComponent;
	private final RdfToolBar rdfToolBar;
	private final JTabbedPane pluginGroups = new JTabbedPane();
	private final JPopupMenu rightClickPopupMenu = new JPopupMenu();
	private int rightClickPopupMenuX;
	private int rightClickPopupMenuY;
	private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	public RDFViewerComponent() throws SQLException {
		super(new BorderLayout());
		map = new Map();
		mapComponent = new MapComponent(this);
		rdfToolBar = new RdfToolBar(mapComponent);
		add(rdfToolBar, BorderLayout.NORTH);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapComponent, pluginGroups);
		splitPane.setResizeWeight(0.5);
		pluginGroups.setMinimumSize(new Dimension(300, 200));
		add(splitPane, BorderLayout.CENTER);
	}

	public Map getMap() {
		return map;
	}

	public MapComponent getMapComponent() {
		return mapComponent;
	}

	public RdfToolBar getRdfToolBar() {
		return rdfToolBar;
	}

	public Plugin getPluginByName(String name) {
		return plugins.get(name);
	}

	/** Adds the panel as a tab titled with its name, inside the tab of its group. */
	public void pluginWindowRegister(JPanel panel, String group) {
		if (pluginGroups.indexOfTab(group) < 0) {
			pluginGroups.addTab(group, new JTabbedPane());
		}
		((JTabbedPane) pluginGroups.getComponentAt(pluginGroups.indexOfTab(group))).addTab(panel.getName(), panel);
	}

	public void pluginWindowShow(String name) {
		for (int i = 0; i < pluginGroups.getTabCount(); i++) {
			JTabbedPane windows = (JTabbedPane) pluginGroups.getComponentAt(i);
			if (windows.indexOfTab(name) >= 0) {
				pluginGroups.setSelectedIndex(i);
				windows.setSelectedIndex(windows.indexOfTab(name));
			}
		}
	}

	public JPopupMenu getRightClickPopupMenu() {
		return rightClickPopupMenu;
	}

	public int getRightClickPopupMenuX() {
		return rightClickPopupMenuX;
	}

	public int getRightClickPopupMenuY() {
		return rightClickPopupMenuY;
	}

	void showRightClickPopupMenu(int x, int y) {
		rightClickPopupMenuX = x;
		rightClickPopupMenuY = y;
		rightClickPopupMenu.show(mapComponent, x, y);
	}

	public void showErrorMessageBox(String text, Throwable e) {
		JOptionPane.showMessageDialog(this, e == null ? text : text + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** Set by the system property rdfviewer.internalUser=true. */
	public boolean isInternalUser() {
		return Boolean.getBoolean("rdfviewer.internalUser");
	}

	public void registerPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	/**
	 * init1 on all plug-ins, then init2 on all; one that fails, with an exception or an error (such as
	 * missing natives), is shown and the others go on.
	 */
	public void initPlugins() {
		for (String name : plugins.keySet()) {
			try {
				plugins.get(name).init1(name, null, new Properties());
			} catch (Throwable e) {
				showErrorMessageBox("Plug-in '" + name + "' failed to start", e);
			}
		}
		for (String name : plugins.keySet()) {
			try {
				plugins.get(name).init2(this);
			} catch (Throwable e) {
				e.printStackTrace();
				showErrorMessageBox("Plug-in '" + name + "' failed to start", e);
			}
		}
	}

	public void shutdownPlugins() {
		for (Plugin plugin : plugins.values()) {
			plugin.shutdown();
		}
	}
}
