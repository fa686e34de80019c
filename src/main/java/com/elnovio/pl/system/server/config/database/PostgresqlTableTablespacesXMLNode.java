/*
 * Overrides the table and index tablespaces for one PostgreSQL table through two optional string
 * attributes declared in the static block.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class PostgresqlTableTablespacesXMLNode extends PLXMLNode {

    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "postgresql-table-tablespaces");
    public static final XMLAttributeDeclaration<String> TABLE_TABLESPACE;
    public static final XMLAttributeDeclaration<String> INDEX_TABLESPACE;

    public static String getClassDescription() {
        return "Overrides default table and index tablespaces for a named table.";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public String getTableTablespace() {
        return this.getTypedAttributeValue(TABLE_TABLESPACE);
    }

    public String getIndexTablespace() {
        return this.getTypedAttributeValue(INDEX_TABLESPACE);
    }

    static {
        // Neither attribute is required or given a default, and nothing validates them, so the
        // element may appear with neither set.
        TABLE_TABLESPACE = XMLNodeMetadataBuilder.attribute("table-tablespace", String.class).build();
        INDEX_TABLESPACE = XMLNodeMetadataBuilder.attribute("index-tablespace", String.class).build();
    }
}
