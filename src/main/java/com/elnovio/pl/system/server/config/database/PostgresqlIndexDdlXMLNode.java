/*
 * Identifies a PostgreSQL index by its required key-columns string and carries an optional index
 * tablespace override. Both attribute declarations are built in the static block.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class PostgresqlIndexDdlXMLNode extends PLXMLNode {
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "postgresql-index-ddl");
    public static final XMLAttributeDeclaration<String> KEY_COLUMNS;
    public static final XMLAttributeDeclaration<String> INDEX_TABLESPACE;

    public static String getClassDescription() {
        return "PostgreSQL DDL options for a specific index (based on key columns)";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    /**
     * Returns the raw string, for example "account_id, created DESC" as the attribute description
     * allows. This class does not parse it into columns.
     */
    public String getKeyColumns() {
        return this.getAttributeValue(KEY_COLUMNS);
    }

    public String getIndexTablespace() {
        return this.getTypedAttributeValue(INDEX_TABLESPACE);
    }

    static {
        KEY_COLUMNS = XMLNodeMetadataBuilder.attribute("key-columns", String.class).withDescription("Comma delimited list of keycolumns in order.  Specify DESC after the column name if for descending sort order on that column.").required().build();
        // Optional, with no description and no default.
        INDEX_TABLESPACE = XMLNodeMetadataBuilder.attribute("index-tablespace", String.class).build();
    }
}
