/*
 * XML node for a DBJavaClass element in the collations namespace; CollationNameMappingImpl stores
 * one per database type and wraps its text in a DBJavaClass.
 */
package com.elnovio.pl.system.database.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

import javax.xml.namespace.QName;

public class DBJavaClassNode extends PLXMLNode {
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/collations", "DBJavaClass");
    public static final XMLNodeValueDeclaration VALUE;

    public static String getClassDescription() {
        return null;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    static {
        // VALUE is built once at class load, before any node is parsed.
        XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
        VALUE = builder.value("value", String.class).required().build();
    }
}
