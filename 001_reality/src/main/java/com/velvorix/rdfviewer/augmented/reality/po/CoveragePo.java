/*
 * Wraps a list of AreaPo that starts null; the getter returns the stored list itself rather than a
 * copy.
 */
package com.velvorix.rdfviewer.augmented.reality.po;

import java.util.List;

public class CoveragePo {

    private List<AreaPo> areas = null;

    public List<AreaPo> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaPo> areas) {
        this.areas = areas;
    }

}
