/*
 * Turns flat InputPoi rows into the nested Poi object tree used for POI XML, one Poi per input in
 * input order. The static methods share no state: each conversion builds fresh objects and copies
 * each getter's value into the matching setter without checks or defaults. Every Poi gets an
 * identity block, exactly one Location carrying address, geo position, map link and confidence,
 * and exactly one Contact holding a phone number. Numeric position values are turned into text by
 * string concatenation.
 */
package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.rdfviewer.poixml.creator.persistence.Address;
import com.velvorix.rdfviewer.poixml.creator.persistence.AddressNumber;
import com.velvorix.rdfviewer.poixml.creator.persistence.Category;
import com.velvorix.rdfviewer.poixml.creator.persistence.Confidence;
import com.velvorix.rdfviewer.poixml.creator.persistence.Contact;
import com.velvorix.rdfviewer.poixml.creator.persistence.ContactNumber;
import com.velvorix.rdfviewer.poixml.creator.persistence.Contacts;
import com.velvorix.rdfviewer.poixml.creator.persistence.GeoPosition;
import com.velvorix.rdfviewer.poixml.creator.persistence.Identity;
import com.velvorix.rdfviewer.poixml.creator.persistence.LocalizedText;
import com.velvorix.rdfviewer.poixml.creator.persistence.Location;
import com.velvorix.rdfviewer.poixml.creator.persistence.Locations;
import com.velvorix.rdfviewer.poixml.creator.persistence.MapLinkId;
import com.velvorix.rdfviewer.poixml.creator.persistence.Names;
import com.velvorix.rdfviewer.poixml.creator.persistence.ParsedAddress;
import com.velvorix.rdfviewer.poixml.creator.persistence.ParsedPlace;
import com.velvorix.rdfviewer.poixml.creator.persistence.ParsedStreetAddress;
import com.velvorix.rdfviewer.poixml.creator.persistence.ParsedStreetName;
import com.velvorix.rdfviewer.poixml.creator.persistence.Poi;
import com.velvorix.rdfviewer.poixml.creator.persistence.PostalCode;
import com.velvorix.rdfviewer.poixml.creator.persistence.StreetName;
import com.velvorix.rdfviewer.poixml.creator.persistence.StreetType;
import com.velvorix.rdfviewer.poixml.creator.persistence.TextElement;

import java.util.ArrayList;
import java.util.List;

public class CreatePoiXML {

	/**
	 * The result has the same size and order as the input, and an empty list gives an empty list.
	 * A null list throws NullPointerException in the for-each loop.
	 */
	public static List<Poi> convertInputPois2Pois(final List<InputPoi> inputPois) {
		List<Poi> pois = new ArrayList<Poi>();

		for (final InputPoi inputPoi : inputPois) {
			Poi poi  = populatePoiXMLAttributes(inputPoi);
			pois.add(poi);
		}

		return pois;
	}

