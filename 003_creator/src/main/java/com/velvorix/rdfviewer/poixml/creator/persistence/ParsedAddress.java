/*
 * Splits an address into street part, place levels, zone, postal code and country code, each an
 * optional child element.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An address split into its parts.
 */
@Root
public class ParsedAddress {

	@Element(required = false)
	private ParsedStreetAddress parsedStreetAddress;

	@Element(required = false)
	private ParsedPlace parsedPlace;

	/**
	 * Zone reuses LocalizedText, so it carries its language code as an attribute beside its text.
	 */
	@Element(required = false)
	private LocalizedText zone;

	@Element(required = false)
	private PostalCode postalCode;

	/**
	 * The country code is a bare text element with no language attribute.
	 */
	@Element(required = false)
	private String countryCode;

	public void setParsedStreetAddress(ParsedStreetAddress parsedStreetAddress) {
		this.parsedStreetAddress = parsedStreetAddress;
	}

	public void setParsedPlace(ParsedPlace parsedPlace) {
		this.parsedPlace = parsedPlace;
	}

	public void setZone(LocalizedText zone) {
		this.zone = zone;
	}

	public void setPostalCode(PostalCode postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
