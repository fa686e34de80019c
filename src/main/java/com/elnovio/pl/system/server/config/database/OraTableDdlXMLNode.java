/*
 * Models Oracle DDL settings for one table, named by the required table-name attribute. Optional
 * child elements cover tablespaces, compression, LOB storage, and either hash or date-interval
 * partitioning. A child list holds per-index DDL nodes. The static block builds all of these
 * declarations, and the getters look up children through them, with the index list returned as a
 * copy. Validation only checks the two partitioning children against each other.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The root node of the hierarchy defining Oracle DDL settings for a table.
 */
public class OraTableDdlXMLNode extends PLXMLNode {

    public static final XMLAttributeDeclaration<String> TABLE_NAME;
    public static final XMLChildElementDeclaration<OraTableTablespacesXMLNode> ORA_TABLE_TABLESPACES_XML_NODE;
    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-ddl");
    public static final XMLChildElementDeclaration<OraTableCompressionXMLNode> ORA_TABLE_COMPRESSION_XML_NODE;
    public static final XMLChildElementDeclaration<OraTableHashPartitioningXMLNode> ORA_TABLE_HASH_PARTITIONING_XML_NODE;
    public static final XMLChildElementDeclaration<OraTableDateIntervalPartitioningXMLNode> ORA_TABLE_DATE_INTERVAL_PARTITIONING_XML_NODE;
    public static final XMLChildElementDeclaration<OraLobsXMLNode> ORA_LOBS_XML_NODE;
    public static final XMLChildListDeclaration<OraIndexDdlXMLNode> ORA_INDEX_DDL_XML_NODE;

    public static String getClassDescription() {
        return "DDL parameters and overrides for a particular Oracle table";
    }

    /**
     * Calls the base validation first, then adds its own check.
     */
    @Override
    protected void onValidateSchema(SchemaValidationResults results) {
        super.onValidateSchema(results);
        // Adds one error only when both partitioning children are present. Either child alone
        // passes, and so does having neither, which leaves the table unpartitioned by this node.
        if (this.getTableHashPartitioningXMLNode() != null && this.getTableDateIntervalPartitioningXMLNode() != null) {
            results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.Configuration.TablePartition.OnlyOneOfHashOrDateInterval")));
        }
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    /**
     * Reads the raw value with getAttributeValue, unlike the typed getters in the other nodes. The
     * attribute is declared as a String, so the result is the same type.
     */
    public String getTableName() {
        return this.getAttributeValue(TABLE_NAME);
    }

    /**
     * Built as a raw ArrayList and filled with the child list, so callers get a separate list they
     * can modify without affecting the node.
     */
    public List<OraIndexDdlXMLNode> getOraIndexDdlXMLNodeList() {
        List<OraIndexDdlXMLNode> oraIndexDdlXmlNodeList = new ArrayList();
        oraIndexDdlXmlNodeList.addAll(this.getChildList(ORA_INDEX_DDL_XML_NODE));
        return oraIndexDdlXmlNodeList;
    }

    public OraTableTablespacesXMLNode getTableTablespacesXMLNode() {
        return this.getChildElement(ORA_TABLE_TABLESPACES_XML_NODE);
    }

    public OraTableCompressionXMLNode getOraTableCompressionXmlNode() {
        return this.getChildElement(ORA_TABLE_COMPRESSION_XML_NODE);
    }

    public OraTableHashPartitioningXMLNode getTableHashPartitioningXMLNode() {
        return this.getChildElement(ORA_TABLE_HASH_PARTITIONING_XML_NODE);
    }

    public OraTableDateIntervalPartitioningXMLNode getTableDateIntervalPartitioningXMLNode() {
        return this.getChildElement(ORA_TABLE_DATE_INTERVAL_PARTITIONING_XML_NODE);
    }

    public OraLobsXMLNode getOraLobsXMLNode() {
        return this.getChildElement(ORA_LOBS_XML_NODE);
    }

    static {
        // table-name is the only item declared required on this node; every child element and the
        // index list are optional.
        TABLE_NAME = XMLNodeMetadataBuilder.attribute("table-name", String.class).required().build();
        ORA_TABLE_TABLESPACES_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableTablespacesXMLNode.ELEMENT_NAME, OraTableTablespacesXMLNode.class)
                .withDescription(OraTableTablespacesXMLNode.getClassDescription()).build();
        ORA_TABLE_COMPRESSION_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableCompressionXMLNode.ELEMENT_NAME, OraTableCompressionXMLNode.class)
                .withDescription(OraTableCompressionXMLNode.getClassDescription()).build();
        ORA_TABLE_HASH_PARTITIONING_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableHashPartitioningXMLNode.ELEMENT_NAME, OraTableHashPartitioningXMLNode.class)
                .withDescription(OraTableHashPartitioningXMLNode.getClassDescription()).build();
        ORA_TABLE_DATE_INTERVAL_PARTITIONING_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableDateIntervalPartitioningXMLNode.ELEMENT_NAME, OraTableDateIntervalPartitioningXMLNode.class)
                .withDescription(OraTableDateIntervalPartitioningXMLNode.getClassDescription()).build();
        ORA_LOBS_XML_NODE = XMLNodeMetadataBuilder.childElement(OraLobsXMLNode.ELEMENT_NAME, OraLobsXMLNode.class)
                .withDescription(OraLobsXMLNode.getClassDescription()).build();
        // The index list is keyed by the literal "ora-index-ddl" and carries no description,
        // unlike the child elements above.
        ORA_INDEX_DDL_XML_NODE = XMLNodeMetadataBuilder.childList("ora-index-ddl", OraIndexDdlXMLNode.class).build();
    }
}
