/*
 * Groups what identifies a POI as child elements, each optional and left out when null.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * What a POI is: its id, names, category, chains and product type.
 */
@Root
public class Identity {

	@Element(required = false)
	private String poiEntityId;

	@Element(required = false)
	private Names names;

	/**
	 * The element is named categoryId after the field, while its content is a Category with a type
	 * attribute and the id as text.
	 */
	@Element(required = false)
	private Category categoryId;

	/**
	 * Chain ids are text; a POI without a chain leaves them null.
	 */
	@Element(required = false)
	private String chainId;

	@Element(required = false)
	private String familyChainId;

	@Element(required = false)
	private String productType;

	public void setPoiEntityId(String poiEntityId) {
		this.poiEntityId = poiEntityId;
	}

	public void setNames(Names names) {
		this.names = names;
	}

	public void setCategoryId(Category categoryId) {
		this.categoryId = categoryId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public void setFamilyChainId(String familyChainId) {
		this.familyChainId = familyChainId;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
