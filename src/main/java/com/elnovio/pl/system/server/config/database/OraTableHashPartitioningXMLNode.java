/*
 * Reads the ora-table-hash-partitioning element for one table: an optional column to hash on and a
 * required number of partitions.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Hash partitioning of an Oracle table. Without hash-column, a keyable table is hashed on its ID
 * column.
 */
public class OraTableHashPartitioningXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-hash-partitioning");
  /**
   * This attribute is not required, and getHashColumn applies no fallback of its own. The ID
   * default named in the description is not applied in this class.
   */
  public static final XMLAttributeDeclaration<String> HASH_COLUMN = XMLNodeMetadataBuilder.attribute("hash-column", String.class)
      .withDescription("Column to hash on; defaults to ID for keyable tables.").build();
  public static final XMLAttributeDeclaration<Integer> NUM_PARTITIONS = XMLNodeMetadataBuilder.attribute("num-partitions", Integer.class)
      .withDescription("Number of hash partitions, 1 to 256.").required().build();

  public static String getClassDescription() {
    return "Hash partitioning for a particular Oracle table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getHashColumn() {
    return getTypedAttributeValue(HASH_COLUMN);
  }

  /**
   * Unboxes the Integer to int and relies on the required flag for a value being present. The
   * 1-to-256 range in the description is not checked here.
   */
  public int getNumPartitions() {
    return getTypedAttributeValue(NUM_PARTITIONS);
  }
}
