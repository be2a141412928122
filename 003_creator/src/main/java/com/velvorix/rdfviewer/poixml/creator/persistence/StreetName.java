package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Root;

/**
 * A street name in a language.
 */
@Root
public class StreetName extends LocalizedText {
}
