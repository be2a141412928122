package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.rdfviewer.poixml.creator.db.LinkAdmin;

/**
 * Object holding data for a single POI in the POI-XML 
 */
public class InputPoi
{
    /** Uses as default language code in the POI-XML */
    public static String DEFAULT_LANGUAGE_CODE = "ENG";
    /** Indicates a POI is located to the RIGHT of a link.*/
    public static String SIDE_OF_STREET_RIGHT = "R";
    /** Indicates a POI is located to the LEFT of a link.*/
    public static String SIDE_OF_STREET_LEFT = "L";
    /** Indicates a POI is located at the exact input position */
    public static String MATCH_LEVEL_GEO_POINT = "GeoPoint";
    /** Uses as default action in the POI-XML */
    public static String DEFAULT_ACTIONS_ADD = "Add";
    /** Uses as default supplier ID in the POI-XML */
    public static String DEFAULT_SUPPLIER_ID = "3";
    /** Uses as default category ID type in the POI-XML */
    public static String DEFAULT_CATEGORY_ID_TYPE = "NT";
    /** Uses as default category ID in the POI-XML */
    public static String DEFAULT_CATEGORY_ID = "5511";
    /**
     * Pairs the default category id with its display label. Keep the leading "5511" in step with
     * DEFAULT_CATEGORY_ID if either one changes.
     */
    public static String DEFAULT_CATEGORY_ID_LABEL = "5511-Auto Dealerships";
    private int rowIdx;
    private String key;
    private String poiEntityId;
    private String linkId;
    private String poiName;
    /** lat lon z for Point Geometry and list of lat lon z for Polyline Geometry */
    private double[] latLonZ;
    /**
     * Starts at 0 until a projection sets it.
     */
    private int projectedShapePointIdx = 0;
    /**
     * Stays null until a projected point is set.
     */
    private double[] projectedShapePointLatLon;
    /**
     * This default and the next ones are read from the public static fields when the object is
     * created. Reassigning those statics later affects only POIs created afterwards.
     */
    private String action = DEFAULT_ACTIONS_ADD;
    private String supplierId = DEFAULT_SUPPLIER_ID;
    private String poiNameLanguage;
    private String poiCategoryId = DEFAULT_CATEGORY_ID;
    private String poiCategoryIdType = DEFAULT_CATEGORY_ID_TYPE;
    /**
     * Read from Model.productType once, at construction. Later changes to Model.productType do not
     * reach POIs that already exist.
     */
    private String productType = Model.productType;
    private String baseName;
    private String streetName;
    private String streetNameLanguageCode;
    private String houseNr;
    private String streetType;
    /**
     * Both street type flags default to false: the street type is a separate word placed after the
     * name.
     */
    private boolean streetTypeAttached;
    private boolean streetTypeBefore;
    private String streetTypeLanguageCode;
    /**
     * Right side unless set otherwise. Both applyPlaceLevels and the map icons branch on this
     * value.
     */
    private String sideOfStreet = SIDE_OF_STREET_RIGHT;
    private double percentFromRefNode;
    private String placeLevel2;
    private String placeLevel3;
    private String placeLevel4;
    private String placeLevel5;
    private String placeLevel2LanguageCode;
    private String placeLevel3LanguageCode;
    private String placeLevel4LanguageCode;
    private String placeLevel5LanguageCode;
    private String postalCode;
    private String countryCode;
    private String zone;
    private String zoneLanguageCode;
    /**
     * Latitude and longitude default to 0.0 until set. MapRenderer draws the point and the icon at
     * this position.
     */
    private double geoPositionLatitude;
    private double geoPositionLongitude;
    private String matchLevel = MATCH_LEVEL_GEO_POINT;
    /**
     * applyPlaceLevels reads only the admin that matches sideOfStreet, and that admin must be
     * non-null.
     */
    private LinkAdmin leftAdmin;
    private LinkAdmin rightAdmin;
    private String phoneCountryCode;
    private String phoneAreaCode;
    private String phoneNr;
    private String chainId;
    private String familyChainId;
    private boolean selected;
    private boolean boatFerryLink;
    private boolean railFerryLink;
    private boolean processDataLink;
    private String validityMessage;
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * The link id is required for connecting the POI to a location in the map data store.
     * @return the linkId
     */
    public String getLinkId()
    {
        return linkId;
    }
    
