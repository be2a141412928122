/*
 * A mutable record for one building entry, with public fields; localFile and threeDPo stay null
 * until assigned.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.io.File;

public class BuildingPo {

    public String id;

    public String url;

    public File localFile;

    public String packagePath;

    public double visibility;

    public String type;

    public String name;
    
    public ThreeDPo threeDPo;

}
