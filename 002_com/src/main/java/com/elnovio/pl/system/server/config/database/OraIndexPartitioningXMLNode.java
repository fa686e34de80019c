/*
 * Describes how an Oracle index is partitioned. It has a required partitioning type, an optional
 * hash partition count, an optional range column list and a list of range-partition child
 * elements. Validation checks these settings against the chosen type. HASH and LOCAL forbid any
 * range settings. RANGE needs both the column list and at least one range-partition child. Each
 * check adds an error to the results rather than throwing.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class OraIndexPartitioningXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-index-partitioning");
  
  /**
   * Declared required because onValidateSchema switches on this value, and switching on a null
   * enum throws.
   */
  public static final XMLAttributeDeclaration <OracleIndexPartitioningType>PARTITIONING_TYPE =
      XMLNodeMetadataBuilder.attribute("partitioning-type", OracleIndexPartitioningType.class)
      .withDescription("If specified, sets the partitioning type to LOCAL (inherit from the table), " +
                       "HASH or RANGE.  If HASH, specify the number of partitions to use. " +
                       " If RANGE, specify the range partitioning column list, and the partition upper limits with one or more ora-index-range-partition elements.").
      required().
      build();
  /**
   * In this class the constant appears only in the attribute description text. getNumPartitions
   * does not substitute it.
   */
  public static final int DEFAULT_NUM_HASH_PARTITIONS = 128;
  public static final XMLAttributeDeclaration <Integer>NUM_HASH_PARTITIONS =
      XMLNodeMetadataBuilder.attribute("num-hash-partitions", Integer.class)
      .withDescription("The number of hash partitions to define. Default: " + DEFAULT_NUM_HASH_PARTITIONS).
      build();
  /**
   * Only meaningful for RANGE. Setting it with HASH or LOCAL makes validation report an error.
   */
  public static final XMLAttributeDeclaration <String>RANGE_PARTITIONING_COLUMN_LIST =
      XMLNodeMetadataBuilder.attribute("range-partitioning-column-list", String.class)
      .withDescription("If specified, sets global range paritioning column list.  " +
                       "Requires the definition one or more ora-index-range-partition's."
    		  + "  Do not specify the last range which will be VALUES LESS THAN (MAXVALUE)."
    		  + "  Mutually exclusive with presence of ora-index-hash-partitioning node.").
      build();
  
  /**
   * Collection of range partition specifications
   */
  public static final XMLChildListDeclaration<OraIndexRangePartitionXMLNode> ORA_INDEX_RANGE_PARTITION_XML_NODE =
      XMLNodeMetadataBuilder.childList(OraIndexRangePartitionXMLNode.ELEMENT_NAME, OraIndexRangePartitionXMLNode.class).
        withDescription(OraIndexRangePartitionXMLNode.getClassDescription()).
        build();

  
  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    return "If present, defines partitioning for the index";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  
  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // The base checks run before the type-specific combination checks.
    super.onValidateSchema(results);
    // Each case adds at most one error, so a node gets no more than one partitioning combination
    // error per validation.
    switch(getPartitioningType()) {
    case HASH:
      // range partitioning can't exist
      if (getRangePartitioningColumnList() != null || 
            (getOraIndexRangePartitionXMLNodeList() != null && 
             !getOraIndexRangePartitionXMLNodeList().isEmpty())) {
        results.addError(new XMLParseError(this, this.getLocation(),
            PLDisplayKeys.Java_Database_Configuration_IndexPartition_HashAndRangePartitioningExclusive));
      }
      break;
    case RANGE:
      // list and at least one range must exist
      if (getRangePartitioningColumnList() == null || 
            (getOraIndexRangePartitionXMLNodeList() == null ||
             getOraIndexRangePartitionXMLNodeList().isEmpty())) {        
        results.addError(new XMLParseError(this, this.getLocation(),
           PLDisplayKeys.Java_Database_Configuration_IndexPartition_RangePartitioningRequiresColListAndRange));
      }
      break;
    case LOCAL:
      // range partitioning can't exist
      if (getRangePartitioningColumnList() != null || 
            (getOraIndexRangePartitionXMLNodeList() != null && !getOraIndexRangePartitionXMLNodeList().isEmpty())) {
        results.addError(new XMLParseError(this, this.getLocation(),
            PLDisplayKeys.Java_Database_Configuration_IndexPartition_LocalityLocalInvalidIfTableNotPartitioned));
      }
      break;
    // Any other type value passes without a combination check.
    default:
      break;
    }
  }

  public OracleIndexPartitioningType getPartitioningType() {
    return getTypedAttributeValue(PARTITIONING_TYPE);
  }

  /**
   * Returns the typed attribute as stored, with no fallback to DEFAULT_NUM_HASH_PARTITIONS here.
   */
  public Integer getNumPartitions() {
    return getTypedAttributeValue(NUM_HASH_PARTITIONS);
  }

  public String getRangePartitioningColumnList() {
    return getTypedAttributeValue(RANGE_PARTITIONING_COLUMN_LIST);
  }

  /**
   * Each call copies the child list into a new ArrayList. Callers may change the result without
   * touching this node's children, and validation builds a new copy on every call it makes.
   */
  public List<OraIndexRangePartitionXMLNode> getOraIndexRangePartitionXMLNodeList() {
    return new ArrayList<>(getChildList(ORA_INDEX_RANGE_PARTITION_XML_NODE));
  }
  
  
}
