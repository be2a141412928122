package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.util.CoordinateUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Stand-in for the map viewer host's tool bar: only its goto field. Enter on "lat/lon" marks that
 * position, centres the map on it and writes the position back into the field.
 */
public class RdfToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	private final JTextField gotoTextField = new JTextField(24);

	RdfToolBar(final MapComponent mapComponent) {
		setFloatable(false);
		add(new JLabel("Go to (lat/lon): "));
		add(gotoTextField);
		gotoTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				double[] latLon = CoordinateUtils.getLatLonOutOfInputText(gotoTextField.getText());
				if (latLon != null) {
					mapComponent.centerMap(latLon[1], latLon[0], true, true);
					gotoTextField.setText(latLon[0] + "/" + latLon[1]);
				}
			}
		});
	}

	public JTextField getGotoTextField() {
		return gotoTextField;
	}
}