    public void setLinkId(String linkId)
    {
        this.linkId = linkId;
    }
    
    /**
     * The POI name that will appear in the POI XML data container.
     * @return the poiName
     */
    public String getPoiName()
    {
        return poiName;
    }
    
    public void setPoiName(String poiName)
    {
        this.poiName = poiName;
    }

    public String getPoiNameLanguage()
    {
        return poiNameLanguage;
    }
    
    public void setPoiNameLanguage(String poiNameLanguage)
    {
        this.poiNameLanguage = poiNameLanguage;
    }
    
    /**
     * The POI category id that identifies the POI type group which the POI belongs to.<br/>
     * e.g. Automobile Dealerships -> 5511
     * 
     * @return the poiCategoryId
     */
    public String getPoiCategoryId()
    {
        return poiCategoryId;
    }
    
    
    /**
     * @param poiCategoryId the poiCategoryId to set
     */
    public void setPoiCategoryId(String poiCategoryId)
    {
        this.poiCategoryId = poiCategoryId;
    }
    
    /**
     * @return the poiCategoryIdType
     */
    public String getPoiCategoryIdType()
    {
        return poiCategoryIdType;
    }
    
    
    /**
     * @param poiCategoryIdType the poiCategoryIdType to set
     */
    public void setPoiCategoryIdType(String poiCategoryIdType)
    {
        this.poiCategoryIdType = poiCategoryIdType;
    }
    
    /**
     * @return the productType
     */
    public String getProductType()
    {
        return productType;
    }

    /**
     * @param productType the productType to set
     */
    public void setProductType(String productType)
    {
        this.productType = productType;
    }
    
    public double getPercentFromRefNode()
    {
        return percentFromRefNode;
    }
    
    
    public void setPercentFromRefNode(double percentFromRefNode)
    {
        this.percentFromRefNode = percentFromRefNode;
    }
    
    public String getSideOfStreet()
    {
        return sideOfStreet;
    }
    
    public void setSideOfStreet(String sideOfStreet)
    {
        this.sideOfStreet = sideOfStreet;
    }
    
    public String getMatchLevel()
    {
        return matchLevel;
    }
    
    public void setMatchLevel(String matchLevel)
    {
        this.matchLevel = matchLevel;
    }
    
