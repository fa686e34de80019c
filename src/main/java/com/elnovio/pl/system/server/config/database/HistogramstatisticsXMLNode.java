/*
 * Names one column histogram and its bucket count, both required attributes. They are read back as
 * a name string and a parsed Integer.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Database statistics parameters and overrides for a histogram for column name
 */
public class HistogramstatisticsXMLNode 
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/database-config", "histogramstatistics");

  /**
   * name.
   */
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .build();

  /**
   * numbuckets.
   */
  public static final XMLAttributeDeclaration<Integer> NUMBUCKETS =
    XMLNodeMetadataBuilder.attribute("numbuckets", Integer.class)
      .required()
      .build();

  public static String getClassDescription()
  {
    return "Database statistics parameters and overrides for a specific histogram (based on column name)";
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getName()
  {
    return getAttributeValue(NAME);
  }

  public Integer getNumbuckets()
  {
    String value = getAttributeValue(NUMBUCKETS);
    // Returns null when the attribute text is null instead of failing. Non-numeric text still
    // throws NumberFormatException from Integer.valueOf, for example numbuckets="ten".
    return value == null ? null : Integer.valueOf(value);
  }
}
