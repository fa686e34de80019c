/*
 * Models the ora-db-ddl element that holds database-wide Oracle DDL settings. It has a required
 * tablespaces child, optional compression and LOB children, and a list of per-table DDL nodes. The
 * static block builds these child declarations once when the class loads, and each getter reads
 * its child through the matching declaration. Schema validation adds an error when the enclosing
 * database node is not configured for Oracle.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * This is the top-level of the node hierarchy for Oracle DDL settings.
 */

public class OraDbDdlXMLNode extends PLXMLNode {

    /**
     * Marked required() in the static block, unlike the compression and LOB children.
     */
    public static final XMLChildElementDeclaration<TablespacesXMLNode> TABLESPACES;
    public static final XMLChildElementDeclaration<OraCompressionXMLNode> ORA_COMPRESSION_XML_NODE_XML_CHILD_ELEMENT;
    public static final XMLChildElementDeclaration<OraLobsXMLNode> ORA_LOBS_XML_NODE_XML_CHILD_ELEMENT;
    public static final XMLChildListDeclaration<OraTableDdlXMLNode> ORA_TABLE_DDL_XML_NODE_XML_CHILD_LIST;
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-db-ddl");

    public static String getClassDescription() {
        return "Oracle database DDL options";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    /**
     * Calls the base validation first, so errors found there are kept along with the Oracle check
     * below.
     */
    @Override
    protected void onValidateSchema(SchemaValidationResults results) {
        super.onValidateSchema(results);
        // The database node is taken from the grandparent, two levels up, so this element sits
        // under one intermediate element beneath the database element. A node with no parent, or
        // with no grandparent, skips the check and adds no error.
        if (getParent() != null) {
            final DatabaseXMLNode databaseNode = (DatabaseXMLNode) getParent().getParent();
            if (databaseNode != null && databaseNode.getDbtype() != DbConfigType.oracle)
                results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.DBException.OracleDDLOptionsCanOnlyBeUsedForOracle")));
        }
    }

    public OraCompressionXMLNode getOraCompressionXMLNode() {
        return this.getChildElement(ORA_COMPRESSION_XML_NODE_XML_CHILD_ELEMENT);
    }

    public TablespacesXMLNode getTablespaces() {
        return this.getChildElement(TABLESPACES);
    }

    public OraLobsXMLNode getOraLobsXmlNode() {
        return this.getChildElement(ORA_LOBS_XML_NODE_XML_CHILD_ELEMENT);
    }

    /**
     * Copies the child list into a fresh ArrayList, so callers can add or remove entries without
     * changing this node's own child list. The entries are still the same child node objects.
     */
    public List<OraTableDdlXMLNode> getOraTableDDLNodeList() {
        List<OraTableDdlXMLNode> nodes = new ArrayList<OraTableDdlXMLNode>();
        nodes.addAll(this.getChildList(ORA_TABLE_DDL_XML_NODE_XML_CHILD_LIST));
        return nodes;
    }

    static {
        // Reading each child class's ELEMENT_NAME and getClassDescription here initializes those
        // classes before this one finishes loading.
        TABLESPACES = XMLNodeMetadataBuilder.childElement(TablespacesXMLNode.ELEMENT_NAME, TablespacesXMLNode.class).
                required().withDescription(TablespacesXMLNode.getClassDescription()).build();
        ORA_COMPRESSION_XML_NODE_XML_CHILD_ELEMENT = XMLNodeMetadataBuilder.childElement(OraCompressionXMLNode.ELEMENT_NAME, OraCompressionXMLNode.class)
                .withDescription(OraCompressionXMLNode.getClassDescription()).build();
        ORA_LOBS_XML_NODE_XML_CHILD_ELEMENT = XMLNodeMetadataBuilder.childElement(OraLobsXMLNode.ELEMENT_NAME, OraLobsXMLNode.class)
                .withDescription(OraLobsXMLNode.getClassDescription()).build();
        ORA_TABLE_DDL_XML_NODE_XML_CHILD_LIST = XMLNodeMetadataBuilder.childList("ora-table-ddl-list", OraTableDdlXMLNode.class)
                .withDescription(OraTableDdlXMLNode.getClassDescription()).build();
    }
}
