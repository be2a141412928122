/*
 * Holds four place levels, each a text with its language code; there is no level-1 field, so only
 * levels 2 to 5 can be written.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The place levels 2 to 5 of an address.
 */
@Root
public class ParsedPlace {

	/**
	 * Each level is independent: any of them may be set while the others stay null and are
	 * omitted.
	 */
	@Element(required = false)
	private LocalizedText placeLevel2;

	@Element(required = false)
	private LocalizedText placeLevel3;

	@Element(required = false)
	private LocalizedText placeLevel4;

	@Element(required = false)
	private LocalizedText placeLevel5;

	public void setPlaceLevel2(LocalizedText placeLevel2) {
		this.placeLevel2 = placeLevel2;
	}

	public void setPlaceLevel3(LocalizedText placeLevel3) {
		this.placeLevel3 = placeLevel3;
	}

	public void setPlaceLevel4(LocalizedText placeLevel4) {
		this.placeLevel4 = placeLevel4;
	}

	public void setPlaceLevel5(LocalizedText placeLevel5) {
		this.placeLevel5 = placeLevel5;
	}
}
