/*
 * A mutable bean for one 3D object, with file and object names, an lroId string, bounding-box and
 * geographic offsets, a vertex array and a list of faces. Accessors pass references straight
 * through, so a caller holding the returned array or list sees later changes made through this
 * object, and the reverse. It has the same members as PlyPo without sharing a type with it, so
 * converting between them is a field-by-field copy.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.util.ArrayList;
import java.util.List;

public class ThreeDPo {

    private String fileName;
    private String objectName;
    private String lroId;
    /**
     * These offsets default to 0.0, so an unset offset cannot be told apart from a real zero
     * offset.
     */
    private double bboxOffsetLatitude;
    private double bboxOffsetLongitude;
    private double bboxOffsetAltitude;
    private double geoOffsetLatitude;
    private double geoOffsetLongitude;
    private double geoOffsetAltitude;
    /**
     * Null until setVertexs is called; getVertexs returns that same array, so edits to its rows
     * change this object.
     */
    private float[][] vertexs;
    /**
     * Initialized to an empty ArrayList so faces can be added through getFaceVertexList without a
     * setter call first; passing null to setFaceVertexList makes the getter return null from then
     * on.
     */
    private List<int[]> faceVertexList = new ArrayList<>();

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getLroId() {
        return lroId;
    }

    public void setLroId(String lroId) {
        this.lroId = lroId;
    }

    public double getBboxOffsetLatitude() {
        return bboxOffsetLatitude;
    }

    public void setBboxOffsetLatitude(double bboxOffsetLatitude) {
        this.bboxOffsetLatitude = bboxOffsetLatitude;
    }

    public double getBboxOffsetLongitude() {
        return bboxOffsetLongitude;
    }

    public void setBboxOffsetLongitude(double bboxOffsetLongitude) {
        this.bboxOffsetLongitude = bboxOffsetLongitude;
    }

    public double getBboxOffsetAltitude() {
        return bboxOffsetAltitude;
    }

    public void setBboxOffsetAltitude(double bboxOffsetAltitude) {
        this.bboxOffsetAltitude = bboxOffsetAltitude;
    }

    public double getGeoOffsetLatitude() {
        return geoOffsetLatitude;
    }

    public void setGeoOffsetLatitude(double geoOffsetLatitude) {
        this.geoOffsetLatitude = geoOffsetLatitude;
    }

    public double getGeoOffsetLongitude() {
        return geoOffsetLongitude;
    }

    public void setGeoOffsetLongitude(double geoOffsetLongitude) {
        this.geoOffsetLongitude = geoOffsetLongitude;
    }

    public double getGeoOffsetAltitude() {
        return geoOffsetAltitude;
    }

    public void setGeoOffsetAltitude(double geoOffsetAltitude) {
        this.geoOffsetAltitude = geoOffsetAltitude;
    }

    public float[][] getVertexs() {
        return vertexs;
    }

    public void setVertexs(float[][] vertexs) {
        this.vertexs = vertexs;
    }

    public List<int[]> getFaceVertexList() {
        return faceVertexList;
    }

    public void setFaceVertexList(List<int[]> faceVertexList) {
        this.faceVertexList = faceVertexList;
    }

}
