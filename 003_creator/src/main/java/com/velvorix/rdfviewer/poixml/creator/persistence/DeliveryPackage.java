/*
 * Builds the root element of a POI XML file for Simple XML: every setting becomes an attribute of
 * the root, and every POI in the list follows as a child element. All fields are optional, so any
 * left null are omitted from the output. Only setters exist, as the serializer reads the fields
 * themselves.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The root of a POI XML file: the delivery package settings as attributes, then its POIs.
 */
@Root
public class DeliveryPackage {

	/**
	 * Namespace declarations are written as ordinary attributes under these exact names, and only
	 * when a value has been set.
	 */
	@Attribute(name = "xmlns:saxon", required = false)
	private String namespaceSaxon;

	@Attribute(name = "xmlns:xsi", required = false)
	private String namespaceXsi;

	@Attribute(required = false)
	private String category;

	@Attribute(required = false)
	private String categoryCodeDesc;

	@Attribute(required = false)
	private String countryCodeDesc;

	@Attribute(required = false)
	private String languageCodeDesc;

	@Attribute(required = false)
	private String supplierCodeDesc;

	/**
	 * Settings are all strings, so times, versions and codes go out exactly as given, unformatted
	 * and unchecked.
	 */
	@Attribute(required = false)
	private String charSet;

	@Attribute(required = false)
	private String coverage;

	@Attribute(required = false)
	private String creationTime;

	@Attribute(required = false)
	private String mapVersion;

	@Attribute(required = false)
	private String updateType;

	@Attribute(required = false)
	private String versionNo;

	@Attribute(required = false)
	private String xyType;

	/**
	 * Inline list: each POI is written straight under the root, with no element around the list; a
	 * null list writes no POIs.
	 */
	@ElementList(inline = true, required = false)
	private List<Poi> pois;

	public void setNamespaceSaxon(String namespaceSaxon) {
		this.namespaceSaxon = namespaceSaxon;
	}

	public void setNamespaceXsi(String namespaceXsi) {
		this.namespaceXsi = namespaceXsi;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryCodeDesc(String categoryCodeDesc) {
		this.categoryCodeDesc = categoryCodeDesc;
	}

	public void setCountryCodeDesc(String countryCodeDesc) {
		this.countryCodeDesc = countryCodeDesc;
	}

	public void setLanguageCodeDesc(String languageCodeDesc) {
		this.languageCodeDesc = languageCodeDesc;
	}

	public void setSupplierCodeDesc(String supplierCodeDesc) {
		this.supplierCodeDesc = supplierCodeDesc;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public void setXyType(String xyType) {
		this.xyType = xyType;
	}

	/**
	 * Keeps the caller's list itself, so entries added to it before writing are written too.
	 */
	public void setPois(List<Poi> pois) {
		this.pois = pois;
	}
}
