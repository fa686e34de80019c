/*
 * Reads the ora-table-date-interval-partitioning element, which gives the column and the interval
 * length for one table's date interval partitioning. Both attributes are declared required, and
 * the getters return them with no fallback.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Date interval partitioning of an Oracle table on a non-null timestamp column.
 */
public class OraTableDateIntervalPartitioningXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-date-interval-partitioning");
  public static final XMLAttributeDeclaration<String> DATE_COLUMN = XMLNodeMetadataBuilder.attribute("date-column", String.class)
      .withDescription("Non-nullable datetime column to partition on.").required().build();
  /**
   * The interval text is parsed into OracleDateIntervalPartitioningLength. Only DAILY, WEEKLY,
   * MONTHLY, QUARTERLY or YEARLY fit the declared type.
   */
  public static final XMLAttributeDeclaration<OracleDateIntervalPartitioningLength> INTERVAL = XMLNodeMetadataBuilder.attribute("interval", OracleDateIntervalPartitioningLength.class)
      .withDescription("Length of each partition's interval.").required().build();

  public static String getClassDescription() {
    return "Date interval partitioning for a particular Oracle table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Returns the column name as written. Nothing here checks that the column exists, holds dates or
   * is non-nullable.
   */
  public String getDateColumn() {
    return getTypedAttributeValue(DATE_COLUMN);
  }

  public OracleDateIntervalPartitioningLength getInterval() {
    return getTypedAttributeValue(INTERVAL);
  }
}
