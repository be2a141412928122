/*
 * Holds three public string fields, all null until assigned.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

public class BinaryPo {

    public String id;
    public String type;
    public String href;
    
}
