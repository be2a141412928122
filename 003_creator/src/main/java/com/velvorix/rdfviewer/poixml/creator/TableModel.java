/*
 * Swing table model and cell renderer for the POI list. Each row is kept twice: as display strings
 * in dataVector and as its InputPoi in inputPoiVector. The two vectors share indexes, so every add
 * or remove touches both. buildContent rebuilds both from Model.inputPoiMap, and addPoi flattens
 * one POI into 22 strings in column order. setValueAt writes an edited cell back into the POI
 * stored in the map under that POI's rowIdx, then stores the cell. The renderer shades the
 * administrative columns gray.
 */
package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.rdfviewer.poixml.creator.db.LinkAdmin;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class TableModel extends DefaultTableModel implements TableCellRenderer  {
// data structures
	private static final long serialVersionUID = -8764033754437251489L;

	/**
	 * Header labels. Their order must match the COL_ constants below and the order in which addPoi
	 * appends values, since all three index the same columns.
	 */
	public static String[] columnNames = {"Nr.", 
		"Link Id ",
		"Poi Entity Id ",
		"Poi Name",
		"Poi Name Language code",
		"Phone Country Code",
		"Phone Area Code",
		"Phone Number",
		"NT Category Id",
		"Chain Id",
		"Family Chain Id",
		"Display Lat",
		"Display Lon",
		"Street name",
		"House number",
		"Street side from ref Node",
		"Iso Country Code",
		"PlaceLevel2",
		"PlaceLevel3",
		"PlaceLevel4",
		"PlaceLevel5",
		"Postal Code"
		};

	/**
	 * Column indexes into columnNames and each row vector. isCellEditable, setValueAt and
	 * getColumnClass switch on them, and the renderer treats every index above COL_STREET_SIDE as
	 * an admin column.
	 */
	public static final int COL_NR = 0;
	public static final int COL_LINK_ID = 1;
	public static final int COL_POI_ENTITY_ID = 2;
	public static final int COL_POI_NAME = 3;
	public static final int COL_POI_LANGUAGE_CODE = 4;
	public static final int COL_PHONE_COUNTRY_CODE = 5;
	public static final int COL_PHONE_AREA_CODE = 6;
	public static final int COL_PHONE_NUMBER = 7;
	public static final int COL_POI_CATEGORY_ID = 8;
	public static final int COL_CHAIN_ID = 9;
	public static final int COL_FAMILY_CHAIN_ID = 10;
	public static final int COL_DISPLAY_LAT = 11;
	public static final int COL_DISPLAY_LON = 12;
	public static final int COL_STREET_NAME = 13;
	public static final int COL_STREET_HOUSENR = 14;
	public static final int COL_STREET_SIDE = 15;
	public static final int COL_ISO_COUNTRY_CODE = 16;
	public static final int COL_PLACELEVEL_2 = 17;
	public static final int COL_PLACELEVEL_3 = 18;
	public static final int COL_PLACELEVEL_4 = 19;
	public static final int COL_PLACELEVEL_5 = 20;
	public static final int COL_POSTAL_CODE = 21;

	/**
	 * Category choices in id-label form. setValueAt keeps only the text before the first hyphen,
	 * so choosing 3578-ATM stores the category id 3578.
	 */
	public static String[] categories = {
		"2084-Winery",
		"3578-ATM",
		"4013-Train Station",
		"4100-Commuter Rail Station",
		"4170-Bus Station",
		"4482-Ferry Terminal",
		"4493-Marina",
		"4580-Public Sports Airport",
		"4581-Airport",
		"5000-Business Facility",
		"5400-Grocery Store",
		"5511-Auto Dealerships",
		"5512-Auto Dealership-Used Cars",
		"5540-Petrol/Gasoline Station",
		"5571-Motorcycle Dealership",
		"5800-Restaurant",
		"5813-Nightlife",
		"5999-Historical Monument",
		"6000-Bank",
		"6512-Shopping",
		"7011-Hotel",
		"7012-Ski Resort",
		"7013-Other Accommodation",
		"7014-Ski Lift",
		"7389-Tourist Information",
		"7510-Rental Car Agency",
		"7520-Parking Lot",
		"7521-Parking Garage/House",
		"7522-Park & Ride",
		"7538-Auto Service & Maintenance",
		"7832-Cinema",
		"7897-Rest Area",
		"7929-Performing Arts",
		"7933-Bowling Centre",
		"7940-Sports Complex",
		"7947-Park/Recreation Area",
		"7985-Casino",
		"7990-Convention/Exhibition Centre",
		"7992-Golf Course",
		"7994-Civic/Community Centre",
		"7996-Amusement Park",
		"7997-Sports Centre",
		"7998-Ice Skating Rink",
		"7999-Tourist Attraction",
		"8060-Hospital",
		"8200-Higher Education",
		"8211-School",
		"8231-Library",
		"8410-Museum",
		"8699-Automobile Club",
		"9121-City Hall",
		"9211-Court House",
		"9221-Police Station",
		"9500-Business Service",
		"9501-Other Communication",
		"9502-Telephone Service",
		"9503-Cleaning & Laundry",
		"9504-Hair & Beauty",
		"9505-Health Care Service",
		"9506-Mover",
		"9507-Photography",
		"9508-Video & Game Rental",
		"9509-Storage",
		"9510-Tailor & Alteration",
		"9511-Tax Service",
		"9512-Repair Service",
		"9513-Retirement/Nursing Home",
		"9514-Social Service",
		"9515-Utilities",
		"9516-Waste & Sanitary",
		"9517-Campground",
		"9518-Auto Parts",
		"9519-Car Wash/Detailing",
		"9520-Local Transit",
		"9521-Travel Agent & Ticketing",
		"9522-Truck Stop/Plaza",
		"9523-Church",
		"9524-Synagogue",
		"9525-Government Office",
		"9527-Fire Department",
		"9528-Road Assistance",
		"9529-Funeral Director",
		"9530-Post Office",
		"9531-Banquet Hall",
		"9532-Bar or Pub",
		"9533-Cocktail Lounge",
		"9534-Night Club",
		"9535-Convenience Store",
		"9536-Specialty Food Store",
		"9537-Clothing Store",
		"9538-Men's Apparel",
		"9539-Shoe Store",
		"9540-Specialty Clothing Store",
		"9541-Women's Apparel",
		"9542-Check Cashing Service",
		"9543-Currency Exchange",
		"9544-Money Transferring Service",
		"9545-Department Store",
		"9546-Discount Store",
		"9547-Other General Merchandise",
		"9548-Variety Store",
		"9549-Garden Center",
		"9550-Glass & Window",
		"9551-Hardware Store",
		"9552-Home Center",
		"9553-Lumber",
		"9554-Other House & Garden",
		"9555-Paint",
		"9556-Entertainment Electronics",
		"9557-Floor & Carpet",
		"9558-Furniture Store",
		"9559-Major Appliance",
		"9560-Home Specialty Store",
		"9561-Computer & Software",
		"9562-Flowers & Jewelry",
		"9563-Gift, Antique, & Art",
		"9564-Optical",
		"9565-Pharmacy",
		"9566-Record, CD, & Video",
		"9567-Specialty Store",
		"9568-Sporting Goods Store",
		"9569-Wine & Liquor",
		"9570-Boating",
		"9571-Theater",
		"9572-Race Track",
		"9573-Golf Practice Range",
		"9574-Health Club",
		"9575-Bowling Alley",
		"9576-Sports Activities",
		"9577-Recreation Center",
		"9578-Attorney",
		"9579-Dentist",
		"9580-Physician",
		"9581-Realtor",
		"9582-RV Park",
		"9583-Medical Service",
		"9584-Police Service",
		"9585-Veterinarian Service",
		"9586-Sporting & Instructional Camp",
		"9587-Agricultural Product Market",
		"9589-Public Restroom",
		"9590-Residential Area/Building",
		"9591-Cemetery",
		"9592-Highway Exit",
		"9593-Transportation Service",
		"9594-Lottery Booth",
		"9595-Repair Services",
		"9596-Training Centre/Institute",
		"9710-Weigh Station",
		"9714-Cargo Centre",
		"9715-Military Base",
		"9717-Tollbooth",
		"9718-Animal Park",
		"9719-Truck Dealership",
		"9720-Truck Parking",
		"9722-Delivery Entrance",
		"9723-Dock",
		"9724-Loading Zone",
		"9730-Named Intersection",
		"9986-Home Improvement & Hardware Store",
		"9987-Consumer Electronics Store",
		"9988-Office Supply & Services Store",
		"9991-Industrial Zone",
		"9992-Place of Worship",
		"9993-Embassy",
		"9994-County Council",
		"9995-Bookstore",
		"9996-Coffee Shop",
		"9999-Border Crossing"		
		};
		
	Object[][] cells;
	/**
	 * POIs in row order, parallel to dataVector; created by buildContent, or lazily by addPoi.
	 */
	Vector<InputPoi> inputPoiVector;
	
	/**
	 * Owner of inputPoiMap, which setValueAt and removeRow read and change directly.
	 */
	Model model;
	
	public TableModel(Model model) {
		// super with columnNames, because otherwise the table header will be empty
		super((Object[][])null, columnNames);
		this.model = model;
		// The superclass's data vector is replaced by an empty one so rows can be appended before
		// any buildContent call.
		dataVector = new Vector<Vector>();
	}

	// buildContent
	public void buildContent(HashMap<Integer, InputPoi> inputPoiMap){
		// Both vectors are replaced rather than cleared, which drops all earlier rows. Rows follow
		// the key set's iteration order, which HashMap does not promise to be key order. Each
		// added row fires its own structure change.
		dataVector = new Vector<Vector>();
		inputPoiVector = new Vector<InputPoi>();
		Set<Integer> rowIdxs = inputPoiMap.keySet();
		for (Integer rowIdx : rowIdxs) {
			InputPoi inputPoi = inputPoiMap.get(rowIdx);
			addPoi(inputPoi);
		}
	}
	
	public void addPoi(InputPoi inputPoi) {
		if (inputPoiVector==null) {
			inputPoiVector = new Vector<InputPoi>();
		}
		// Appended first so the POI sits at the same index as the row vector added at the end.
		inputPoiVector.add(inputPoi);
		Vector<String> data = new Vector<String>();
		// Every cell holds a string; the row index and the coordinates are turned into text by
		// concatenation.
		data.add(""+inputPoi.getRowIdx());
		data.add(inputPoi.getLinkId());
		data.add(inputPoi.getPoiEntityId());
		data.add(inputPoi.getPoiName());
		data.add(inputPoi.getPoiNameLanguage());
		data.add(inputPoi.getPhoneCountryCode());
		data.add(inputPoi.getPhoneAreaCode());
		data.add(inputPoi.getPhoneNr());

		// Only the default category is shown with its full label; other ids are shown bare. A null
		// category id throws here.
		if (inputPoi.getPoiCategoryId().equals(InputPoi.DEFAULT_CATEGORY_ID)) {
			data.add(InputPoi.DEFAULT_CATEGORY_ID_LABEL);
		} else {
			data.add(inputPoi.getPoiCategoryId());
		}
		
		data.add(inputPoi.getChainId());
		data.add(inputPoi.getFamilyChainId());
		data.add(""+inputPoi.getGeoPositionLatitude());
		data.add(""+inputPoi.getGeoPositionLongitude());
		data.add(inputPoi.getStreetName());
		data.add(inputPoi.getHouseNr());
		data.add(inputPoi.getSideOfStreet());

		LinkAdmin linkAdmin = null;

		// Sides are matched by value against the InputPoi constants. A side that is neither leaves
		// linkAdmin null, and the calls below then throw NullPointerException.
		String side = inputPoi.getSideOfStreet();
		if (InputPoi.SIDE_OF_STREET_RIGHT.equals(side)) {
			linkAdmin = inputPoi.getRightAdmin();
		} else if (InputPoi.SIDE_OF_STREET_LEFT.equals(side)) {
			linkAdmin = inputPoi.getLeftAdmin();
		}

		// The last six cells come from the administrative data of the POI's street side, in the
		// order of the gray columns.
		data.add(linkAdmin.getIsoCountryCode());
		data.add(linkAdmin.getOrder1Name());
		data.add(linkAdmin.getOrder2Name());
		data.add(linkAdmin.getOrder8Name());
		data.add(linkAdmin.getBuiltupName());
		data.add(linkAdmin.getPostalCode());
		dataVector.add(data);
		
		// Signals a structure change once per added POI, which makes a JTable with auto-created
		// columns rebuild its columns.
		fireTableStructureChanged();
	}	

    @Override
    public boolean isCellEditable(int row, int column){
    	// Only these ten columns can be edited in the table. Link id, row number, coordinates,
    	// street name, street side and the admin columns are read-only, though setValueAt still
    	// handles several of them for direct calls.
    	switch (column) {
		case COL_POI_ENTITY_ID:
		case COL_POI_NAME:
		case COL_POI_LANGUAGE_CODE:
		case COL_PHONE_COUNTRY_CODE:
		case COL_PHONE_AREA_CODE:
		case COL_PHONE_NUMBER:
		case COL_POI_CATEGORY_ID:
		case COL_CHAIN_ID:
		case COL_FAMILY_CHAIN_ID:
		case COL_STREET_HOUSENR:
			return true;

		default:
			return false;
		}
    }	
    
	@Override
	public void removeRow(int row) {
		// Removes the view row, its POI from inputPoiVector, and the POI's map entry by its key.
		// Unlike Model.removePoi, the remaining keys are not renumbered.
		dataVector.remove(row);
		InputPoi inputPoi = inputPoiVector.remove(row);

		model.inputPoiMap.remove(inputPoi.getKey());
		fireTableRowsDeleted(row, row);
	}
	
    @Override
    public Class getColumnClass(int column){
    	// JTable picks its default renderers and editors by this class; the category column
    	// reports JComboBox and every other column String.
    	if (column==COL_POI_CATEGORY_ID) {
    		return JComboBox.class;
    	} else {
    		return String.class;
    	}
    }
    
    @Override
    public Object getValueAt(int row, int column) {
    	return super.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object aValue, int row, int columnIdx) {
    	// A null value is ignored, leaving both the POI and the cell unchanged.
    	if (aValue!=null) {
    		InputPoi inputPoi = inputPoiVector.get(row);
    		// The POI is looked up again in model.inputPoiMap under its rowIdx, so the edit lands
    		// on the map's entry for that index. This relies on keys and rowIdx staying in step,
    		// as Model.removePoi keeps them.
    		inputPoi = model.inputPoiMap.get(inputPoi.getRowIdx());
    		switch (columnIdx) {
			case COL_LINK_ID:
				inputPoi.setLinkId((String)aValue);
				break;
			case COL_POI_ENTITY_ID:
				inputPoi.setPoiEntityId((String)aValue);
				break;
			case COL_POI_NAME:
				inputPoi.setPoiName(""+aValue);
				break;
			case COL_POI_LANGUAGE_CODE:
				inputPoi.setPoiNameLanguage((String)aValue);
				break;
			case COL_PHONE_COUNTRY_CODE:
				inputPoi.setPhoneCountryCode((String)aValue);
				break;
			case COL_PHONE_AREA_CODE:
				inputPoi.setPhoneAreaCode((String)aValue);
				break;
			case COL_PHONE_NUMBER:
				inputPoi.setPhoneNr((String)aValue);
				break;
			case COL_POI_CATEGORY_ID:
				// For a label without a hyphen, indexOf returns -1 and substring throws.
				String label = (String)aValue;
				inputPoi.setPoiCategoryId(label.substring(0, label.indexOf("-")));
				break;
			case COL_CHAIN_ID:
				inputPoi.setChainId((String)aValue);
				break;
			case COL_FAMILY_CHAIN_ID:
				inputPoi.setFamilyChainId((String)aValue);
				break;
			case COL_DISPLAY_LAT:
				// Coordinates are parsed from the value's text; non-numeric input throws
				// NumberFormatException before the cell is updated.
				inputPoi.setGeoPositionLatitude(Double.valueOf(""+aValue));
				break;
			case COL_DISPLAY_LON:
				inputPoi.setGeoPositionLongitude(Double.valueOf(""+aValue));
				break;
			case COL_STREET_NAME:
				inputPoi.setStreetName((String)aValue);
				break;
			case COL_STREET_HOUSENR:
				inputPoi.setHouseNr((String)aValue);
				break;
			case COL_STREET_SIDE:
				inputPoi.setSideOfStreet((String)aValue);
				break;
			default:
				break;
			}
    		
			// The cell stores the value as given, so a chosen category shows its full label, such
			// as 3578-ATM, while the POI holds 3578.
			super.setValueAt(aValue, row, columnIdx);
    	}
	}
    
    /**
     * One renderer instance is shared by every cell and reconfigured on each call.
     */
    DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
    
@Override
public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		// Cleared first, so only the admin columns keep the gray set below.
		tableRenderer.setBackground(null);
		tableRenderer= (DefaultTableCellRenderer)tableRenderer.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
		// Set after the superclass call, so columns 16 to 21, ISO country code through postal
		// code, stay gray even when the row is selected.
		if (column>COL_STREET_SIDE){
			tableRenderer.setBackground(Color.LIGHT_GRAY);
		}
		return tableRenderer;
	}
    
	
}
