/*
 * Carries one coverage area as a plain bean: values go in through setters and most come back
 * unchanged through getters, with no parsing, checks or defaults beyond Java's null and zero.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

/**
 * One coverage area: its id, its polygon as space-separated "lat,lon" pairs and its bounding box.
 */
public class AreaPo {

    private String areaId;
    /**
     * The polygon stays one unparsed string; nothing here checks that its pairs are well formed or
     * that they fall inside the bounding box.
     */
    private String areaXYs;
    /**
     * The box is stored as two separate corners, four doubles that stay 0 when never set.
     */
    private double topLeftLatitude;
    private double topLeftLongitude;
    private double bottomRightLatitude;
    private double bottomRightLongitude;
    private long lastUpdateTimestamp;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaXYs() {
        return areaXYs;
    }

    public void setAreaXYs(String areaXYs) {
        this.areaXYs = areaXYs;
    }

    public double getTopLeftLatitude() {
        return topLeftLatitude;
    }

    public void setTopLeftLatitude(double topLeftLatitude) {
        this.topLeftLatitude = topLeftLatitude;
    }

    public double getTopLeftLongitude() {
        return topLeftLongitude;
    }

    public void setTopLeftLongitude(double topLeftLongitude) {
        this.topLeftLongitude = topLeftLongitude;
    }

    public double getBottomRightLatitude() {
        return bottomRightLatitude;
    }

    public void setBottomRightLatitude(double bottomRightLatitude) {
        this.bottomRightLatitude = bottomRightLatitude;
    }

    public double getBottomRightLongitude() {
        return bottomRightLongitude;
    }

    public void setBottomRightLongitude(double bottomRightLongitude) {
        this.bottomRightLongitude = bottomRightLongitude;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

}
