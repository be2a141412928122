/*
 * Builds the plugin's Swing control panel and links each control to the shared Model. The panel is
 * a vertical split: the top half stacks three bordered sub-panels, holding the info fields, the
 * action buttons and the display checkboxes, and the bottom half is a titled panel that holds a
 * GLCanvas. Each button calls one Model operation. Each checkbox writes one Model flag and then
 * repaints the host's main component through model.controller. When the controller has a main
 * component, typing in the host toolbar's goto field calls updateSelectedLocation. That method
 * keeps model.selectedLatLon in step with the marked map position and asks the model for metacells
 * when the map view is small.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.media.opengl.awt.GLCanvas;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigPanel extends JPanel
{
	 private static final long serialVersionUID = -3904302567465870781L;
	 /**
	  * Gives access to the host main component, its goto field and its map; init attaches the
	  * goto-field listener only when both this and its main component are non-null.
	  */
	 private Controller controller;
	 private Model model;

	 // Panel components 
	 private JLabel cdnDomain = new JLabel("CDN Domain: ");	
	 /**
	  * Starts with the static Model.urlPrefix, and its action listener writes accepted edits back
	  * to that same static field.
	  */
	 private JTextField cdnDomainTF = new JTextField(Model.urlPrefix);
	 
     public JLabel selectedLatLon = new JLabel("Selected Lat/Lon: ");	 
     public JTextField selectedLatLonTF = new JTextField();
	 
	 /**
	  * The zoom level is joined into the label text once, when the panel is built, so a later
	  * change to the constant does not show here.
	  */
	 public JLabel quadBlockId = new JLabel("Selected  Quadblock Id (Zoom Level: "+Model.QUAD_BLOCK_ZOOM_LEVEL+"): ");	 
     public JTextField quadBlockIdTF = new JTextField();

	 public JLabel metacellId = new JLabel("Metacell Id (Zoom Level: "+Model.METACELLS_ZOOM_LEVEL+"): ");	 
     public JTextField metacellIdTF = new JTextField();
     
 	 public JLabel metacellLL = new JLabel("<html>Selected Metacell Lower Left <FONT COLOR=RED>Lat/Lon</FONT></html>: ");	 
     public JTextField metacellLLTF = new JTextField();
     
 	 public JLabel metacellUR = new JLabel("<html>Selected Metacell Upper Right <FONT COLOR=GREEN>Lat/Lon</FONT></html>: ");	 
     public JTextField metacellURTF = new JTextField();

 	 public JLabel quadBlockURL = new JLabel("Quadblock URL: "); 
     public JTextField quadBlockURLTF = new JTextField();     
     
     /**
      * Takes the bottom half of the split pane and holds glCanvas in its BorderLayout centre, so
      * the canvas fills it.
      */
     public JPanel imagePanel = new JPanel();
     public GLCanvas glCanvas = new GLCanvas();
     
     public JPanel cdnDisplayOption = new JPanel();
     
     /**
      * In a VERTICAL_SPLIT pane, the "left" component is drawn on top and the "right" component
      * below, which is why setLeftComponent/setRightComponent are used further down.
      */
     public JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
     
     /**
      * These fields are assigned in init, and each one's starting state is copied from the
      * matching Model flag.
      */
     public JCheckBox displayMetacellGrids;
     public JCheckBox displayPanomapPoints;
     public JCheckBox displayBuildingSelectedMetacell;
     public JCheckBox displayCameraOrientation;
     public JCheckBox displayAllBuilding;
     public JCheckBox displayTerrain;
     public JCheckBox displayBuildingNextPanomap;     
     
	 /**
	  * Both fields must be set before init runs, because init reads model for the initial control
	  * states and controller for the goto-field hookup.
	  */
	 public ConfigPanel(Controller controller, Model model)
	 {
		this.controller = controller;
		this.model = model;
		init();
	 }
	 
  	/**
  	 * Shows the panel in a 400x800 frame for a standalone preview; the no-argument Controller has
  	 * a null main component, so init skips the goto-field listener.
  	 */
  	public static void main(String[] args)  
  	{
  	   	   Controller controller = new Controller();
  	   	   Model model = new Model();
  		   // Create the GUI object 
  		   ConfigPanel configPanel = new ConfigPanel(controller, model);

  		   // Show the GUI 
  		   JFrame jFrame = new JFrame();
  		   jFrame.add(configPanel);
  		   jFrame.setSize(400, 800);
  		   jFrame.setVisible(true);
  		   
  	}
	 
    private void init() 
    {
	   // The listener can only be attached when a host main component exists; without one, the
	   // toolbar chain would have nothing to start from.
	   if (controller != null && controller.getMainComponent() != null)
	   {
		   // Inserts and attribute changes both call updateSelectedLocation, while removals do
		   // nothing, so deleting text from the goto field does not change the selection.
		   controller.getMainComponent().getRdfToolBar().getGotoTextField().getDocument().addDocumentListener(new DocumentListener(){
					public void changedUpdate(DocumentEvent e) {
						updateSelectedLocation();
					}
					public void removeUpdate(DocumentEvent e) {}
					public void insertUpdate(DocumentEvent e) {
						updateSelectedLocation();
					}   
				});
	   }
	   
	   // add(jSplitPane) below has no constraint, so it goes to BorderLayout.CENTER and the split
	   // pane fills the whole panel.
	   setLayout(new BorderLayout());  
	   
	   // Create the split pane: 
	   
	   add(jSplitPane); 
	   jSplitPane.setOneTouchExpandable(true); 
	   jSplitPane.setDividerSize(10);
	   
	   cdnDisplayOption.setBorder( BorderFactory.createEtchedBorder());
	   // Three rows with the column count computed, so the three sub-panels are stacked top to
	   // bottom at equal heights.
	   cdnDisplayOption.setLayout(new GridLayout(3, 0));	   
	   jSplitPane.setLeftComponent(cdnDisplayOption);

	   imagePanel.setBorder(BorderFactory.createTitledBorder("Panomap Images"));
	   imagePanel.setLayout(new BorderLayout());
	   imagePanel.add(glCanvas);
	   jSplitPane.setRightComponent(imagePanel);
	   
	   JPanel panel1 = new JPanel();
	   panel1.setBorder( BorderFactory.createEtchedBorder());
	   // Eight rows with a 2-pixel vertical gap, one each for the format row, the domain row and
	   // the six label/field info rows added below.
	   panel1.setLayout(new GridLayout(8, 0,0, 2));
	   cdnDisplayOption.add(panel1);
	   
	   JPanel panel2 = new JPanel();
	   panel2.setBorder( BorderFactory.createEtchedBorder());
	   // Seven rows for the action controls: coverage, metacells, next panomap, panomap images,
	   // building meshes, terrain meshes and CS3D import.
	   panel2.setLayout(new GridLayout(7, 0));	   
	   cdnDisplayOption.add(panel2);
	   
	   JPanel panel3 = new JPanel();
	   panel3.setBorder( BorderFactory.createEtchedBorder());
	   // Seven checkboxes go into this grid. Because the row count is non-zero, the column count
	   // is worked out as ceil(7/4) = 2, the boxes fill row by row, and the eighth cell stays
	   // empty.
	   panel3.setLayout(new GridLayout(4, 2));	   
	   cdnDisplayOption.add(panel3);
	   
	   JPanel metacellFormatOptionPanel =  new JPanel();
	   // Zero rows means the rows are computed; with three columns, the label and the two radio
	   // buttons share a single row.
	   metacellFormatOptionPanel.setLayout(new GridLayout(0, 3));	   
	   metacellFormatOptionPanel.add(new JLabel("Metacell format: "));
	   
	   // Metacell Format Option buttons
       final ButtonGroup bGMetacellFormat = new ButtonGroup();
	   
	   final JRadioButton xmlFormatButton = new JRadioButton("XML Format");
	   // The XML button starts in the state of model.metacellFormatXML.
	   xmlFormatButton.setSelected(model.metacellFormatXML);
       xmlFormatButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
        	   // An ActionListener runs only for the button that was clicked, so each listener
        	   // writes only its own flag; choosing one button never runs the other's listener.
        	   model.metacellFormatXML = xmlFormatButton.isSelected();
           }
        });       
       bGMetacellFormat.add(xmlFormatButton);
       
	   final JRadioButton binaryFormatButton = new JRadioButton("Binary Format");
       binaryFormatButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
        	   model.metacellFormatBinary = binaryFormatButton.isSelected();
           }
        });       
        bGMetacellFormat.add(binaryFormatButton);
        // With this button disabled, the user cannot choose it, so its listener cannot be
        // triggered from the panel.
        binaryFormatButton.setEnabled(false);
	   metacellFormatOptionPanel.add(xmlFormatButton);
	   metacellFormatOptionPanel.add(binaryFormatButton);
	   
	   panel1.add(metacellFormatOptionPanel);	   
	   
	   JPanel cdnDomainPanel = new JPanel();
	   cdnDomainPanel.setLayout(new GridLayout(1, 2));
	   cdnDomainTF.setEditable(true);
	   cdnDomainTF.setHorizontalAlignment(JTextField.RIGHT);
	   // A JTextField fires its action on Enter, so an edit takes effect only when Enter is
	   // pressed, not on each keystroke.
	   cdnDomainTF.addActionListener(new ActionListener(){			
			public void actionPerformed(ActionEvent arg0)
			{
				 // An empty entry is refused, and the field is reset to the current prefix. For
				 // example, clearing the field and pressing Enter puts the old Model.urlPrefix
				 // text back instead of storing "".
				 if (cdnDomainTF.getText() != null && cdnDomainTF.getText().length() > 0)
				 {
					 // urlPrefix is static, so the new value is seen by every Model instance, not
					 // just this.model.
					 Model.urlPrefix = cdnDomainTF.getText();
				 }
				 else 
				 {
					 cdnDomainTF.setText(Model.urlPrefix);
				 }
			}

	   });
	   cdnDomainPanel.add(cdnDomain);
	   cdnDomainPanel.add(cdnDomainTF);
	   panel1.add(cdnDomainPanel);	   
	   
	   JPanel infoPanel = new JPanel();
	   infoPanel.setLayout(new GridLayout(1, 2));
	   // The info fields are read-only, so they only display values and never take input.
	   selectedLatLonTF.setEditable(false);
	   selectedLatLonTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel.add(selectedLatLon);
	   infoPanel.add(selectedLatLonTF);
	   panel1.add(infoPanel);
	   
	   JPanel infoPanel2 = new JPanel();
	   infoPanel2.setLayout(new GridLayout(1, 2));
	   quadBlockIdTF.setEditable(false);
	   quadBlockIdTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel2.add(quadBlockId);
	   infoPanel2.add(quadBlockIdTF);
	   panel1.add(infoPanel2);
	   
       JPanel infoPanel3 = new JPanel();
	   infoPanel3.setLayout(new GridLayout(1, 2));
	   metacellIdTF.setEditable(false);
	   metacellIdTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel3.add(metacellId);
	   infoPanel3.add(metacellIdTF);
	   panel1.add(infoPanel3);	   

	   JPanel infoPanel4 = new JPanel();
	   infoPanel4.setLayout(new GridLayout(1, 2));
	   metacellLLTF.setEditable(false);
	   metacellLLTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel4.add(metacellLL);
	   infoPanel4.add(metacellLLTF);
	   panel1.add(infoPanel4);  	   
	   
	   JPanel infoPanel5 = new JPanel();
	   infoPanel5.setLayout(new GridLayout(1, 2));
	   metacellURTF.setEditable(false);
	   metacellURTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel5.add(metacellUR);
	   infoPanel5.add(metacellURTF);
	   panel1.add(infoPanel5);	 	   
	   
	   JPanel infoPanel6 = new JPanel();
	   infoPanel6.setLayout(new GridLayout(1, 2));
	   quadBlockURLTF.setEditable(false);
	   quadBlockURLTF.setHorizontalAlignment(JTextField.RIGHT);
	   infoPanel6.add(quadBlockURL);
	   infoPanel6.add(quadBlockURLTF);
	   panel1.add(infoPanel6);

	   // Add a checkbox for displaying coverage in MapView
	   
	   JButton buttonGetCoverage = new JButton("Get Coverage");
	   buttonGetCoverage.setToolTipText("Get Coverage....");
	   buttonGetCoverage.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			try {
				// Any of the three checked exceptions is printed to stderr and nothing else
				// changes, so a failed coverage request leaves the panel and the flags as they
				// were.
				model.getCoverage();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}	
		 }
	   });
	   
	   // The checkbox starts in the state of model.showCoverage.
	   final JCheckBox showCoverage = new JCheckBox("Show",model.showCoverage);
	   showCoverage.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 // The flag is written before the repaint, so the next paint already sees the new
			 // value.
			 model.showCoverage = showCoverage.isSelected();
			 model.controller.getMainComponent().repaint();
		 }
	   });

	   JPanel coveragePanel = new JPanel();
	   coveragePanel.setLayout(new BorderLayout());
	   coveragePanel.add(buttonGetCoverage, BorderLayout.CENTER);
	   coveragePanel.add(showCoverage, BorderLayout.EAST);
	   
	   panel2.add(coveragePanel);
	   
	   JButton buttonGetMetacells = new JButton("1. Get Metacell for the selected position");
	   buttonGetMetacells.setToolTipText("Download 4 metacells on the selected location. The 4 metacells are delivered as one zip file.");
	   buttonGetMetacells.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.getMetaCell();
		 }
	   });
	   panel2.add(buttonGetMetacells);
	   
       // The checkbox starts in the state of model.displayAllMetacellGrids.
       displayMetacellGrids = new JCheckBox("Display metacell grids (calculated)", model.displayAllMetacellGrids);
       displayMetacellGrids.setToolTipText("Display the metacell grids in the mapview");
  	   displayMetacellGrids.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.displayAllMetacellGrids = displayMetacellGrids.isSelected();
  			 // updateSelectedLocation returns at once when the flag is false. So checking the box
  			 // records the marked position and selects the grid right away, while unchecking it
  			 // only repaints.
  			 updateSelectedLocation();
  			 model.controller.getMainComponent().repaint();
  		 }
  	   });
  	   
     	panel3.add(displayMetacellGrids);	   
	   
  	   JButton buttonGetNextPanomap = new JButton("2. Get Next Panomap to the selected position");
  	   buttonGetNextPanomap.setToolTipText("Get Panomap (capture point) next to the selected position...");
  	   buttonGetNextPanomap.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.getNextPanorama();
  		 }
  	   });
  	  panel2.add(buttonGetNextPanomap);
  	   
  	   JPanel panomapImagesPanel = new JPanel();
  	   panomapImagesPanel.setLayout(new BorderLayout());
  	   JButton buttonGetPanomapImages = new JButton("Get Panomap Images next to the selected position");
  	   buttonGetPanomapImages.setToolTipText("Get Panomap Images next to the selected position...");
  	   buttonGetPanomapImages.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.getPanomapImages();
  		 }
  	   });
  	    
  	    
  	    panomapImagesPanel.add(buttonGetPanomapImages,BorderLayout.CENTER);
  	    JButton buttonResetView = new JButton("Reset View");
  	    buttonResetView.setToolTipText("Reset View...");
  	    buttonResetView.addActionListener(new ActionListener()
  	    {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.resetView();
  		 }
  	    });
  	    panomapImagesPanel.add(buttonResetView, BorderLayout.EAST);
  	   panel2.add(panomapImagesPanel);

  	   JButton buttonGetBuildingMesh = new JButton("Get Building Meshes for the selected metacell");
  	   buttonGetBuildingMesh.setToolTipText("Get Building Meshes for the selected metacell...");
  	   buttonGetBuildingMesh.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.getBuildingMeshes();
  		 }
  	   });
  	   panel2.add(buttonGetBuildingMesh);  	    	   
  	   

  	   JButton buttonGetBuildingTerrain = new JButton("Get Terrain Meshes for the selected metacell");
  	   buttonGetBuildingTerrain.setToolTipText("Get Terrain Meshes for the selected metacell...");
  	   buttonGetBuildingTerrain.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.getTerrainMeshes();
  		 }
  	   });
  	   // The terrain button stays disabled, so getTerrainMeshes cannot be triggered from the
  	   // panel.
  	   buttonGetBuildingTerrain.setEnabled(false);   
  	   panel2.add(buttonGetBuildingTerrain);  
  	   buttonGetBuildingTerrain.setEnabled(false);   
  	   panel2.add(buttonGetBuildingTerrain);  	   
  	   
  	   JButton importCs3d = new JButton("Import CS3D File(s)");
  	   importCs3d.setToolTipText("Import CS3D File(s)...");
  	   importCs3d.addActionListener(new ActionListener()
  	   {
  		 public void actionPerformed(ActionEvent e)
  		 {
  			 model.importCs3dFile();
  		 }
  	   });
  	   
  	  final JCheckBox showImportedCs3d = new JCheckBox("Show");
	  showImportedCs3d.addActionListener(new ActionListener()
	  {
		 public void actionPerformed(ActionEvent e)
		 {
			 // Repaint so the map shows the change at once. The box starts unchecked whatever the
			 // model holds.
			 model.showImportedCs3dBol = showImportedCs3d.isSelected();
			 model.controller.getMainComponent().repaint();
		 }
	  });
	  
	  JPanel importCs3dPanel = new JPanel();
	  importCs3dPanel.setLayout(new BorderLayout());
	  importCs3dPanel.add(importCs3d,BorderLayout.CENTER);
	  importCs3dPanel.add(showImportedCs3d, BorderLayout.EAST);
	  panel2.add(importCs3dPanel);
  	   
 	  
  	   // The checkbox is created, stored in its field and added to the grid in a single
  	   // expression, with its starting state taken from the model.
  	   panel3.add(displayBuildingNextPanomap = new JCheckBox("<html><FONT COLOR=GREEN>Display Building Meshs At Next Panomap</FONT></html>", model.displayBuildingMeshsAtNextPanomap));
  	   displayBuildingNextPanomap.setToolTipText("Display the Building Meshes at next Panomap...");
  	   displayBuildingNextPanomap.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayBuildingMeshsAtNextPanomap = displayBuildingNextPanomap.isSelected();
  			 model.controller.getMainComponent().repaint();
		 }
	   });
  	   
  	   panel3.add(displayPanomapPoints = new JCheckBox("<html>Display Panomap <FONT COLOR=Black>Points</FONT></html>", model.displayPanomapPoints));
  	   displayPanomapPoints.setToolTipText("Display Panomap Points in the selected metacell.");
  	   displayPanomapPoints.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayPanomapPoints = displayPanomapPoints.isSelected();
  			 model.controller.getMainComponent().repaint();
		 }
	   });
  	   
  	  panel3.add(displayBuildingSelectedMetacell = new JCheckBox("<html><FONT COLOR=ORANGE>Display Building Meshs At Selected Metacell</FONT></html>", model.displayBuildingMeshsAtSelectedMetacell));
 	  displayBuildingSelectedMetacell.setToolTipText("Display Building Meshs At Selected Metacell...");
 	  displayBuildingSelectedMetacell.addActionListener(new ActionListener()
	  {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayBuildingMeshsAtSelectedMetacell = displayBuildingSelectedMetacell.isSelected();
 			 model.controller.getMainComponent().repaint();
		 }
	  });
 	  panel3.add(displayCameraOrientation = new JCheckBox("Display Camera orientation", model.displayCameraOrientation));
 	  displayCameraOrientation.setToolTipText("Display Camera orientation...");
 	 displayCameraOrientation.addActionListener(new ActionListener()
	  {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayCameraOrientation = displayCameraOrientation.isSelected();
  			 model.controller.getMainComponent().repaint();
		 }
	  });  	  
  	   
  	   panel3.add(displayAllBuilding = new JCheckBox("<html><FONT COLOR=PURPLE>Display All Building Meshs Inside 4 Metacells</FONT></html>", model.displayBuildingMeshsAtAllMetacells));
  	   displayAllBuilding.setToolTipText("Display the Building Meshes in the all panomaps in the metacells");
  	   displayAllBuilding.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayBuildingMeshsAtAllMetacells = displayAllBuilding.isSelected();
  			 model.controller.getMainComponent().repaint();
		 }
	   });
  	   
  	   panel3.add(displayTerrain = new JCheckBox("Display the Terrain Mesh", model.displayTerrainMesh));
  	   displayTerrain.addActionListener(new ActionListener()
	   {
		 public void actionPerformed(ActionEvent e)
		 {
			 model.displayTerrainMesh = displayTerrain.isSelected();
  			 model.controller.getMainComponent().repaint();
		 }
	   });
  	   // Disabled like the terrain button, so the user cannot change model.displayTerrainMesh from
  	   // here.
  	   displayTerrain.setEnabled(false);
  	   
    }
    
    /**
     * Does nothing unless model.displayAllMetacellGrids is true. It reads the map's marked
     * position, stores it when it is new, and then checks the size of the map view. It is called
     * from the goto-field listener and from the metacell-grid checkbox.
     */
    public void updateSelectedLocation()
    {
    	if (model.displayAllMetacellGrids)
    	{
    		double lat;
    		double lon;
    		boolean refresh = false;
    		
    		lat = controller.getMainComponent().getMapComponent().getMarkedPositionLat();
    		lon = controller.getMainComponent().getMapComponent().getMarkedPositionLon();
    		if (model.selectedLatLon != null)
    		{	
	    		// The values are compared exactly, so any change to the marked position, however
	    		// small, counts as a move.
	    		if (model.selectedLatLon[0] != lat || model.selectedLatLon[1] != lon)
	    		{
	    			// A new array is stored instead of changing the old one in place, so any
	    			// reference to the earlier selection keeps its earlier values.
	    			model.selectedLatLon = new double[]{lat, lon};
	    			refresh = true;
	    		}
    		}
    		else 
    		{
    			model.selectedLatLon = new double[]{lat, lon};
    			refresh = true;
    		}
    		
    		if (refresh)
    		{
  	    	    // The next panomap is cleared before selectGrid, so no panomap found for the
  	    	    // earlier position stays set for the new one.
  	    	    model.nextPanomapPo = null;
    			model.selectGrid();
    		}

    		// If the view is too near, display the metacells of the map view.
    		MapComponent mapComponent = controller.getMainComponent().getMapComponent();
    		WgsRectangle mapView = mapComponent.getCurrentMapRectangle();
    		// This check runs on every call, whether or not the position changed. For example, a
    		// view 0.05 wide and 0.08 tall gives max 0.08 < 0.1, so metacells are generated; a
    		// view 0.2 wide gives 0.2, so they are not.
    		if (Math.max(Math.abs(mapView.left - mapView.right), Math.abs(mapView.bottom - mapView.top)) < 0.1)
    		{
    			model.generateMapViewMetacells();
    		}
    	}
    }
    
	public void rotateView1(float rot) 
	{
	    
	}
	
	public void setQuadBlockURL(String url)
	{
		quadBlockURLTF.setText(url);
	}
}
