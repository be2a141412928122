/*
 * Holds a type string, an int resolution and a URL.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

public class MediaPo {

    public String type;
    public int resolution;
    public String url;
    
}
