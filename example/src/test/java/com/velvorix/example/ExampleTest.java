/*
 * Checks that opening the host with the example plug-ins yields the expected window tabs and popup
 * entries and reports no messages.
 */
package com.velvorix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class ExampleTest extends TestSupport {

	@Test
	public void theHostOpensWithThePluginsWindowsAndMenuEntries() throws Exception {
		// When joglNatives() returns false the test is skipped rather than failed.
		assumeTrue(joglNatives());
		open(Example.plugins());
		JTabbedPane groups = find(host, JTabbedPane.class, t -> true);
		List<String> windows = new ArrayList<String>();
		for (int i = 0; i < groups.getTabCount(); i++) {
			// Each top-level tab holds a nested tabbed pane; their titles are joined as group:
			// window.
			JTabbedPane group = (JTabbedPane) groups.getComponentAt(i);
			for (int j = 0; j < group.getTabCount(); j++) {
				windows.add(groups.getTitleAt(i) + ": " + group.getTitleAt(j));
			}
		}
		// Only three plug-ins appear here; RDF Display is not among the expected windows.
		assertEquals("[Visuals: DTM, Tools: POI XML Creator, Live Services: Journey View]", windows.toString());
		List<String> entries = new ArrayList<String>();
		for (Component c : host.getRightClickPopupMenu().getComponents()) {
			// The instanceof check skips separators and any other non-item components of the
			// popup.
			if (c instanceof JMenuItem) {
				entries.add(((JMenuItem) c).getText());
			}
		}
		assertEquals("[Get DTM Height (m)..., Add Poi..., Journey View Panorama (3D) in marked position]", entries.toString());
		assertEquals(0, messages.size());
	}
}
