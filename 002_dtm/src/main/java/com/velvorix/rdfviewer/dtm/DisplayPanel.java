/*
 * Builds the plugin's control panel as a single column of rows, placed at the top of a
 * BorderLayout. The two overlay checkboxes set flags on the shared Model and then call
 * controller.redraw, so the MapRenderer picks them up on its next render. The DTM layer checkbox
 * goes through Controller.showDTMlayer instead. The triangle controls write straight into the
 * current context's render settings. A height lookup parses a typed coordinate and logs the
 * terrain height, and internal users get an extra button that runs one water-smoothing pass.
 */
package com.velvorix.rdfviewer.dtm;

import com.velvorix.rdf_psf_lite.util.CoordinateUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	JCheckBox showDTMlayer;
	JCheckBox showGrid;
	JCheckBox drawHeightPoints;
	private Controller controller;
	private Model model;
	private JTextField inputTF;
	private JTextField triSizeInputField;
	private JCheckBox showTriangles;

	public DisplayPanel(Controller controller, Model model) {
		this.controller = controller;
		this.model = model;
		setLayout(new BorderLayout());

		JPanel upperPanel = new JPanel(new GridLayout(0,1));

		JPanel p = new JPanel();
		// The box starts checked only if the DTM layer exists and is currently visible; a missing
		// layer leaves it unchecked.
		showDTMlayer = new JCheckBox("Show DTM layer", model.dtmLayer != null && model.dtmLayer.visible);
		showDTMlayer.setToolTipText("<html>In 2D mode, the color is shown as background<br/>In 3D mode the geometry is elevated</html>");
		showDTMlayer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DisplayPanel.this.controller.showDTMlayer(showDTMlayer.isSelected());
			}
		});
		p.add(showDTMlayer);

		drawHeightPoints = new JCheckBox("Height Points around pin", false);
		drawHeightPoints.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// MapRenderer reads this flag on every render, and the redraw triggers that render
				// right away.
				model.drawHeightPoints = drawHeightPoints.isSelected();
				controller.redraw();
			}
		});
		p.add(drawHeightPoints);

		upperPanel.add(p);

		p = new JPanel();
		showGrid = new JCheckBox("File bounding boxes", false);
		showGrid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Turning on file bounding boxes makes the renderer draw each DTM object's outline
				// and name.
				model.showGrid = showGrid.isSelected();
				controller.redraw();
			}
		});
		p.add(showGrid);
		upperPanel.add(p);

		p = new JPanel();
		JButton getHeightButton = new JButton("Get DTM Height at ");
		getHeightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result means the text could not be parsed; otherwise index 0 is passed as
				// latitude and index 1 as longitude.
				double[] dLatLon = CoordinateUtils.getLatLonOutOfInputText(inputTF.getText());
				if (dLatLon != null) {
					try {
						// Lookup failures are shown in a dialog rather than the viewer's error
						// box; success is only logged.
						double meter = controller.mainComponent.getMapComponent().getCurrentMDContext().getDTMOffset(dLatLon[0], dLatLon[1]);
						controller.logger.info("DTM height @ " + dLatLon[0] + "/" + dLatLon[1] + " = " + meter + " m" );
					}
					catch (Exception e2) {
						JOptionPane.showMessageDialog(null, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					JOptionPane.showMessageDialog(null, "Invalid coordinate input format", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		p.add(getHeightButton);
		inputTF = new JTextField("Lat/Lon in WGS84 degree");
		p.add(inputTF);
		upperPanel.add(p);

		p = new JPanel();
		p.add(new JLabel("Carto Triangle size "));
		JButton setTriSizeButton = new JButton("Set");
		setTriSizeButton.setToolTipText("<html>Set the maximum triangle size for carto polygons.<br/>"
				+ "This is a Viewer-internal triangulation.<br/>"
				+ "Size = side length in meter.<br/>"
				+ "Smaller size takes longer to load and to triangulate.<br/>"
				+ "Smaller size looks better in 3D with DTM height<html>");
		setTriSizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A non-numeric entry such as "abc" makes parseDouble throw, and the exception
				// message is shown in the dialog.
				String newSize = triSizeInputField.getText();
				try {
					controller.setCartoTriangleSize(Double.parseDouble(newSize));
				}
				catch (Exception e2) {
					JOptionPane.showMessageDialog(null, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		p.add(setTriSizeButton);
		// The field starts with the triangle size in use when the panel is created; it is not
		// refreshed if the setting changes elsewhere.
		triSizeInputField = new JTextField(Double.toString(controller.mainComponent.getMapComponent().getCurrentMDContext().renderSettings.maxTriangleSideLengthMeter));
		p.add(triSizeInputField);
		showTriangles = new JCheckBox("Show Triangles", false);
		showTriangles.setToolTipText("<html>Shows the Viewer-Internal Triangulation.<br/>Only in 3D mode</html>");
		showTriangles.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This flag lives in the render settings, not the Model, and according to its
				// tooltip it only shows in 3D mode.
				controller.mainComponent.getMapComponent().getCurrentMDContext().renderSettings.drawPolygonTriangleBoundaries = showTriangles.isSelected();
				controller.redraw();
			}
		});
		p.add(showTriangles);
		upperPanel.add(p);

		// The smoothing button only exists for internal users, and it takes up its own grid row.
		if (controller.mainComponent.isInternalUser()) {
			JButton b = new JButton("Smooth water height");
			b.setToolTipText("<html>Smooth the height of water polygon triangles.<br/>"
					+ "Each click runs 1 smoothing iteration.<br/>"
					+ "Smoothing works only on the currently visible area.<br/>"
					+ "The polygon boundary lines are not smoothed, but stay original.</html>");
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Each click runs one Model.runSmoothingIteration pass with the triangle
						// size currently set in the render settings.
						model.runSmoothingIteration(controller.mainComponent.getMapComponent().getCurrentMDContext().renderSettings.maxTriangleSideLengthMeter);
					} catch (Exception e1) {
						e1.printStackTrace();
						// The exception message is appended directly to the box text, and the
						// stack trace is also printed.
						controller.showMessageBox("Error smoothing water triangle heights" + e1.getMessage(), e1);
					}
				}
			});
			upperPanel.add(b);
		}

		// Placing the column in NORTH keeps each row at its preferred height instead of stretching
		// it.
		add(upperPanel, BorderLayout.NORTH);
	}
}
