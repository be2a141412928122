/*
 * Turns a chosen map position into a new template POI attached to a road link. init1 stores the
 * plugin name and session state. init2 builds the Model, MapRenderer and DisplayPanel and adds an
 * "Add Poi..." right-click item that calls model.addPoi. selectLink matches a screen point to
 * nearby road links and offers them in a popup. Choosing one runs selectLinkDone, which fills an
 * InputPoi from the link's shape and from map database queries, checks its distance and adds it to
 * the table and model. Prepared statements are created on first use and kept in fields, and phone
 * country codes are cached per country code.
 */
package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.DistanceUtils;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;
import com.velvorix.rdfviewer.poixml.creator.db.LinkAdmin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;

/**
 * Plugin callbacks must come as init1 first and then init2, because init2 passes the session state
 * stored by init1 into the Model; shutdown saves that state through the model.
 */
public class Controller implements Plugin {
	/**
	 * Search radius in degrees passed to findNearestVisibleLinks; 0.0001 degree of latitude is
	 * about 11 meters.
	 */
	final private static double SIMILAR_DISTANCE_TOLERANCE_DEGREE = 0.0001;
	private RDFViewerComponent mainComponent;
	private Model model;
	protected DisplayPanel displayPanel;
	private String name;
	private Properties userSessionState;
	/**
	 * Location and validity queries, each prepared once on first use and reused for every later
	 * POI.
	 */
	private PreparedStatement ps, validityCheckPs;
	/**
	 * Prepared on the first calculateLength call with the SQL for the database type seen at that
	 * moment, and reused afterwards.
	 */
	PreparedStatement linkGeometryPs;
	/**
	 * Prepared on the first getRefNodeCoordinate call, like linkGeometryPs, and reused afterwards.
	 */
	PreparedStatement refNodePs;
	PreparedStatement countryCodePs;
	/**
	 * Filled only by retrievePhoneCountryCode, and only with non-null codes, and never cleared, so
	 * a country is queried again only until a code has been found for it.
	 */
	HashMap<String,String> phoneCountryCodeMap = new HashMap<>(); // maps country code to phone country code
	
	public void init1(String name, Element config, Properties userSessionState) throws Exception {
		this.name = name;
		this.userSessionState = userSessionState;
	}