	/**
	 * Values pass straight from the getters to the setters, so whatever the input holds, including
	 * null, ends up in the tree unchanged.
	 */
	public static Poi populatePoiXMLAttributes(final InputPoi inputPoi) {

		Poi poi = new Poi();

		poi.setAction(inputPoi.getAction());
		poi.setSupplierId(inputPoi.getSupplierId());

		// identity
		Identity identity = new Identity();
		// The identity groups the entity id, the POI name with its language, the category, both
		// chain ids and the product type.
		identity.setPoiEntityId(inputPoi.getPoiEntityId());

		Names names = new Names();
		TextElement poiNames = new TextElement();
		poiNames.setLanguageCode(inputPoi.getPoiNameLanguage());
		poiNames.setText(inputPoi.getPoiName());
		names.setPoiName(poiNames);
		identity.setNames(names);

		Category category = new Category();
		// Both the category value and its type come from the input, so the category label chosen
		// in the table must already be resolved there.
		category.setValue(inputPoi.getPoiCategoryId());
		category.setType(inputPoi.getPoiCategoryIdType());

		identity.setCategoryId(category);

		identity.setChainId(inputPoi.getChainId());
		identity.setFamilyChainId(inputPoi.getFamilyChainId());
		identity.setProductType(inputPoi.getProductType());

		poi.setIdentity(identity);

		//location
		Locations locations = new Locations();
		// Although the schema holds a list of locations, only the single location built below is
		// ever added.
		List<Location> locationList = new ArrayList<Location>();
		Location location = new Location();

		// The nesting runs Address, then ParsedAddress, then ParsedStreetAddress, which holds the
		// house number and the street name with its type.
		Address address = new Address();
		ParsedAddress parsedAddress = new ParsedAddress();
		ParsedStreetAddress parsedStreetAddress = new ParsedStreetAddress();

		AddressNumber addressNumber = new AddressNumber();
		addressNumber.setHouseNumber(inputPoi.getHouseNr());

		parsedStreetAddress.setAddressNumber(addressNumber);

		ParsedStreetName parsedStreetName = new ParsedStreetName();
		StreetName streetName = new StreetName();
		streetName.setLanguageCode(inputPoi.getStreetNameLanguageCode());
		streetName.setValue(inputPoi.getStreetName());
		parsedStreetName.setStreetName(streetName);

		StreetType streetType = new StreetType();
		// Both flags are copied as given and describe where the street type sits relative to the
		// name.
		streetType.setAttached(inputPoi.isStreetTypeAttached());
		streetType.setBefore(inputPoi.isStreetTypeBefore());
		streetType.setLanguageCode(inputPoi.getStreetTypeLanguageCode());
		streetType.setValue(inputPoi.getStreetType());

		parsedStreetName.setStreetType(streetType);

		parsedStreetAddress.setParsedStreetName(parsedStreetName);
		parsedAddress.setParsedStreetAddress(parsedStreetAddress);

		//Place
		ParsedPlace parsedPlace = new ParsedPlace();
		// Place levels 2 to 5 are filled, each with its own language code; no level 1 is set here.
		LocalizedText placeLevel2 = new LocalizedText();
		placeLevel2.setValue(inputPoi.getPlaceLevel2());
		placeLevel2.setLanguageCode(inputPoi.getPlaceLevel2LanguageCode());

		LocalizedText placeLevel3 = new LocalizedText();
		placeLevel3.setValue(inputPoi.getPlaceLevel3());
		placeLevel3.setLanguageCode(inputPoi.getPlaceLevel3LanguageCode());

		LocalizedText placeLevel4 = new LocalizedText();
		placeLevel4.setValue(inputPoi.getPlaceLevel4());
		placeLevel4.setLanguageCode(inputPoi.getPlaceLevel4LanguageCode());

		LocalizedText placeLevel5 = new LocalizedText();
		placeLevel5.setValue(inputPoi.getPlaceLevel5());
		placeLevel5.setLanguageCode(inputPoi.getPlaceLevel5LanguageCode());

		parsedPlace.setPlaceLevel2(placeLevel2);
		parsedPlace.setPlaceLevel3(placeLevel3);
		parsedPlace.setPlaceLevel4(placeLevel4);
		parsedPlace.setPlaceLevel5(placeLevel5);

		parsedAddress.setParsedPlace(parsedPlace);

		//Zone
		LocalizedText zone = new LocalizedText();
		zone.setValue(inputPoi.getZone());
		zone.setLanguageCode(inputPoi.getZoneLanguageCode());

		parsedAddress.setZone(zone);

		//PostalCode
		PostalCode postalCode = new PostalCode();
		// The input postal code is stored in the NtPostalCode field of the PostalCode element.
		postalCode.setNtPostalCode(inputPoi.getPostalCode());

		parsedAddress.setPostalCode(postalCode);

		// Country code
		parsedAddress.setCountryCode(inputPoi.getCountryCode());

		address.setParsedAddress(parsedAddress);
		location.setAddress(address);

		// Geoposition
		GeoPosition geoPosition = new GeoPosition();
		// Concatenating with an empty string turns the coordinate into text; for a double such as
		// 48.137 the result is "48.137", and a null object would become the text "null".
		geoPosition.setLatitude(""+inputPoi.getGeoPositionLatitude());
		geoPosition.setLongitude(""+inputPoi.getGeoPositionLongitude());

		location.setGeoPosition(geoPosition);

		// Maplinkid
		MapLinkId mapLinkId = new MapLinkId();
		// The link id and side of street place the POI on the road network, and the percent value
		// gives its position along the link.
		mapLinkId.setLinkId(inputPoi.getLinkId());
		mapLinkId.setSideOfStreet(inputPoi.getSideOfStreet());
		// Converted to text the same way as the coordinates, so 25.0 becomes "25.0".
		mapLinkId.setPercentFromRefNode(""+inputPoi.getPercentFromRefNode());

		location.setMapLinkId(mapLinkId);

		// Confidence
		Confidence confidence = new Confidence();
		confidence.setMatchLevel(inputPoi.getMatchLevel());

		location.setConfidence(confidence);

		// The location is only attached after every sub-element is set, so the list always holds
		// one fully filled location.
		locationList.add(location);
		locations.setLocation(locationList);

		poi.setLocations(locations);

		//contact info
		Contacts contacts = new Contacts();
		// As with locations, exactly one contact is created, holding the country code, area code
		// and number as separate parts.
		List<Contact> contactList = new ArrayList<Contact>();

		Contact contact = new Contact();
		ContactNumber contactNumber = new ContactNumber();
		contactNumber.setPhoneCountryCode(inputPoi.getPhoneCountryCode());
		contactNumber.setPhoneAreaCode(inputPoi.getPhoneAreaCode());
		contactNumber.setValue(inputPoi.getPhoneNr());

		contact.setContactNumber(contactNumber);

		contactList.add(contact);

		contacts.setContact(contactList);

		poi.setContacts(contacts);

		return poi;
	}
}
