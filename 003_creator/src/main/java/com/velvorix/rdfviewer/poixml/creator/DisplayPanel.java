/*
 * Swing panel that shows the input POIs of a shared Model in an editable table and drives the main
 * actions on them. The table reads through a TableModel over the same Model, and its category
 * column is edited with a combo box. Clicking a row records the selection, centres the map on that
 * POI and redraws. Text fields above the table write the product type and the default language
 * back to the Model when focus leaves them. Controls below delete a POI by its number, and a
 * bottom button asks the Model to generate the POI XML.
 */
package com.velvorix.rdfviewer.poixml.creator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class DisplayPanel extends JPanel {

	private static final long	serialVersionUID	= -6568645748834602382L;

	/**
	 * This placeholder is replaced in init by a table bound to tableModel.
	 */
	private JTable				resultJTable		= new JTable();

	private TableModel			tableModel;

	private Model				model;

	JLabel						deleteLabel			= new JLabel("Delete POI Nr.: ");
	/**
	 * Kept as a field so initPoiList can refill the numbers after the set of POIs changes.
	 */
	JComboBox<Integer>			poiIdxList			= new JComboBox<Integer>();
	JButton						deleteButton		= new JButton("Delete");

	/**
	 * The table model must exist before init, because init builds the table from it.
	 */
	public DisplayPanel(final Controller controller, final Model model) {
		this.model = model;
		this.tableModel = new TableModel(this.model);

		init();
	}

	private void init() {

		/*
		 * Initialize Layout of main panel
		 */
		this.setLayout(new BorderLayout());

		/*
		 * Result-table
		 */
		JPanel poiPanel = new JPanel();
		poiPanel.setLayout(new BorderLayout());

		add(poiPanel);

		this.resultJTable = new JTable(tableModel);

		// One renderer serves both the combo popup and the category cells, so both show the same
		// text.
		final ComboTableCellRenderer renderer = new ComboTableCellRenderer();

		final JComboBox<String> comboBox = new JComboBox<String>(TableModel.categories);
		comboBox.setRenderer(renderer);
		// The default category is preselected, so the editor opens on it when a cell holds no
		// known value.
		comboBox.setSelectedItem(InputPoi.DEFAULT_CATEGORY_ID_LABEL);

		final DefaultCellEditor editor = new DefaultCellEditor(comboBox);

		// The category column gets the combo. The table needs at least 21 columns or getColumn
		// throws.
		final TableColumn column = this.resultJTable.getColumnModel().getColumn(TableModel.COL_POI_CATEGORY_ID);
		column.setCellRenderer(renderer);
		column.setCellEditor(editor);

		// These defaults apply to any column whose model reports JComboBox as its class, in
		// addition to the explicit category column.
		this.resultJTable.setDefaultRenderer(JComboBox.class, renderer);
		this.resultJTable.setDefaultEditor(JComboBox.class, editor);

		this.resultJTable.setBorder(BorderFactory.createEtchedBorder());
		// With reordering off, the view indices of the COL_ constants keep pointing at the same
		// model columns.
		this.resultJTable.getTableHeader().setReorderingAllowed(false);
		// This Swing client property stops editing when focus leaves the table, so a typed value
		// is committed before, for example, Generate or Delete is clicked.
		this.resultJTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		this.resultJTable.getColumnModel().getColumn(TableModel.COL_NR).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_LINK_ID).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_POI_ENTITY_ID).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_POI_NAME).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_POI_LANGUAGE_CODE).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_POI_CATEGORY_ID).setMinWidth(200);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_DISPLAY_LAT).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_DISPLAY_LON).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_STREET_NAME).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_STREET_HOUSENR).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_STREET_SIDE).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_PLACELEVEL_2).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_PLACELEVEL_3).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_PLACELEVEL_4).setMinWidth(100);
		this.resultJTable.getColumnModel().getColumn(TableModel.COL_PLACELEVEL_5).setMinWidth(100);

		// With auto resize off, the minimum widths above add up past the view, which is why a
		// horizontal scrollbar is always shown.
		this.resultJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		this.resultJTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				// When no row is selected this is -1, so key 0 is looked up; the map is not
				// centred, but the redraw still runs.
				final int row = DisplayPanel.this.resultJTable.getSelectedRow();
				model.setSelectedPoiRowIdx(row);

				// POI numbers in the map start at 1, table rows at 0
				final InputPoi inputPoi = model.inputPoiMap.get(row + 1);
				if(inputPoi != null) {
					// centerMap takes the longitude before the latitude.
					model.controller.getMainComponent().getMapComponent().centerMap(inputPoi.getGeoPositionLongitude(), inputPoi.getGeoPositionLatitude(), true, true);
				}

				model.controller.redraw();

			}
		});

		JScrollPane poiScrollPane = new JScrollPane(this.resultJTable);

		JPanel poiTablePanel = new JPanel();
		poiTablePanel.setLayout(new BorderLayout());

		JPanel panelNorth = new JPanel();
		// Two grid rows: the first holds the settings fields, the second the table caption.
		panelNorth.setLayout(new GridLayout(2, 0));

		JPanel panelNorthSub1 = new JPanel();
		panelNorthSub1.setLayout(new GridLayout(0, 2));
		JLabel productTypeLabel = new JLabel("Product Type: ");
		final JTextField productTypeField = new JTextField(Model.productType);
		productTypeField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent event) {
				// productType is static on Model, so this value is shared by every Model and is
				// only updated when the field loses focus.
				Model.productType = productTypeField.getText();
			}

			@Override
			public void focusGained(final FocusEvent event) {
				//nothing to do
			}
		});

		panelNorthSub1.add(productTypeLabel);
		panelNorthSub1.add(productTypeField);

		JLabel defaultLanguageLabel = new JLabel("Default Language code: ");
		final JTextField defaultLanguageField = new JTextField(model.defaultLanguage);
		defaultLanguageField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent event) {
				// Like product type, this updates only on focus loss, so text typed without
				// leaving the field is not yet in the model.
				model.defaultLanguage = defaultLanguageField.getText();
			}

			@Override
			public void focusGained(final FocusEvent event) {
				//nothing to do
			}
		});

		panelNorthSub1.add(defaultLanguageLabel);
		panelNorthSub1.add(defaultLanguageField);

		panelNorth.add(panelNorthSub1);

		final JLabel poiTableLabel = new JLabel("POI List:");

		panelNorth.add(poiTableLabel);

		poiTablePanel.add(panelNorth, BorderLayout.NORTH);
		poiTablePanel.add(poiScrollPane, BorderLayout.CENTER);

		JPanel deletePanel = new JPanel();
		deletePanel.setLayout(new GridLayout(1, 3));

		deletePanel.add(deleteLabel);

		deletePanel.add(poiIdxList);
		// Runs once the combo is in the panel so it starts with the current POI count.
		initPoiList();

		deletePanel.add(deleteButton);

		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				// Clicks are ignored when there are no POIs, so an empty combo is never read.
				if(model.inputPoiMap != null && model.inputPoiMap.size() > 0) {
					System.out.println(" Delete POI#: " + poiIdxList.getSelectedItem());

					try {
						// The selected item is the 1-based POI number shown in the combo, and it
						// is passed as is to removePoi.
						final int rowIdx = (Integer) poiIdxList.getSelectedItem();
						model.removePoi(rowIdx);

						// Refilling renumbers the choices, so after deleting one of three POIs
						// they read 1 and 2.
						initPoiList();

					} catch (final NumberFormatException ex) {
						raiseMessage();
					}
				}
			}
		});

		poiTablePanel.add(deletePanel, BorderLayout.SOUTH);

		// Add horizontal scrollbar
		poiScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		poiPanel.add(BorderLayout.CENTER, poiTablePanel);

		JButton generatePoiXMLButton = new JButton("Generate POI XML");
		generatePoiXMLButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				System.out.println(" Generate POI XML will be triggered.");
				// All work of building the XML is left to the model.
				model.generatePoiXML();

			}
		});

		poiPanel.add(BorderLayout.SOUTH, generatePoiXMLButton);

	}

	/**
	 * Fills the delete selection with the POI numbers 1..n.
	 */
	public void initPoiList() {

		// Nothing changes when the map is null. For a size of 3 the items are 1, 2 and 3; an empty
		// map gives an empty combo.
		if (model.inputPoiMap != null) {
			int size = model.inputPoiMap.size();

			Integer[] items = new Integer[size];

			for (int i = 0; i < size; i++) {
				items[i] = (i + 1);
			}
			ComboBoxModel<Integer> poiIdxModel = new DefaultComboBoxModel<Integer>(items);
			// A new DefaultComboBoxModel selects its first item when it has any, so the previous
			// selection is dropped.
			poiIdxList.setModel(poiIdxModel);

			this.repaint();
		}
	}

	private void raiseMessage() {
		// Shows a modal error dialog centred on this panel.
		JOptionPane.showMessageDialog(DisplayPanel.this, "Please enter numeric number", "invalid number entered.", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @return the resultJTable
	 */
	public JTable getResultJTable() {
		return this.resultJTable;
	}

	/**
	 * @param resultJTable the resultJTable to set
	 */
	public void setResultJTable(final JTable resultJTable) {
		// Only the field is replaced; the table already inside the scroll pane, with its
		// listeners, stays shown.
		this.resultJTable = resultJTable;
	}

	/**
	 * @return the tableModel
	 */
	public TableModel getTableModel() {
		return this.tableModel;
	}

	/**
	 * @param tableModel the tableModel to set
	 */
	public void setTableModel(final TableModel tableModel) {
		// Only the field is replaced; the table keeps the model it was built with in init.
		this.tableModel = tableModel;
	}
}
