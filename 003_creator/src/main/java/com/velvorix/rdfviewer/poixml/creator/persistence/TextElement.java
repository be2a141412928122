/*
 * Same shape as LocalizedText, a language-code attribute with the value as element text, but its
 * value field is named text and it is a separate type.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A text in a language.
 */
@Root
public class TextElement {

	@Attribute(required = false)
	private String languageCode;

	@Text(required = false)
	private String text;

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setText(String text) {
		this.text = text;
	}
}
