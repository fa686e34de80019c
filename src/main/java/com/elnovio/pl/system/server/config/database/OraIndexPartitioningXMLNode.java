/*
 * Describes how one Oracle index is partitioned. A required partitioning-type attribute selects
 * LOCAL, HASH or RANGE, and the node also holds an optional hash partition count, an optional
 * range column list and a list of range partition children. The getters read these through
 * declarations built in the static block. Schema validation checks which range settings are
 * allowed for the chosen type and records a parse error for a bad mix rather than throwing.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Definition of partitioning for an index in Oracle.
 */
public class OraIndexPartitioningXMLNode extends PLXMLNode {

    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-index-partitioning");
    public static final XMLAttributeDeclaration<Integer> NUM_HASH_PARTITIONS;
    public static final XMLAttributeDeclaration<String> RANGE_PARTITIONING_COLUMN_LIST;
    public static final XMLChildListDeclaration<OraIndexRangePartitionXMLNode> ORA_INDEX_RANGE_PARTITION_XML_NODE;
    /**
     * The constant is used only inside the num-hash-partitions description text. That attribute is
     * built without withDefault, so any fallback to 128 has to be applied by whoever reads
     * getNumPartitions.
     */
    public static final int DEFAULT_NUM_HASH_PARTITIONS = 128;
    public static final XMLAttributeDeclaration<OracleIndexPartitioningType> PARTITIONING_TYPE;

    public static String getClassDescription() {
        return "If present, defines partitioning for the index";
    }

    /**
     * HASH and LOCAL reject any range column list or range partition child, and RANGE needs both a
     * column list and at least one range partition. For example, partitioning-type="RANGE" with
     * range-partitioning-column-list set but no ora-index-range-partition children adds the RANGE
     * error. The same attributes with type HASH add the HASH error instead.
     */
    @Override
    protected void onValidateSchema(SchemaValidationResults results) {
        super.onValidateSchema(results);
        // Any value other than the three handled cases goes to default and is not checked.
        switch (this.getPartitioningType()) {
            case HASH:
                // The list getter always builds a new list, so the isEmpty test is what decides
                // this branch.
                if (this.getRangePartitioningColumnList() != null || (this.getOraIndexRangePartitionXMLNodeList() != null && !this.getOraIndexRangePartitionXMLNodeList().isEmpty()))
                    results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.Configuration.IndexPartition.HashAndRangePartitioningExclusive")));
                break;
            case RANGE:
                if (this.getRangePartitioningColumnList() == null || this.getOraIndexRangePartitionXMLNodeList().isEmpty())
                    results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.Configuration.IndexPartition.RangePartitioningRequiresColListAndRange")));
                break;
            case LOCAL:
                // Uses the same condition as HASH but reports a different message key.
                if (this.getRangePartitioningColumnList() != null || (this.getOraIndexRangePartitionXMLNodeList() != null && !this.getOraIndexRangePartitionXMLNodeList().isEmpty()))
                    results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.Configuration.IndexPartition.LocalityLocalInvalidIfTableNotPartitioned")));
                break;
            default:
                break;
        }
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public OracleIndexPartitioningType getPartitioningType() {
        return this.getTypedAttributeValue(PARTITIONING_TYPE);
    }

    /**
     * Validation never compares this value with the partitioning type, so setting it under RANGE
     * or LOCAL adds no error.
     */
    public Integer getNumPartitions() {
        return this.getTypedAttributeValue(NUM_HASH_PARTITIONS);
    }

    public String getRangePartitioningColumnList() {
        return this.getTypedAttributeValue(RANGE_PARTITIONING_COLUMN_LIST);
    }

    /**
     * Returns a copy of the child list, so changes made by the caller do not reach the node.
     */
    public List<OraIndexRangePartitionXMLNode> getOraIndexRangePartitionXMLNodeList() {
        List<OraIndexRangePartitionXMLNode> oraIndexRangePartitions = new ArrayList<OraIndexRangePartitionXMLNode>();
        oraIndexRangePartitions.addAll(this.getChildList(ORA_INDEX_RANGE_PARTITION_XML_NODE));
        return oraIndexRangePartitions;
    }

    static {
        // Declared required, so every element carries a type for the switch in onValidateSchema.
        PARTITIONING_TYPE = XMLNodeMetadataBuilder.attribute("partitioning-type", OracleIndexPartitioningType.class)
                .withDescription("If specified, sets the partitioning type to LOCAL (inherit from the table), HASH or RANGE.  If HASH, specify the number of partitions to use.  If RANGE, specify the range partitioning column list, and the partition upper limits with one or more ora-index-range-partition elements.")
                .required().build();
        NUM_HASH_PARTITIONS = XMLNodeMetadataBuilder.attribute("num-hash-partitions", Integer.class)
                .withDescription("The number of hash partitions to define. Default: " + DEFAULT_NUM_HASH_PARTITIONS).build();
        // Kept as one free-text string; nothing in this class splits it into column names.
        RANGE_PARTITIONING_COLUMN_LIST = XMLNodeMetadataBuilder.attribute("range-partitioning-column-list", String.class)
                .withDescription("If specified, sets global range paritioning column list.  Requires the definition one or more ora-index-range-partition's.  Do not specify the last range which will be VALUES LESS THAN (MAXVALUE).  Mutually exclusive with presence of ora-index-hash-partitioning node.").build();
        ORA_INDEX_RANGE_PARTITION_XML_NODE = XMLNodeMetadataBuilder.childList(OraIndexRangePartitionXMLNode.ELEMENT_NAME, OraIndexRangePartitionXMLNode.class)
                .withDescription(OraIndexRangePartitionXMLNode.getClassDescription()).build();
    }
}
