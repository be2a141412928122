/*
 * Renders values the same way in a combo box list and in table cells, so that a column edited
 * through a combo shows the same text as the combo's entries. Each path first lets the matching
 * Swing default renderer apply selection colours, font and focus border. The shared helper then
 * overwrites the label text: a Color shows its toString form, and any other value must be a String
 * or null.
 */
package com.velvorix.rdfviewer.poixml.creator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ComboTableCellRenderer implements ListCellRenderer, TableCellRenderer {

	/**
	 * A single instance is reused for every list row, so the returned component is reconfigured on
	 * each call and must not be held by callers.
	 */
	DefaultListCellRenderer		defaultListCellRenderer	= new DefaultListCellRenderer();
	/**
	 * Reused for every table cell in the same way as the list renderer above.
	 */
	DefaultTableCellRenderer	defaultTableRenderer	= new DefaultTableCellRenderer();

	/**
	 * Values other than Color are cast to String, so callers must only pass Strings, Colors or
	 * null; null leaves the label empty.
	 */
	private void configureRenderer(final JLabel renderer, final Object value) {
		if (value != null && value instanceof Color) {
			renderer.setText(value.toString());
		} else {
			renderer.setText((String) value);
		}
	}

	@Override
	public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {

		// The default renderer returns itself, so this assignment keeps the same object while
		// applying selection and focus styling before the text is replaced.
		defaultListCellRenderer = (DefaultListCellRenderer) defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		configureRenderer(defaultListCellRenderer, value);

		return defaultListCellRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		// Styling comes from the table's selection state first, and the text is then set by
		// configureRenderer.
		defaultTableRenderer = (DefaultTableCellRenderer) defaultTableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		configureRenderer(defaultTableRenderer, value);

		return defaultTableRenderer;
	}
}
