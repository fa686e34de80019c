/*
 * Maps the root Collations element to a node whose only declared content is a list of Database
 * children, each read as a DatabaseNode. getDatabases returns that list through getChildList,
 * using the declaration that the static block builds once when the class loads.
 */
package com.elnovio.pl.system.database.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The root Collations element of the collations configuration: a list of Database children.
 */
public class CollationsNode extends PLXMLNode {
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/collations", "Collations");

    public static final XMLChildListDeclaration<DatabaseNode> DATABASES;

    public static String getClassDescription() {
        return null;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public List<DatabaseNode> getDatabases() {
        return getChildList(DATABASES);
    }

    static {
        XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
        // Child elements are matched by the local name Database and parsed into DatabaseNode
        // instances.
        DATABASES = builder.childList("Database", DatabaseNode.class).withDescription("Contains the collations of one database type.").build();
    }
}
