/*
 * Maps a scheduling XML element to six required string attributes, one per cron field; each field
 * is a shared static declaration built once, and each getter reads its attribute through that
 * declaration, returning the raw text without parsing it.
 */
package com.elnovio.pl.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * When a scheduled process runs: the six fields of a cron expression, each a list of comma separated
 * values or a start/every entry.
 */
public class CronSchedule extends PLXMLNode {

  /**
   * Each declaration pairs the XML attribute name with String as its value type and marks it
   * required.
   */
  public static final XMLAttributeDeclaration<String> SECONDS = XMLNodeMetadataBuilder.attribute("seconds", String.class)
          .required()
          .build();

  public static final XMLAttributeDeclaration<String> MINUTES = XMLNodeMetadataBuilder.attribute("minutes", String.class)
          .required()
          .build();

  public static final XMLAttributeDeclaration<String> HOURS = XMLNodeMetadataBuilder.attribute("hours", String.class)
          .required()
          .build();

  /**
   * The XML attribute names are all lower case, such as "dayofmonth"; the getter names follow
   * them, so getDayofmonth keeps that casing.
   */
  public static final XMLAttributeDeclaration<String> DAYOFMONTH = XMLNodeMetadataBuilder.attribute("dayofmonth", String.class)
          .required()
          .build();

  public static final XMLAttributeDeclaration<String> MONTH = XMLNodeMetadataBuilder.attribute("month", String.class)
          .required()
          .build();

  public static final XMLAttributeDeclaration<String> DAYOFWEEK = XMLNodeMetadataBuilder.attribute("dayofweek", String.class)
          .required()
          .build();

  public String getSeconds() {
    return getAttributeValue(SECONDS);
  }

  public String getMinutes() {
    return getAttributeValue(MINUTES);
  }

  public String getHours() {
    return getAttributeValue(HOURS);
  }

  public String getDayofmonth() {
    return getAttributeValue(DAYOFMONTH);
  }

  public String getMonth() {
    return getAttributeValue(MONTH);
  }

  public String getDayofweek() {
    return getAttributeValue(DAYOFWEEK);
  }
}
