/*
 * Holds the admin data of one side of a road link as a plain bean filled through setters. Each of
 * the four place-name fields has its own language-code field beside it. The link id can be set but
 * has no getter here. No field is checked or given a default beyond Java's null and zero, so
 * callers see exactly what was set.
 */
package com.velvorix.rdfviewer.poixml.creator.db;

/**
 * Admin data of one side of a link: country, place names with their language codes, and postal
 * code.
 */
public class LinkAdmin
{
    /**
     * Only written in this class; it stays zero until set.
     */
    private int linkId;
    private String isoCountryCode;
    /**
     * The four name fields hold the order-1, order-2, order-8 and built-up names; nothing here
     * requires any of them, so each stays null until set.
     */
    private String order1Name;
    private String order2Name;
    private String order8Name;
    private String builtupName;
    /**
     * Language codes line up one for one with the names above, matched by the prefix of their
     * field names.
     */
    private String order1NameLangCode;
    private String order2NameLangCode;
    private String order8NameLangCode;
    private String builtupNameLangCode;
    /**
     * Kept as text, so leading zeros and letters survive.
     */
    private String postalCode;

    public void setLinkId(int linkId)
    {
        this.linkId = linkId;
    }

    public String getIsoCountryCode()
    {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode)
    {
        this.isoCountryCode = isoCountryCode;
    }

    public String getOrder1Name()
    {
        return order1Name;
    }

    public void setOrder1Name(String order1Name)
    {
        this.order1Name = order1Name;
    }

    public String getOrder2Name()
    {
        return order2Name;
    }

    public void setOrder2Name(String order2Name)
    {
        this.order2Name = order2Name;
    }

    public String getOrder8Name()
    {
        return order8Name;
    }

    public void setOrder8Name(String order8Name)
    {
        this.order8Name = order8Name;
    }

    public String getBuiltupName()
    {
        return builtupName;
    }

    public void setBuiltupName(String builtupName)
    {
        this.builtupName = builtupName;
    }

    public String getOrder1NameLangCode()
    {
        return order1NameLangCode;
    }

    public void setOrder1NameLangCode(String order1NameLangCode)
    {
        this.order1NameLangCode = order1NameLangCode;
    }

    public String getOrder2NameLangCode()
    {
        return order2NameLangCode;
    }

    public void setOrder2NameLangCode(String order2NameLangCode)
    {
        this.order2NameLangCode = order2NameLangCode;
    }

    public String getOrder8NameLangCode()
    {
        return order8NameLangCode;
    }

    public void setOrder8NameLangCode(String order8NameLangCode)
    {
        this.order8NameLangCode = order8NameLangCode;
    }

    public String getBuiltupNameLangCode()
    {
        return builtupNameLangCode;
    }

    public void setBuiltupNameLangCode(String builtupNameLangCode)
    {
        this.builtupNameLangCode = builtupNameLangCode;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }
}