    /**
     * @return the Place-Level-1-Code, that identifies the country for the POI.
     */
    public String getCountryCode()
    {
        return countryCode;
    }
    
    
    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }
    
    public String getPlaceLevel2()
    {
        return placeLevel2;
    }
    
    public void setPlaceLevel2(String placeLevel2)
    {
        this.placeLevel2 = placeLevel2;
    }
    
    public String getPlaceLevel3()
    {
        return placeLevel3;
    }
    
    public void setPlaceLevel3(String placeLevel3)
    {
        this.placeLevel3 = placeLevel3;
    }
    
    public String getPlaceLevel4()
    {
        return placeLevel4;
    }
    
    public void setPlaceLevel4(String placeLevel4)
    {
        this.placeLevel4 = placeLevel4;
    }
    
    public String getPlaceLevel5()
    {
        return placeLevel5;
    }
    
    public void setPlaceLevel5(String placeLevel5)
    {
        this.placeLevel5 = placeLevel5;
    }
    
    /**
     * @return the placeLevel2LanguageCode
     */
    public String getPlaceLevel2LanguageCode()
    {
        return placeLevel2LanguageCode;
    }
    
    
    /**
     * @param placeLevel2LanguageCode the placeLevel2LanguageCode to set
     */
    public void setPlaceLevel2LanguageCode(String placeLevel2LanguageCode)
    {
        this.placeLevel2LanguageCode = placeLevel2LanguageCode;
    }
    
    /**
     * @return the placeLevel3LanguageCode
     */
    public String getPlaceLevel3LanguageCode()
    {
        return placeLevel3LanguageCode;
    }
    
    
    /**
     * @param placeLevel3LanguageCode the placeLevel3LanguageCode to set
     */
    public void setPlaceLevel3LanguageCode(String placeLevel3LanguageCode)
    {
        this.placeLevel3LanguageCode = placeLevel3LanguageCode;
    }
    
    /**
     * @return the placeLevel4LanguageCode
     */
    public String getPlaceLevel4LanguageCode()
    {
        return placeLevel4LanguageCode;
    }
    
    
    /**
     * @param placeLevel4LanguageCode the placeLevel4LanguageCode to set
     */
    public void setPlaceLevel4LanguageCode(String placeLevel4LanguageCode)
    {
        this.placeLevel4LanguageCode = placeLevel4LanguageCode;
    }
    
    /**
     * @return the placeLevel5LanguageCode
     */
    public String getPlaceLevel5LanguageCode()
    {
        return placeLevel5LanguageCode;
    }
    
    
    /**
     * @param placeLevel5LanguageCode the placeLevel5LanguageCode to set
     */
    public void setPlaceLevel5LanguageCode(String placeLevel5LanguageCode)
    {
        this.placeLevel5LanguageCode = placeLevel5LanguageCode;
    }
    
    public String getStreetName()
    {
        return streetName;
    }
    
    
    public void setStreetName(String streetName)
    {
        this.streetName = streetName;
    }
    
    /**
     * @return the streetNameLanguageCode
     */
    public String getStreetNameLanguageCode()
    {
        return streetNameLanguageCode;
    }
    
    
    /**
     * @param streetNameLanguageCode the streetNameLanguageCode to set
     */
    public void setStreetNameLanguageCode(String streetNameLanguageCode)
    {
        this.streetNameLanguageCode = streetNameLanguageCode;
    }

    /**
     * Indicates whether the street type attaches to the street name or if it appears as a separate word.
     * If streetTypeAttached is <b>true</b> the street type will be attached to the street-name in the POI-XML.  
     * @return the streetTypeAttached
     */
    public boolean isStreetTypeAttached()
    {
        return streetTypeAttached;
    }

    /** Indicates whether the street type attaches to the street name or if it appears as a separate word.
     * If streetTypeAttached is <b>true</b> the street type will be attached to the street-name in the POI-XML.  
     * @param streetTypeAttached the streetTypeAttached to set
     */
    public void setStreetTypeAttached(boolean streetTypeAttached)
    {
        this.streetTypeAttached = streetTypeAttached;
    }
    
    /** Indicates whether the street type appear before or after the street-name.
     * If streetTypeBefore is <b>true</b> the street type will be added before the street-name in the POI-XML.  
     * @return the streetTypeBefore
     */
    public boolean isStreetTypeBefore()
    {
        return streetTypeBefore;
    }

    /** Indicates whether the street type appear before or after the street-name.
     * If streetTypeBefore is <b>true</b> the street type will be added before the street-name in the POI-XML.  
     * @param streetTypeBefore the streetTypeBefore to set
     */
    public void setStreetTypeBefore(boolean streetTypeBefore)
    {
        this.streetTypeBefore = streetTypeBefore;
    }

    /**
     * @return the streetTypeLanguageCode
     */
    public String getStreetTypeLanguageCode()
    {
        return streetTypeLanguageCode;
    }
    
    
    /**
     * @param streetTypeLanguageCode the streetTypeLanguageCode to set
     */
    public void setStreetTypeLanguageCode(String streetTypeLanguageCode)
    {
        this.streetTypeLanguageCode = streetTypeLanguageCode;
    }

    /**The type of street e.g. 'ave', 'avenue'...
     * @return the streetType
     */
    public String getStreetType()
    {
        return streetType;
    }
    
    
    /**The type of street e.g. 'ave', 'avenue'...
     * @param streetType the streetType to set
     */
    public void setStreetType(String streetType)
    {
        this.streetType = streetType;
    }

    public double getGeoPositionLatitude()
    {
        return geoPositionLatitude;
    }
    
    
    public void setGeoPositionLatitude(double geoPositionLatitude)
    {
        this.geoPositionLatitude = geoPositionLatitude;
    }
    
    public double getGeoPositionLongitude()
    {
        return geoPositionLongitude;
    }
    
    
    public void setGeoPositionLongitude(double geoPositionLongitude)
    {
        this.geoPositionLongitude = geoPositionLongitude;
    }
    
    /**
     * e.g. "Add"
     * @return the action
     */
    public String getAction()
    {
        return action;
    }
    
    
    public void setAction(String action)
    {
        this.action = action;
    }
    
    /**
     * @return the supplierId
     */
    public String getSupplierId()
    {
        return supplierId;
    }
    
    
    public void setSupplierId(String supplierId)
    {
        this.supplierId = supplierId;
    }
    
    /**
     * @return the zone
     */
    public String getZone()
    {
        return zone;
    }
    
    
    /**
     * @param zone the zone to set
     */
    public void setZone(String zone)
    {
        this.zone = zone;
    }
    
    /**
     * @return the zoneLanguageCode
     */
    public String getZoneLanguageCode()
    {
        return zoneLanguageCode;
    }

    
    
    /**
     * @param zoneLanguageCode the zoneLanguageCode to set
     */
    public void setZoneLanguageCode(String zoneLanguageCode)
    {
        this.zoneLanguageCode = zoneLanguageCode;
    }

    /**
     * The POI-ID that will be used as id-attribute in the POI-XML container document.
     * @return the poiEntityId
     */
    public String getPoiEntityId()
    {
        return poiEntityId;
    }
    
    
    /**
     * The POI-ID that will be used as id-attribute in the POI-XML container document.
     * @param poiEntityId the poiEntityId to set
     */
    public void setPoiEntityId(String poiEntityId)
    {
        this.poiEntityId = poiEntityId;
    }
    
    /**
     * @return the row index of the underlying file/table
     */
    public int getRowIdx()
    {
        return rowIdx;
    }
    
    
    /**
     * @param rowIdx the row index of the underlying file/table
     */
    public void setRowIdx(int rowIdx)
    {
        this.rowIdx = rowIdx;
    }
    
    public LinkAdmin getLeftAdmin()
    {
        return leftAdmin;
    }
    
    
    public void setLeftAdmin(LinkAdmin leftAdmin)
    {
        this.leftAdmin = leftAdmin;
    }
    
    public LinkAdmin getRightAdmin()
    {
        return rightAdmin;
    }
    
    
    public void setRightAdmin(LinkAdmin rightAdmin)
    {
        this.rightAdmin = rightAdmin;
    }
    
    /**
     * @return the houseNr
     */
    public String getHouseNr()
    {
        return houseNr;
    }
    
    
    /**
     * @param houseNr the houseNr to set
     */
    public void setHouseNr(String houseNr)
    {
        this.houseNr = houseNr;
    }
    
    /**
     * Applies the place levels from the left or right admin, using the side of street as deciding factor which admin to use.<br/>
     * <br/>
     * The method also sets the postal-code and country-code.
     */
    public void applyPlaceLevels()
    {
        LinkAdmin linkAdmin = null;
        // The side is matched by value, so any "L" picks the left admin. Every other value, null
        // included, picks the right admin.
        if (InputPoi.SIDE_OF_STREET_LEFT.equals(this.sideOfStreet))
            linkAdmin = leftAdmin;
        else
            linkAdmin = rightAdmin;
        // Throws NullPointerException if the admin for the chosen side was never set. Order 1,
        // order 2, order 8 and builtup names fill place levels 2 to 5, in that order. Whatever the
        // admin returns replaces values set earlier through the setters, language codes and postal
        // code included.
        this.placeLevel2 = linkAdmin.getOrder1Name();
        this.placeLevel3 = linkAdmin.getOrder2Name();
        this.placeLevel4 = linkAdmin.getOrder8Name();
        this.placeLevel5 = linkAdmin.getBuiltupName();
        this.placeLevel2LanguageCode = linkAdmin.getOrder1NameLangCode();
        this.placeLevel3LanguageCode = linkAdmin.getOrder2NameLangCode();
        this.placeLevel4LanguageCode = linkAdmin.getOrder8NameLangCode();
        this.placeLevel5LanguageCode = linkAdmin.getBuiltupNameLangCode();
        this.postalCode = linkAdmin.getPostalCode();
    
        // The admin's ISO country code becomes the Place-Level-1 code that getCountryCode returns.
        this.countryCode = linkAdmin.getIsoCountryCode();
    
    }
    /**
     * @return the postalCode
     */
    public String getPostalCode()
    {
        return postalCode;
    }
    
    
    /**
     * @param postalCode the postalCode to set
     */
    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    /**
     * Name of the POI without street-type and addressing.
     * @return the baseName
     */
    public String getBaseName()
    {
        return baseName;
    }
    
    
    /**
     * Name of the POI without street-type and addressing. If not supplied the POIName should be used instead.
     * 
     * @param baseName the baseName to set
     */
    public void setBaseName(String baseName)
    {
        this.baseName = baseName;
    }
    
    /**
     * @return index of the shape point projected onto the geometry
     */
    public int getProjectedShapePointIdx()
    {
        return projectedShapePointIdx;
    }
    
    
    /**
     * Index of the shape point that was projected onto the original poi position
     * @param projectedShapePointIdx the projectedShapePointIdx to set. Range: [0, x]
     */
    public void setProjectedShapePointIdx(int projectedShapePointIdx)
    {
        this.projectedShapePointIdx = projectedShapePointIdx;
    }

    public String getPhoneNr()
    {
        return phoneNr;
    }
    
    
    public void setPhoneNr(String phoneNr)
    {
        this.phoneNr = phoneNr;
    }
    
    /**
     * @return single point for points and list of shape points for polylines.
     */
    public double[] getLatLonZ()
    {
        // Returns the stored array itself, not a copy, so writes by the caller change this POI.
        // Values come in lat, lon, z triples: one triple for a point, and two shape points give
        // length 6.
        return latLonZ;
    }
    
    
    /**
     * @param latLonZ the latLonZ to set
     */
    public void setLatLonZ(double[] latLonZ)
    {
        // Keeps the caller's array, so later changes to that array show through here.
        this.latLonZ = latLonZ;
    }

    /**
     * @return true if the POI is part of an import process
     */
    public boolean isSelected()
    {
        return selected;
    }
    
    /**
     * @param selected true indicates that the POI is part of an import process
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getChainId()
    {
        return chainId;
    }
    
    public void setChainId(String chainId)
    {
        this.chainId = chainId;
    }
    
    public String getFamilyChainId()
    {
        return familyChainId;
    }
    
    public void setFamilyChainId(String familyChainId)
    {
        this.familyChainId = familyChainId;
    }
    
    public String getPhoneCountryCode()
    {
        return phoneCountryCode;
    }
    
    public void setPhoneCountryCode(String phoneCountryCode)
    {
        this.phoneCountryCode = phoneCountryCode;
    }
    
    public String getPhoneAreaCode()
    {
        return phoneAreaCode;
    }
    
    public void setPhoneAreaCode(String phoneAreaCode)
    {
        this.phoneAreaCode = phoneAreaCode;
    }

    public boolean isBoatFerryLink()
    {
        return boatFerryLink;
    }

    public void setBoatFerryLink(boolean boatFerryLink)
    {
        this.boatFerryLink = boatFerryLink;
    }

    public boolean isRailFerryLink()
    {
        return railFerryLink;
    }

    public void setRailFerryLink(boolean railFerryLink)
    {
        this.railFerryLink = railFerryLink;
    }

    public boolean isProcessDataLink()
    {
        return processDataLink;
    }

    public void setProcessDataLink(boolean processDataLink)
    {
        this.processDataLink = processDataLink;
    }

    public String getValidityMessage()
    {
        return validityMessage;
    }

    public void setValidityMessage(String validityMessage)
    {
        this.validityMessage = validityMessage;
    }

    public double[] getProjectedShapePointLatLon()
    {
        // Returns the stored array itself, not a copy.
        return projectedShapePointLatLon;
    }

    public void setProjectedShapePointLatLon(double[] projectedShapePointLatLon)
    {
        // Keeps the caller's array, so later changes to that array show through here.
        this.projectedShapePointLatLon = projectedShapePointLatLon;
    }
}
