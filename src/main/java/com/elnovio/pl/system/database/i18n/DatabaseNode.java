/*
 * Models one Database element of the collations XML: a required type attribute, Collation children
 * and at most one DBJavaClass child. CollationNameMappingImpl.start uses getType as the key for
 * both its collation map and its Java-class map, and skips the Java-class map when getDBJavaClass
 * is null.
 */
package com.elnovio.pl.system.database.i18n;

import com.elnovio.pl.system.database.DBType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class DatabaseNode extends PLXMLNode {
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/collations", "Database");

    public static final XMLAttributeDeclaration<DBType> TYPE;
    public static final XMLChildListDeclaration<CollationNode> COLLATIONS;
    public static final XMLChildElementDeclaration<DBJavaClassNode> DBJAVACLASSES;

    public static String getClassDescription() {
        return null;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public DBType getType() {
        return DBType.valueOf(getAttributeValue(TYPE));
    }

    public List<CollationNode> getCollations() {
        return getChildList(COLLATIONS);
    }

    public DBJavaClassNode getDBJavaClass() {
        return getChildElement(DBJAVACLASSES);
    }

    static {
        XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
        TYPE = builder.attribute("type", DBType.class).required().withDescription("Indicates the database type.").build();
        // Collations keep document order; the mapping keys them by locale, so a later Collation
        // with the same locale replaces an earlier one.
        COLLATIONS = builder.childList("Collation", CollationNode.class).withDescription("Contains collation names for the database.").build();
        DBJAVACLASSES = builder.childElement("DBJavaClass", DBJavaClassNode.class).withDescription("Contains Java classes for the database.").build();
    }
}
