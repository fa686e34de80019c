/*
 * Maps one Collation element of the collations XML namespace to typed accessors. The static block
 * builds one attribute declaration per XML attribute, and each getter reads its attribute's value
 * from the parsed node through getAttributeValue with that declaration. Only the locale attribute
 * is declared required; the three strength attributes are optional, so an element may give names
 * for some strengths and not others.
 */
package com.elnovio.pl.system.database.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * One Collation element: the locale code it is for and the database collation names for the
 * primary, secondary and tertiary collation strengths.
 */
public class CollationNode extends PLXMLNode {
    /**
     * The qualified name that getDefaultQName returns; it shares its namespace URI with the
     * Collations root element.
     */
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/collations", "Collation");

    public static final XMLAttributeDeclaration<String> LOCALE;
    public static final XMLAttributeDeclaration<String> PRIMARY;
    public static final XMLAttributeDeclaration<String> SECONDARY;
    public static final XMLAttributeDeclaration<String> TERTIARY;

    public static String getClassDescription() {
        return null;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public String getLocale() {
        return getAttributeValue(LOCALE);
    }

    public String getPrimary() {
        return getAttributeValue(PRIMARY);
    }

    public String getSecondary() {
        return getAttributeValue(SECONDARY);
    }

    public String getTertiary() {
        return getAttributeValue(TERTIARY);
    }

    static {
        // A static block sets the final static declarations once, when the class loads and before
        // any getter can read them; each build() call ends the definition of one attribute.
        XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
        LOCALE = builder.attribute("locale", String.class).required().withDescription("The locale code the collation names are for.").build();
        PRIMARY = builder.attribute("primary", String.class).withDescription("The collation name for primary strength.").build();
        SECONDARY = builder.attribute("secondary", String.class).withDescription("The collation name for secondary strength.").build();
        TERTIARY = builder.attribute("tertiary", String.class).withDescription("The collation name for tertiary strength.").build();
    }
}
