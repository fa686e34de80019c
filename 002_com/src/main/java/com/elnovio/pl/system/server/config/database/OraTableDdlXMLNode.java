/*
 * Describes the XML element in the database-config namespace that holds the DDL settings for one
 * Oracle table. It has a required table-name attribute and at most one child each for tablespaces,
 * compression, hash partitioning, date-interval partitioning and LOBs. It also has a repeatable
 * ora-index-ddl list. The static declarations register these attributes and children with the
 * parser framework, and each getter reads its value back through the same declaration object.
 * Schema validation adds one rule of its own: a table may not declare both hash and date-interval
 * partitioning.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.PLDisplayKeys;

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

public class OraTableDdlXMLNode extends PLXMLNode {
   public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-ddl");

   /**
    * This is the only attribute of this node, and it is declared required with no default.
    */
   public static final XMLAttributeDeclaration<String> TABLE_NAME = XMLNodeMetadataBuilder.attribute("table-name", String.class).required().build();

   public static final XMLChildElementDeclaration<OraTableTablespacesXMLNode> ORA_TABLE_TABLESPACES_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableTablespacesXMLNode.ELEMENT_NAME, OraTableTablespacesXMLNode.class)
      .withDescription(OraTableTablespacesXMLNode.getClassDescription())
      .build();
   public static final XMLChildElementDeclaration<OraTableCompressionXMLNode> ORA_TABLE_COMPRESSION_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableCompressionXMLNode.ELEMENT_NAME, OraTableCompressionXMLNode.class)
      .withDescription(OraTableCompressionXMLNode.getClassDescription())
      .build();
   public static final XMLChildElementDeclaration<OraTableHashPartitioningXMLNode> ORA_TABLE_HASH_PARTITIONING_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableHashPartitioningXMLNode.ELEMENT_NAME, OraTableHashPartitioningXMLNode.class)
      .withDescription(OraTableHashPartitioningXMLNode.getClassDescription())
      .build();
   public static final XMLChildElementDeclaration<OraTableDateIntervalPartitioningXMLNode> ORA_TABLE_DATE_INTERVAL_PARTITIONING_XML_NODE = XMLNodeMetadataBuilder.childElement(OraTableDateIntervalPartitioningXMLNode.ELEMENT_NAME, OraTableDateIntervalPartitioningXMLNode.class)
      .withDescription(OraTableDateIntervalPartitioningXMLNode.getClassDescription())
      .build();
   public static final XMLChildElementDeclaration<OraLobsXMLNode> ORA_LOBS_XML_NODE = XMLNodeMetadataBuilder.childElement(OraLobsXMLNode.ELEMENT_NAME, OraLobsXMLNode.class)
   .withDescription(OraLobsXMLNode.getClassDescription())
   .build();
   /**
    * Unlike the single children, the index list is keyed by a plain local-name string rather than
    * a child class's ELEMENT_NAME QName. It also carries no description.
    */
   public static final XMLChildListDeclaration<OraIndexDdlXMLNode> ORA_INDEX_DDL_XML_NODE = XMLNodeMetadataBuilder.childList("ora-index-ddl", OraIndexDdlXMLNode.class)
      .build();

   // ------------------------------------------------------------------------------------------------------------------------

   public static String getClassDescription() {
      return "DDL parameters and overrides for a particular Oracle table";
   }

   @Override
   public QName getDefaultQName() {
      return ELEMENT_NAME;
   }

   public String getTableName() {
      return getAttributeValue(TABLE_NAME);
   }

   /**
    * Copies the child list into a new ArrayList, so a caller can add to or remove from the result
    * without changing the node's own list.
    */
   public List<OraIndexDdlXMLNode> getOraIndexDdlXMLNodeList() {
      return new ArrayList<OraIndexDdlXMLNode>(getChildList(ORA_INDEX_DDL_XML_NODE));
   }

   /**
    * Each single-child getter returns null when the element is absent, which is how
    * onValidateSchema tests whether a kind of partitioning is present.
    */
   public OraTableTablespacesXMLNode getTableTablespacesXMLNode() {
      return getChildElement(ORA_TABLE_TABLESPACES_XML_NODE);
   }

   public OraTableCompressionXMLNode getOraTableCompressionXmlNode() {
      return getChildElement(ORA_TABLE_COMPRESSION_XML_NODE);
   }

   public OraTableHashPartitioningXMLNode getTableHashPartitioningXMLNode() {
      return getChildElement(ORA_TABLE_HASH_PARTITIONING_XML_NODE);
   }

   public OraTableDateIntervalPartitioningXMLNode getTableDateIntervalPartitioningXMLNode() {
      return getChildElement(ORA_TABLE_DATE_INTERVAL_PARTITIONING_XML_NODE);
   }

   public OraLobsXMLNode getOraLobsXMLNode() {
      return getChildElement(ORA_LOBS_XML_NODE);
   }

   @Override
   protected void onValidateSchema(final SchemaValidationResults schemaValidationResults) {
      // The base validation runs first, so the framework's own errors are recorded before the
      // partitioning rule adds its error.
      super.onValidateSchema(schemaValidationResults);

      // Hash and date-interval partitioning exclude each other. With both present, one error is
      // added at this node's location. Either one alone, or neither, passes.
      if (getTableHashPartitioningXMLNode() != null && getTableDateIntervalPartitioningXMLNode() != null) {
         schemaValidationResults.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_Configuration_TablePartition_OnlyOneOfHashOrDateInterval));
      }
   }

}
