/*
 * A public-field record for one terrain item: ids, source locations, bounding-box and anchor
 * coordinates as floats, and mesh data. vertexs starts null, while faceVertexList starts as an
 * empty list that callers can append to.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TerrainPo {

    public String terrainId;
    public String type;
    public String url;
    public File localPath;
    public String packagePath;
    public String locationId;
    public String name;
    public double visibility;
    public float bboxAnchorLat;
    public float bboxAnchorLon;
    public float bboxAnchorAlt;
    public float anchorLat;
    public float anchorLon;
    public float anchorAlt;
    public float[][] vertexs;
    public List<int[]> faceVertexList = new ArrayList<>();

}
