/*
 * Maps one element whose type is an attribute and whose id is the element's text; either may be
 * null and is then left out.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A category id of a category type.
 */
@Root
public class Category {

	@Attribute(required = false)
	private String type;

	@Text(required = false)
	private String value;

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
