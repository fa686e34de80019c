/*
 * Holds PostgreSQL DDL options for one table, named by the required table-name attribute. It has
 * an optional tablespace override child and a list of per-index DDL nodes. The declarations are
 * built in the static block and read by the getters. Unlike the database-level node, this class
 * adds no validation of its own.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class PostgresqlTableDdlXMLNode extends PLXMLNode {

    public static final XMLChildElementDeclaration<PostgresqlTableTablespacesXMLNode> PG_TABLE_TABLESPACES_XML_NODE;
    public static final XMLChildListDeclaration<PostgresqlIndexDdlXMLNode> PG_INDEX_DDL_XML_NODE_XML_CHILD_LIST;
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "postgresql-table-ddl");
    /**
     * Bound to the "table-name" attribute, the same XML name that the Oracle table node uses for
     * its TABLE_NAME.
     */
    public static final XMLAttributeDeclaration<String> NAME;


    public static String getClassDescription() {
        return "PostgreSQL DDL options for a specific table";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public String getTableName() {
        return this.getAttributeValue(NAME);
    }

    public PostgresqlTableTablespacesXMLNode getPgTableTablespacesXmlNode() {
        return this.getChildElement(PG_TABLE_TABLESPACES_XML_NODE);
    }

    public List<PostgresqlIndexDdlXMLNode> getPgIndexDdlXmlNodeList() {
        // Returns the list from getChildList as is, not a copy.
        return this.getChildList(PG_INDEX_DDL_XML_NODE_XML_CHILD_LIST);
    }

    static {
        PG_TABLE_TABLESPACES_XML_NODE = XMLNodeMetadataBuilder.childElement(PostgresqlTableTablespacesXMLNode.ELEMENT_NAME, PostgresqlTableTablespacesXMLNode.class).build();
        // The list name is taken from the local part of PostgresqlIndexDdlXMLNode.ELEMENT_NAME, so
        // renaming that element renames this list too. Reading that name also initializes
        // PostgresqlIndexDdlXMLNode first.
        PG_INDEX_DDL_XML_NODE_XML_CHILD_LIST = XMLNodeMetadataBuilder.childList(PostgresqlIndexDdlXMLNode.ELEMENT_NAME.getLocalPart(), PostgresqlIndexDdlXMLNode.class).build();
        NAME = XMLNodeMetadataBuilder.attribute("table-name", String.class).required().build();
    }
}
