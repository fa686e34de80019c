/*
 * Models the PostgreSQL counterpart of the Oracle database-level DDL node, with an optional
 * tablespaces child and a list of per-table DDL nodes declared in the static block. Validation
 * adds an error when the grandparent database node is not set to PostgreSQL.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

public class PostgresqlDbDdlXMLNode extends PLXMLNode {

    public static final XMLChildElementDeclaration<PostgresqlTablespacesXMLNode> PG_TABLESPACES_XML_NODE;
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "postgresql-db-ddl");
    public static final XMLChildListDeclaration<PostgresqlTableDdlXMLNode> PG_TABLE_DDL_XML_NODE_XML_CHILD_LIST;

    public static String getClassDescription() {
        return "PostgreSQL database DDL options";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    @Override
    protected void onValidateSchema(SchemaValidationResults results) {
        super.onValidateSchema(results);
        // Uses the same two-level lookup as the Oracle DDL node. A missing parent or grandparent
        // skips the check.
        if (getParent() != null) {
            final DatabaseXMLNode databaseNode = (DatabaseXMLNode) getParent().getParent();
            if (databaseNode != null && databaseNode.getDbtype() != DbConfigType.postgresql)
                results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.DBException.PostgreSQLDDLOptionsCanOnlyBeUsedForPostgreSQL")));
        }
    }

    public PostgresqlTablespacesXMLNode getPgTablespacesXMLNode() {
        return this.getChildElement(PG_TABLESPACES_XML_NODE);
    }

    public List<PostgresqlTableDdlXMLNode> getPgTableDdlNodeList() {
        // Returns what getChildList gives directly, without the copy that the Oracle list getters
        // make.
        return this.getChildList(PG_TABLE_DDL_XML_NODE_XML_CHILD_LIST);
    }

    static {
        // Declared without required(), so unlike the Oracle tablespaces child this one may be left
        // out.
        PG_TABLESPACES_XML_NODE = XMLNodeMetadataBuilder.childElement(PostgresqlTablespacesXMLNode.ELEMENT_NAME, PostgresqlTablespacesXMLNode.class).build();
        // Keyed by the literal "postgresql-table-ddl", which matches the local part of
        // PostgresqlTableDdlXMLNode.ELEMENT_NAME.
        PG_TABLE_DDL_XML_NODE_XML_CHILD_LIST = XMLNodeMetadataBuilder.childList("postgresql-table-ddl", PostgresqlTableDdlXMLNode.class).build();
    }
}
