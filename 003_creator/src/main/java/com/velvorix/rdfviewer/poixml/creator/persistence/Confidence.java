/*
 * Maps a single optional match-level child element, left out of the output while it is null.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * How a location was matched.
 */
@Root
public class Confidence {

	@Element(required = false)
	private String matchLevel;

	public void setMatchLevel(String matchLevel) {
		this.matchLevel = matchLevel;
	}
}
