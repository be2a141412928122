package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The road link a location lies on, its side and its percent from the reference node.
 */
@Root
public class MapLinkId {

	@Element(required = false)
	private String linkId;

	@Element(required = false)
	private String sideOfStreet;

	@Element(required = false)
	private String percentFromRefNode;

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public void setSideOfStreet(String sideOfStreet) {
		this.sideOfStreet = sideOfStreet;
	}

	public void setPercentFromRefNode(String percentFromRefNode) {
		this.percentFromRefNode = percentFromRefNode;
	}
}
