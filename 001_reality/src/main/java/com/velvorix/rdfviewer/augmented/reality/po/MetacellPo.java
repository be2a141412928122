/*
 * A mutable bean for one metacell: numeric identifiers, a version number, bounding-box corners
 * kept both as four separate doubles and as arrays, the file it came from, and lists of PanomapPo,
 * BinaryPo and package URL strings. Each getter returns the stored reference and each setter
 * stores the given one, so arrays and lists are shared with the caller rather than copied, and
 * changing a returned list changes this object. Nothing is checked or derived here: the corner
 * doubles and the bounding-box arrays are set independently, and nothing keeps them consistent.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.io.File;
import java.util.List;

public class MetacellPo {

    /**
     * This is a primitive, so it reads 0 until set. quadBlockId below is a Long and stays null
     * until set, so unboxing it into a long throws NullPointerException when it has not been
     * assigned.
     */
    private long metacellId;
    private Long quadBlockId;
    private int minorVersion;
    private double[] calculatedLowerLeftLatLon;
    private double[] calculatedUpperRightLatLon;
    /**
     * This array and metacellBboxLatLonZ both start null, so indexing either one before its setter
     * has run throws NullPointerException.
     */
    private double[] calculatedBboxLatLonZ = null;
    private File metacellXMLFile;
    private double bboxLowerLeftLat;
    private double bboxLowerLeftLon;
    private double bboxUpperRightLat;
    private double bboxUpperRightLon;
    private double[] metacellBboxLatLonZ = null;
    /**
     * These three lists have no initializer, so each of their getters returns null until the
     * matching setter has run.
     */
    private List<PanomapPo> panomapPos;
    private List<BinaryPo> binaryPos;
    private List<String> packageUrls;
    /**
     * A primitive int that reads 0 until it is set.
     */
    private int areaId;

    public long getMetacellId() {
        return metacellId;
    }

    public void setMetacellId(long metacellId) {
        this.metacellId = metacellId;
    }

    /**
     * Returns null when no quad block id has been assigned.
     */
    public Long getQuadBlockId() {
        return quadBlockId;
    }

    public void setQuadBlockId(Long quadBlockId) {
        this.quadBlockId = quadBlockId;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public double[] getCalculatedLowerLeftLatLon() {
        return calculatedLowerLeftLatLon;
    }

    public void setCalculatedLowerLeftLatLon(double[] calculatedLowerLeftLatLon) {
        this.calculatedLowerLeftLatLon = calculatedLowerLeftLatLon;
    }

    public double[] getCalculatedUpperRightLatLon() {
        return calculatedUpperRightLatLon;
    }

    public void setCalculatedUpperRightLatLon(double[] calculatedUpperRightLatLon) {
        this.calculatedUpperRightLatLon = calculatedUpperRightLatLon;
    }

    public double[] getCalculatedBboxLatLonZ() {
        return calculatedBboxLatLonZ;
    }

    public void setCalculatedBboxLatLonZ(double[] calculatedBboxLatLonZ) {
        this.calculatedBboxLatLonZ = calculatedBboxLatLonZ;
    }

    public File getMetacellXMLFile() {
        return metacellXMLFile;
    }

    public void setMetacellXMLFile(File metacellXMLFile) {
        this.metacellXMLFile = metacellXMLFile;
    }

    public double getBboxLowerLeftLat() {
        return bboxLowerLeftLat;
    }

    public void setBboxLowerLeftLat(double bboxLowerLeftLat) {
        this.bboxLowerLeftLat = bboxLowerLeftLat;
    }

    public double getBboxLowerLeftLon() {
        return bboxLowerLeftLon;
    }

    public void setBboxLowerLeftLon(double bboxLowerLeftLon) {
        this.bboxLowerLeftLon = bboxLowerLeftLon;
    }

    public double getBboxUpperRightLat() {
        return bboxUpperRightLat;
    }

    public void setBboxUpperRightLat(double bboxUpperRightLat) {
        this.bboxUpperRightLat = bboxUpperRightLat;
    }

    public double getBboxUpperRightLon() {
        return bboxUpperRightLon;
    }

    public void setBboxUpperRightLon(double bboxUpperRightLon) {
        this.bboxUpperRightLon = bboxUpperRightLon;
    }

    public double[] getMetacellBboxLatLonZ() {
        return metacellBboxLatLonZ;
    }

    public void setMetacellBboxLatLonZ(double[] metacellBboxLatLonZ) {
        this.metacellBboxLatLonZ = metacellBboxLatLonZ;
    }

    public List<PanomapPo> getPanomapPos() {
        return panomapPos;
    }

    public void setPanomapPos(List<PanomapPo> panomapPos) {
        this.panomapPos = panomapPos;
    }

    public List<BinaryPo> getBinaryPos() {
        return binaryPos;
    }

    public void setBinaryPos(List<BinaryPo> binaryPos) {
        this.binaryPos = binaryPos;
    }

    public List<String> getPackageUrls() {
        return packageUrls;
    }

    public void setPackageUrls(List<String> packageUrls) {
        this.packageUrls = packageUrls;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

}