	public void init2(RDFViewerComponent component) throws Exception {
		this.mainComponent = component;

		// The map is passed to the constructor and also assigned to model.map directly; selectLink
		// later searches links through model.map.
		model = new Model(this, userSessionState, this.mainComponent.getMap());
		model.map = this.mainComponent.getMap();
		new MapRenderer(this.mainComponent, model);

		displayPanel = new DisplayPanel(this, model);
		displayPanel.setName(this.name);
		// Registered under the plugin name, which pluginWindowShow in selectLinkDone uses to bring
		// the panel up.
		this.mainComponent.pluginWindowRegister(displayPanel, "Tools");

		// following code is for presenting a selection of available options, to be added in the right click menu
		// add poi
		JMenuItem addPoiXML = new JMenuItem("Add Poi...");
		addPoiXML.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				model.addPoi();
			}
		});
		// The separators before and after set the item apart from other entries in the shared
		// right-click menu.
		this.mainComponent.getRightClickPopupMenu().addSeparator();
		this.mainComponent.getRightClickPopupMenu().add(addPoiXML);
		this.mainComponent.getRightClickPopupMenu().addSeparator();

	}
	/**
	 * Repaints the map component; selectLinkDone calls it at the end so that the map reflects the
	 * new POI.
	 */
	public void redraw() {
		mainComponent.getMapComponent().repaint();
	}
	/**
	 * model is still null if init2 never ran or failed before creating it, and then nothing is
	 * saved.
	 */
	public void shutdown(){
		if( this.model != null ){
			this.model.saveSessionState();
		}
	}
	public RDFViewerComponent getMainComponent(){
		return this.mainComponent;
	}
	public void showMessageBox(String text, Throwable e) {
		mainComponent.showErrorMessageBox(text, e);
	}
	/**
	 * The link search uses the screen point converted to map coordinates, while the POI is later
	 * placed at the marked map position read below; both go on to the popup.
	 */
	public void selectLink(int screenX, int screenY) throws Exception {
		MDContext mdContext = mainComponent.getMapComponent().getCurrentMDContext();
		// lat/lon of the marked map position
		double wgsLat = mainComponent.getMapComponent().getMarkedPositionLat();
		double wgsLon = mainComponent.getMapComponent().getMarkedPositionLon();

		double[] lonLat = new double[2];
		mdContext.screenToMap(screenX, screenY, lonLat);
		WgsRectangle r = mdContext.getCurrentMapViewRect();
		// Candidates are limited to the current view rectangle r and the degree tolerance; the
		// popup casts each returned object to a road link.
		List<MapDisplayObject> objs = model.map.findNearestVisibleLinks(lonLat[0], lonLat[1], r.left, r.right, r.bottom, r.top, SIMILAR_DISTANCE_TOLERANCE_DEGREE, true, false, false, false);
		// An empty result shows an error and creates no POI.
		if (objs.size()==0){
			mainComponent.showErrorMessageBox("Couldn't match location onto a link",null);
		}
		else{
			openLinkSelectionPopup(mainComponent,objs, wgsLat, wgsLon);
		}
	}			

	/**
	 * Builds one menu item per candidate, labelled with the feature type description plus a space
	 * and the link name when a name exists. Choosing an item runs selectLinkDone, and any
	 * exception it throws is printed and shown in an error box.
	 */
	private void openLinkSelectionPopup(Component parentWindow, List<MapDisplayObject> objs, final double wgsLat, final double wgsLon){
		JPopupMenu linksPopup = new JPopupMenu();
		for(MapDisplayObject obj:objs){
			// Each candidate must be a road link, since it is cast here.
			final MapDisplayObjectRoadLink roadLink = (MapDisplayObjectRoadLink)obj;
			String name = roadLink.featureType.descr + (roadLink.name==null ?"" :(" "+roadLink.name));
			JMenuItem menuItem = new JMenuItem(name);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						selectLinkDone(roadLink, wgsLat, wgsLon);
					} catch (Exception ex) {
						ex.printStackTrace();
						showMessageBox("Error selecting link",ex);
					}
				}
			});
			linksPopup.add(menuItem);
		}
		// The popup appears at the centre of the parent component, not at the click point.
		linksPopup.show(parentWindow, parentWindow.getWidth()/2, parentWindow.getHeight()/2);
	}
	/**
	 * Builds one InputPoi for the chosen link and adds it to the table and to model.inputPoiMap,
	 * or returns early without adding it when the projected point is too far from the marked
	 * position. With a null link it only shows and refreshes the panel.
	 */
	private void selectLinkDone(MapDisplayObjectRoadLink obj, double wgsLat, double wgsLon) throws Exception {
		if (obj != null) {

			String name = obj.featureType.descr + (obj.name==null ?"" :(" "+obj.name));

			// The link is stored before any checks, so it stays selected even when the distance
			// check below rejects the POI.
			model.selectedLink = obj;  

			// table row index
			int poiIdx = this.model.inputPoiMap.size()+1;

			// reset the POI selection in the table model
			model.setSelectedPoiRowIdx( this.model.inputPoiMap.size() );

			// key of the input POI
			String key = obj.linkId + "-" + wgsLat + "-" + wgsLon;

			// new input POI
			InputPoi inputPoi = new InputPoi();
			// The key joins link id and marked position, e.g. link 123 at 48.1/11.5 gives
			// "123-48.1-11.5". poiIdx is one more than the current POI count, so with two POIs the
			// new one gets 3 while the selected row index is set to 2.
			inputPoi.setKey(key);
			inputPoi.setRowIdx(poiIdx);
			inputPoi.setGeoPositionLatitude(wgsLat);
			inputPoi.setGeoPositionLongitude(wgsLon);
			inputPoi.setLinkId(obj.linkId +"");
			inputPoi.setLatLonZ(obj.latLonZ);
			inputPoi.setPoiNameLanguage(model.defaultLanguage);

			// This must run before the address lookup, whose place levels follow the street side,
			// and before the distance check, which reads the projected shape point that this call
			// sets.
			inputPoi = getStreetSideFromRefNode(inputPoi, wgsLon, wgsLat);
			// lookup address from database
			inputPoi = retrieveLocation(inputPoi);
			// Runs after the location lookup, which may supply the country code that this call
			// reads.
			inputPoi = retrievePhoneCountryCode(inputPoi);
            System.out.println("sideOfStreet: " + inputPoi.getSideOfStreet());
            try {
                // Ferry and in-process flags only warn: the dialog shows the collected HTML list
                // and the POI is still added. A SQL failure here is printed, and the flags keep
                // whatever values they had.
                inputPoi = checkLinkValidity(inputPoi);
                if( inputPoi.isBoatFerryLink() || inputPoi.isRailFerryLink() || inputPoi.isProcessDataLink() )
                    JOptionPane.showMessageDialog(this.getMainComponent(), inputPoi.getValidityMessage());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

			// verify if correct distance from link 
			double distancePointLink = 0.0;
			// A failure in obj.distanceTo is printed and does not stop the POI from being built.
			try{
				distancePointLink = obj.distanceTo(wgsLon, wgsLat, false);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// The distance in meters from the marked position to the projected shape point decides
			// the check; the array holds lat at index 0 and lon at index 1.
			distancePointLink = DistanceUtils.getGeographicDistanceInMeterWGS(wgsLat, wgsLon,inputPoi.getProjectedShapePointLatLon()[0], inputPoi.getProjectedShapePointLatLon()[1]);
			if( distancePointLink > Model.MAX_DISTANCE_IN_METER ){
				JOptionPane.showMessageDialog(this.getMainComponent(), "The selected Point is too far from the nearest valid Link." +
                " Input [lat/lon]: ["+wgsLat+"/"+wgsLon+"]. Next LinkId: "+obj.linkId+" shapepoint [lat/lon]: ["+inputPoi.getProjectedShapePointLatLon()[0]+ "/" + inputPoi.getProjectedShapePointLatLon()[1] + "]");
                System.out.println("The selected Point is too far from the nearest valid Link." +
                " Input [lat/lon]: ["+wgsLat+"/"+wgsLon+"]. Next LinkId: "+obj.linkId+" shapepoint [lat/lon]: ["+inputPoi.getProjectedShapePointLatLon()[0]+ "/" + inputPoi.getProjectedShapePointLatLon()[1] + "]");
				// Returning here skips the table, the model map and the panel refresh, so a
				// rejected point leaves no POI behind.
				return;
			}

			// Both values come from database queries rather than from obj.latLonZ, and both calls
			// pass SQLException on to the caller.
			double length = this.calculateLength(obj.linkId);
			double[] refNodeCoordinate = this.getRefNodeCoordinate(obj.linkId);
			double length2 = DistanceUtils.getGeographicDistanceInMeterWGS(refNodeCoordinate[0],refNodeCoordinate[1], inputPoi.getProjectedShapePointLatLon()[0],inputPoi.getProjectedShapePointLatLon()[1]);

			// length2 is the straight-line distance from the reference node to the projected
			// point, and length is the summed geometry. The percentage is truncated to two
			// decimals: with length 200 m and length2 53.456 m, 0.26728*10000 = 2672.8, cast to
			// 2672, divided by 100 gives 26.72.
			inputPoi.setPercentFromRefNode((int)(length2/length*10000)/(double)100);

			// add to table
			displayPanel.getTableModel().addPoi(inputPoi);

			// add to model
			model.inputPoiMap.put(poiIdx, inputPoi);
			System.out.println("added a template POI to the link: ");
			System.out.println("\t Selected Link: "+obj.linkId);
            System.out.println("\t road-name: " + name);

		}
		// Runs whether or not a link was given, but not after the early return above.
		mainComponent.pluginWindowShow(this.name);
		displayPanel.initPoiList();
		redraw();
	}

    /**
     * Queries ferry and status flags for the POI's link, sets them on the POI and builds an HTML
     * warning that lists each flag equal to "Y". Each row overwrites all three flags while the
     * message keeps every item appended, so with several distinct rows the flags reflect the last
     * row. With no row the flags are left as they were and the list stays empty.
     */
    private InputPoi checkLinkValidity(InputPoi inputPoi) throws SQLException {
        if( this.validityCheckPs == null ){
            String sqlStr = "select distinct " +
 	    		            						"RNL.BOAT_FERRY, RNL.RAIL_FERRY, RNLS.IN_PROCESS_DATA " +
 	    		            						"from RDF_NAV_LINK RNL " +
 	    		            						"inner join RDF_NAV_LINK_STATUS RNLS on RNLS.status_id=rnl.status_id " +
            						"where rnl.link_id=?";

        this.validityCheckPs = this.getMainComponent().getMap().prepareForAnyDB(sqlStr);
        }
        // The POI keeps the link id as a string, so it is parsed back to an int for the query
        // parameter.
        this.validityCheckPs.setInt(1, Integer.valueOf( inputPoi.getLinkId() ));
        ResultSet rs = this.validityCheckPs.executeQuery();
        String validityMessage = "<html>Warning, the selected Link: "+inputPoi.getLinkId()+ " is: <ul>";
        while (rs.next()){
            String isBoatFerryLink = rs.getString(1);
            String isRailFerryLink = rs.getString(2);
            String isProcessDataLink = rs.getString(3);
            // Any value other than "Y" counts as false.
            if( isBoatFerryLink.equals("Y") ){
               inputPoi.setBoatFerryLink(true);
               validityMessage += " <li> a boat ferry link";
            }
            else inputPoi.setBoatFerryLink(false); 
            if(isRailFerryLink.equals("Y") ){

               inputPoi.setRailFerryLink(true);
               validityMessage += " <li> a rail ferry link";
            }
            else inputPoi.setRailFerryLink(false); 
            if( isProcessDataLink.equals("Y") ){
                inputPoi.setProcessDataLink(true);
                validityMessage += " <li> a 'in processed data' link ";
            }
            else inputPoi.setProcessDataLink(false); 
        }
        rs.close();
        validityMessage +="</ul></html>";
        inputPoi.setValidityMessage(validityMessage);
       
        return inputPoi;
    }
	/**
	 * Finds the shape segment nearest the point (dLon, dLat) and projects the point onto it. It
	 * then records on the POI the side of the street, the one-based index of the segment's start
	 * point and the projected lat/lon. latLonZ holds three values per shape point, the first two
	 * being lat and lon, so the loop steps by 3 and pairs each point with the next.
	 */
	public InputPoi getStreetSideFromRefNode( InputPoi inputPoi, double dLon, double dLat ){

		// Get the list of shape points
		double[] latLonZ = inputPoi.getLatLonZ();

		int shapeIdx = 0;
		// Initialize
		final double dGridSizeXReduction = Math.abs( Math.cos( dLat*Math.PI/180 ) );
		final double d2 = dGridSizeXReduction * dGridSizeXReduction;
		// Starts at the largest double so the first segment checked replaces it.
		double dMinDist2 = Double.MAX_VALUE;
		// If the link has fewer than two shape points the loop never runs, these stay 0 and the
		// projected point is 0/0.
		double plx=0, ply=0, s1x=0, s1y=0, s2x=0, s2y=0;
		double t;

		// Loop over the shape points of the current link
		
		for( int sh=0; sh<latLonZ.length-3; sh+=3 )
		{
			double dLat1 = latLonZ[sh];
			double dLon1 = latLonZ[sh+1];
			double dLat2 = latLonZ[sh+3];
			double dLon2 = latLonZ[sh+4];

			// Calculate the projection point on the line s1-s2.
			double s1_s2x = dLon2-dLon1;
			double s1_s2y = dLat2-dLat1;
			double s1_px = dLon-dLon1;
			double s1_py = dLat-dLat1;
			// t is the projection parameter along s1 to s2: 0 at s1 and 1 at s2. With d2 = 1, s1
			// at lon 0/lat 0, s2 at lon 1/lat 0 and the point at lon 0.3/lat 0.2, t = 0.3/1 = 0.3,
			// so the projection is lon 0.3/lat 0.
			t = (s1_s2x*s1_px*d2+s1_s2y*s1_py) / (s1_s2x*s1_s2x*d2+s1_s2y*s1_s2y);
			double ppx, ppy;
			// t is clamped to the segment ends. If both points coincide the denominator is 0 and t
			// is NaN; both comparisons then fail and the else branch uses s2, which is the same
			// point.
			if( t<0 ){
				ppx = dLon1;
				ppy = dLat1;
			}
			else if( t>=0 && t<=1 ){
				ppx = dLon1+t*s1_s2x;
				ppy = dLat1+t*s1_s2y;
			}
			else{
				ppx = dLon2;
				ppy = dLat2;
			}
			double dist2 = (dLon-ppx)*(dLon-ppx)*d2 + (dLat-ppy)*(dLat-ppy);
			// The strict comparison keeps the earlier segment on a tie, e.g. when the point is
			// nearest a vertex shared by two segments.
			if( dist2<dMinDist2 )
			{
				dMinDist2 = dist2;

				plx = ppx;
				ply = ppy;
				s1x = dLon1;
				s1y = dLat1;
				s2x = dLon2;
				s2y = dLat2;
				shapeIdx = sh;					
			}
		}

		// Calculate the side of the projection point

		// Calculate vector1, the direction of the nearest segment, which is not zero where the
		// projection falls on the segment's start
        double v1x = s2x-s1x;
        double v1y = s2y-s1y;
   
        // Calculate vector2
        double v2x = dLon-plx;
        // vector2 runs from the projected point to the input point; in the example above it is (0,
        // 0.2) against vector1 (1, 0), giving 1*0.2 - 0*0 = 0.2, so the point is on the left.
        // Longitude is left unscaled here because multiplying both x components by the same
        // positive factor keeps the sign of the product.
        double v2y = dLat-ply;
   
        // Calculate result
        double v1xv2 = v1x*v2y - v1y*v2x;

        // a positive cross product means left, otherwise right
        String side = (v1xv2>0) ? InputPoi.SIDE_OF_STREET_LEFT : InputPoi.SIDE_OF_STREET_RIGHT;
          
	        // A point lying exactly on the segment gives a product of 0 and is classed as right.
	        inputPoi.setSideOfStreet(side);
	        // sh is the array offset of the segment's first point, so offset 6 becomes shape point
	        // 3.
	        inputPoi.setProjectedShapePointIdx(shapeIdx/3+1);
	        // The projected point is stored as lat then lon, the reverse of the plx/ply order used
	        // above.
	        inputPoi.setProjectedShapePointLatLon(new double[]{ply, plx});

        // Return result
        return inputPoi;
	}
	/**
	 * Reads admin names, postal codes and road name for the POI's link, then calls
	 * applyPlaceLevels. Only the first row, in route_type order, is used, and the left and right
	 * admin data both come from that row.
	 */
	private InputPoi retrieveLocation(InputPoi inputPoi){
		
		// Each name column prefers the transliterated name when one exists, and the matching
		// language column then holds the transliteration type instead of the language code. Left
		// joins keep the link row when names, postal areas or road names are missing, leaving
		// those columns null.
		String sqlStr = "select   "+
		" rl.link_id,"+
		" rah_l.iso_country_code,"+ 
		" case  when rfnt_o1_l.name is null then rfn_o1_l.name else rfnt_o1_l.name end as order1_name_l,"+
		" case  when rfnt_o2_l.name is null then rfn_o2_l.name else rfnt_o2_l.name end as order2_name_l,"+
		" case  when rfnt_o8_l.name is null then rfn_o8_l.name else rfnt_o8_l.name end as order8_name_l,"+
		" case  when rfnt_bua_l.name is null then rfn_bua_l.name else rfnt_bua_l.name end as builtup_name_l,"+
		" case   when rfnt_o1_l.name is null then rfn_o1_l.language_code else rfnt_o1_l.transliteration_type end as order1_lang_l, "+       
		" case   when rfnt_o2_l.name is null then rfn_o2_l.language_code else rfnt_o2_l.transliteration_type end as order2_lang_l, "+       
		" case   when rfnt_o8_l.name is null then rfn_o8_l.language_code else rfnt_o8_l.transliteration_type end as order8_lang_l, "+       
		" case   when rfnt_bua_l.name is null then rfn_bua_l.language_code else rfnt_bua_l.transliteration_type end as builtup_lang_l, "+       
		" rpa_l.postal_code as postal_code_l,"+

		" rah_r.iso_country_code,"+
		" case  when rfnt_o1_r.name is null then rfn_o1_r.name else rfnt_o1_r.name end as order1_name_r,"+
		" case  when rfnt_o2_r.name is null then rfn_o2_r.name else rfnt_o2_r.name end as order2_name_r,"+
		" case  when rfnt_o8_r.name is null then rfn_o8_r.name else rfnt_o8_r.name end as order8_name_r,"+
		" case  when rfnt_bua_r.name is null then rfn_bua_r.name else rfnt_bua_r.name end as builtup_name_r,"+
		" case   when rfnt_o1_r.name is null then rfn_o1_r.language_code else rfnt_o1_r.transliteration_type end as order1_rang_r, "+        
		" case   when rfnt_o2_r.name is null then rfn_o2_r.language_code else rfnt_o2_r.transliteration_type end as order2_rang_r, "+        
		" case   when rfnt_o8_r.name is null then rfn_o8_r.language_code else rfnt_o8_r.transliteration_type end as order8_rang_r, "+        
		" case   when rfnt_bua_r.name is null then rfn_bua_r.language_code else rfnt_bua_r.transliteration_type end as builtup_rang_r, "+       
		" rpa_r.postal_code as postal_code_r,"+

		" rrn.street_name,"+
		" rrn.language_code,"+
		" rrn.base_name,"+
		" rrn.street_type,"+
		" rrn.attached_to_base,"+
		" rrn.precedes_base "+
		" from rdf_link rl"+
		" inner join rdf_admin_hierarchy rah_l on rah_l.admin_place_id=rl.left_admin_place_id"+
		" inner join rdf_admin_hierarchy rah_r on rah_r.admin_place_id=rl.right_admin_place_id"+

		" left join rdf_feature_names rfns_o1_l on rfns_o1_l.feature_id=rah_l.order1_id"+
		"                           and rfns_o1_l.name_type='B' and rfns_o1_l.is_exonym='N'"+
		" and rfns_o1_l.owner='A'"+
		" left join rdf_feature_names rfns_o2_l on rfns_o2_l.feature_id=rah_l.order2_id"+
		"                           and rfns_o2_l.name_type='B' and rfns_o2_l.is_exonym='N'"+
		" and rfns_o2_l.owner='A'"+
		" left join rdf_feature_names rfns_o8_l on rfns_o8_l.feature_id=rah_l.order8_id"+
		"                           and rfns_o8_l.name_type='B' and rfns_o8_l.is_exonym='N'"+
		" and rfns_o8_l.owner='A'"+
		" left join rdf_feature_names rfns_bua_l on rfns_bua_l.feature_id=rah_l.builtup_id"+
		"                           and rfns_bua_l.name_type='B' and rfns_bua_l.is_exonym='N'"+
		" and rfns_bua_l.owner='A'"+
		" left join rdf_feature_name rfn_o1_l on rfn_o1_l.name_id=rfns_o1_l.name_id"+
		" left join rdf_feature_name rfn_o2_l on rfn_o2_l.name_id=rfns_o2_l.name_id"+
		" left join rdf_feature_name rfn_o8_l on rfn_o8_l.name_id=rfns_o8_l.name_id   "+
		" left join rdf_feature_name rfn_bua_l on rfn_bua_l.name_id=rfns_bua_l.name_id   "+
		" left join rdf_feature_name_trans rfnt_o1_l on rfnt_o1_l.name_id=rfns_o1_l.name_id"+
		" left join rdf_feature_name_trans rfnt_o2_l on rfnt_o2_l.name_id=rfns_o2_l.name_id"+
		" left join rdf_feature_name_trans rfnt_o8_l on rfnt_o8_l.name_id=rfns_o8_l.name_id"+
		" left join rdf_feature_name_trans rfnt_bua_l on rfnt_bua_l.name_id=rfns_bua_l.name_id"+

		" left join rdf_feature_names rfns_o1_r on rfns_o1_r.feature_id=rah_r.order1_id"+
		"                           and rfns_o1_r.name_type='B' and rfns_o1_r.is_exonym='N'"+
		" and rfns_o1_r.owner='A'"+
		" left join rdf_feature_names rfns_o2_r on rfns_o2_r.feature_id=rah_r.order2_id"+
		"                           and rfns_o2_r.name_type='B' and rfns_o2_r.is_exonym='N'"+
		" and rfns_o2_r.owner='A'"+
		" left join rdf_feature_names rfns_o8_r on rfns_o8_r.feature_id=rah_r.order8_id"+
		"                           and rfns_o8_r.name_type='B' and rfns_o8_r.is_exonym='N'"+
		" and rfns_o8_r.owner='A'"+
		" left join rdf_feature_names rfns_bua_r on rfns_bua_r.feature_id=rah_r.builtup_id"+
		"                           and rfns_bua_r.name_type='B' and rfns_bua_r.is_exonym='N'"+
		" and rfns_bua_r.owner='A'"+
		" left join rdf_feature_name rfn_o1_r on rfn_o1_r.name_id=rfns_o1_r.name_id"+
		" left join rdf_feature_name rfn_o2_r on rfn_o2_r.name_id=rfns_o2_r.name_id"+
		" left join rdf_feature_name rfn_o8_r on rfn_o8_r.name_id=rfns_o8_r.name_id   "+
		" left join rdf_feature_name rfn_bua_r on rfn_bua_r.name_id=rfns_bua_r.name_id   "+
		" left join rdf_feature_name_trans rfnt_o1_r on rfnt_o1_r.name_id=rfns_o1_r.name_id"+
		" left join rdf_feature_name_trans rfnt_o2_r on rfnt_o2_r.name_id=rfns_o2_r.name_id"+
		" left join rdf_feature_name_trans rfnt_o8_r on rfnt_o8_r.name_id=rfns_o8_r.name_id"+
		" left join rdf_feature_name_trans rfnt_bua_r on rfnt_bua_r.name_id=rfns_bua_r.name_id"+

		" left join rdf_postal_area rpa_l on rpa_l.postal_area_id=rl.left_postal_area_id"+
		" left join rdf_postal_area rpa_r on rpa_r.postal_area_id=rl.right_postal_area_id"+

		" left join rdf_road_link rrl on rrl.link_id=rl.link_id"+
		" left join rdf_road_name rrn on rrn.road_name_id=rrl.road_name_id"+

		" where rl.link_id=?"+
		" order by route_type";

		try {
			if( ps == null ){
				ps = getMainComponent().getMap().prepareForAnyDB(sqlStr);
			}
			
      // set parameters
			ps.setInt(1, Integer.valueOf( inputPoi.getLinkId() ));

			ResultSet rs = ps.executeQuery();

			// With no row, the POI's admins and street fields are left untouched.
			if (rs.next()) {
				LinkAdmin leftAdmin = new LinkAdmin(); 
				LinkAdmin rightAdmin = new LinkAdmin();
				leftAdmin.setLinkId(rs.getInt(1));
				leftAdmin.setIsoCountryCode(rs.getString(2));
				leftAdmin.setOrder1Name(rs.getString(3));
				leftAdmin.setOrder2Name(rs.getString(4));
				leftAdmin.setOrder8Name(rs.getString(5));
				leftAdmin.setBuiltupName(rs.getString(6));
				leftAdmin.setOrder1NameLangCode(rs.getString(7));
				leftAdmin.setOrder2NameLangCode(rs.getString(8));
				leftAdmin.setOrder8NameLangCode(rs.getString(9));
				leftAdmin.setBuiltupNameLangCode(rs.getString(10));
				leftAdmin.setPostalCode(rs.getString(11));

				rightAdmin.setLinkId(rs.getInt(1));
				rightAdmin.setIsoCountryCode(rs.getString(12));
				rightAdmin.setOrder1Name(rs.getString(13));
				rightAdmin.setOrder2Name(rs.getString(14));
				rightAdmin.setOrder8Name(rs.getString(15));
				rightAdmin.setBuiltupName(rs.getString(16));
				rightAdmin.setOrder1NameLangCode(rs.getString(17));
				rightAdmin.setOrder2NameLangCode(rs.getString(18));
				rightAdmin.setOrder8NameLangCode(rs.getString(19));
				rightAdmin.setBuiltupNameLangCode(rs.getString(20));
				rightAdmin.setPostalCode(rs.getString(21));

				inputPoi.setStreetName(rs.getString(22));
				inputPoi.setStreetNameLanguageCode(rs.getString(23));
				inputPoi.setBaseName(rs.getString(24));
				inputPoi.setStreetType(rs.getString(25));
				// The street type language reuses column 23, the street name's language code.
				inputPoi.setStreetTypeLanguageCode(rs.getString(23));
				String attached = rs.getString(26);
				// Only "Y" maps to TRUE; null or any other value gives FALSE.
				inputPoi.setStreetTypeAttached("Y".equals(attached) ?Boolean.TRUE :Boolean.FALSE);
				String precedesBase = rs.getString(27);
				inputPoi.setStreetTypeBefore("Y".equals(precedesBase) ?Boolean.TRUE :Boolean.FALSE);
				

				inputPoi.setLeftAdmin(leftAdmin);
				inputPoi.setRightAdmin(rightAdmin);
			}
			rs.close();
		} catch ( SQLException ex) {
			ex.printStackTrace();
		}

		// Runs even when the query failed or returned no row.
		inputPoi.applyPlaceLevels();
		return inputPoi;
		
	}
	/**
	 * Looks up the phone country code for the POI's country, first in phoneCountryCodeMap and
	 * otherwise through the link's left admin place. With several rows the last non-null code
	 * wins. A lookup that finds no code caches nothing, so it is tried again for the next POI of
	 * that country. A null country code skips both steps.
	 */
	private InputPoi retrievePhoneCountryCode(InputPoi inputPoi){
		String sql;
		// check first the map if we have the country
		String countryCode = inputPoi.getCountryCode();
		if( countryCode != null ){
			String phoneCountryCode = this.phoneCountryCodeMap.get(countryCode);
			if( phoneCountryCode != null ){
				inputPoi.setPhoneCountryCode(phoneCountryCode);
			}
			else{
				try {

					if ( countryCodePs == null ){
						sql = "    select rc.phone_country_code"+
						"    from rdf_country rc"+
						"    inner join rdf_admin_hierarchy rah on rah.country_id=rc.country_id"+
						"    inner join rdf_link rl on rl.left_admin_place_id=rah.admin_place_id"+
						"    where rl.link_id=?";
						countryCodePs = getMainComponent().getMap().prepareForAnyDB(sql);
					}
					countryCodePs.setInt(1, Integer.valueOf(inputPoi.getLinkId()) );
					ResultSet rs = countryCodePs.executeQuery();
					while (rs.next()) {
						String rowCode = rs.getString(1);
						if( rowCode != null){
							inputPoi.setPhoneCountryCode(rowCode);
							this.phoneCountryCodeMap.put(countryCode, rowCode);
						}
					}
					rs.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		return inputPoi;
	}
	/**
	 * Sums segment lengths in meters over the link's geometry rows and returns 0 when fewer than
	 * two rows come back. For RDF the rows are shape points in seq_num order; otherwise they are
	 * the link's two junctions, which gives the straight-line distance between its end nodes.
	 */
	private double calculateLength( int linkId ) throws SQLException{
		double length = 0.0;
		String sql = null;
		if (mainComponent.getMap().getDbIsRdf()) {
			sql = "select lat, lon from rdf_link_geometry where link_id=? order by seq_num";
		} else {
			sql = "SELECT j.y AS lat, j.x AS lon " +
			" FROM LDM_LINK l, LDM_JUNCTION j" +
			" WHERE l.LINK_ID = ? AND (l.from_node_id = j.node_id OR l.to_node_id = j.node_id)";
		}
		// The SQL chosen above is used only when the statement is first prepared; later calls
		// reuse that statement.
		if ( this.linkGeometryPs == null ) {
			linkGeometryPs = mainComponent.getMap().prepareForAnyDB(sql);
		}

			linkGeometryPs.setInt(1, linkId);
			ResultSet rs = linkGeometryPs.executeQuery();

			// Integer.MAX_VALUE marks that no previous point has been read yet, so the first row
			// adds no distance.
			int ntuLat = Integer.MAX_VALUE;
			int ntuLon = 0;
			while (rs.next()) {
				int ntuLatPrev = ntuLat;
				int ntuLonPrev = ntuLon;
				ntuLat = rs.getInt(1);
				ntuLon = rs.getInt(2);

				if (ntuLatPrev != Integer.MAX_VALUE) {
					// Stored coordinates are divided by 100000 to get degrees, e.g. 4812345
					// becomes 48.12345.
					length += DistanceUtils.getGeographicDistanceInMeterWGS(ntuLatPrev/100000.0, ntuLonPrev/100000.0, ntuLat/100000.0, ntuLon/100000.0);
				}
			}
			rs.close();
		return length;
	}
	/**
	 * Returns the reference node's lat/lon in degrees: shape point seq_num 0 for RDF, the from
	 * junction otherwise. If no row matches, both values stay 0; with several rows the last one is
	 * kept.
	 */
	private double[] getRefNodeCoordinate(int linkId) throws SQLException{
		double[] refNodeLatLon = new double[2];
		try{
			
			String sql = null;
			if (mainComponent.getMap().getDbIsRdf()) {
				sql = "select lat, lon from rdf_link_geometry where link_id=? and seq_num=0";	
			} else {
				// The reference node is the link's from node.
				sql = "SELECT j.y AS lat, j.x AS lon " +
				" FROM LDM_LINK l, LDM_JUNCTION j" +
				" WHERE l.LINK_ID = ? AND l.from_node_id = j.node_id";
			}
			// Prepared once with the SQL of the first call and reused afterwards, like
			// linkGeometryPs.
			if ( this.refNodePs == null ){
				refNodePs = mainComponent.getMap().prepareForAnyDB(sql);
			}
			refNodePs.setInt(1, linkId);
			ResultSet rs = refNodePs.executeQuery();

			while (rs.next()){
				refNodeLatLon[0] = rs.getDouble(1)/100000;
				refNodeLatLon[1] = rs.getDouble(2)/100000;
			}
			rs.close();

		}
		catch( SQLException ex ){
			ex.printStackTrace();
			// Without the reference node the percentage would be wrong, so the POI is not added.
			throw ex;
		}
		return refNodeLatLon;
	}
}
