/*
 * A public-field record for one panomap: its ids, camera position and orientation, linked media,
 * building and terrain lists, image files, streams and URLs, and status and distance values. Only
 * four fields start non-null: two six-slot arrays and two empty HashMaps. All other references are
 * null until assigned.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class PanomapPo {

    public String panomapId;
    public Long metacellId;
    public Long quadBlockId;
    public List<MediaPo> mediaPos;
    public double cameraPositionLat;
    public double cameraPositionLon;
    public double cameraPositionAlt;
    public double cameraOrientationHeading;
    public double cameraOrientationAttitude;
    public double cameraOrientationBank;
    public List<BuildingPo> buildingPos;
    public List<TerrainPo> terrainPos;
    public File[] imageFileJpgs = new File[6];
    public BufferedImage[] bufferedImages;
    public File[][] rawImageFiles;
    public String cdnJpgLowUrl;
    /**
     * These are the three values for jPGImageStatus, which starts at IMAGE_NOT_YET_CHECKED (-1); 0
     * and 1 mark the two checked outcomes.
     */
    public static final int IMAGE_NOT_YET_CHECKED = -1;
    public static final int IMAGE_IS_OK = 0;
    public static final int IMAGE_IS_NOT_OK = 1;
    public int jPGImageStatus = IMAGE_NOT_YET_CHECKED;
    public int jpgUrlResponseCode;
    public double distanceToSelectedLatLon;
    /**
     * Both maps start empty and are keyed by Integer; their nested arrays are created by whoever
     * fills them.
     */
    public HashMap<Integer, String[][][]> imageUrlMap = new HashMap<>();
    public HashMap<Integer, BufferedImage[][][]> bufferedImageMap = new HashMap<>();
    public InputStream[] inputStreams = new InputStream[6];
    public String lowKtxUrl;
    public String mediumKtxUrl;
    public String highKtxUrl;
    public String ultraKtxUrl;
    public int bytesPerEntry;
    public int binaryBitMask;
    public int coverageAreaId;
    public int singleAreaId;
    private int[] visibleIndexes;

}
