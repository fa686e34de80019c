/*
 * Typed view over the versiontriggers container element. Two Integer attributes hold global
 * settings with string defaults, and a child list declaration gathers nested versiontrigger
 * elements as Versiontrigger nodes.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Metadata for versiontriggers
 */
@SuppressWarnings({"UnusedDeclaration"})
public class Versiontriggers extends PLXMLNode {
  /**
   * The default element name
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "versiontriggers");

  // Value is in seconds, so the default "600" is ten minutes. Its description says this default
  // must stay in step with UpgraderConfiguration.
  public static final XMLAttributeDeclaration<Integer> DBMSPERFINFOTHRESHOLD = XMLNodeMetadataBuilder.attribute(
      "dbmsperfinfothreshold", Integer.class)
      .withDefault("600")
      .withDescription("Threshold, in seconds, for whether or not to persist DBMS-specific performance " +
          "instrumentation " +
          " NOTE: Defaults must be kept in synch with UpgraderConfiguration")
      .build();
  // Global default of 2 for insert/select parallelism, which individual version triggers can
  // exploit.
  public static final XMLAttributeDeclaration<Integer> DEGREEOFPARALLELISMFORINSERTSELECTS = XMLNodeMetadataBuilder.attribute(
      "degreeofparallelismforinsertselects", Integer.class)
      .withDefault("2")
      .withDescription("Global default degree of parallelism for version triggers that exploit parallelism when " +
          "executing insert/selects " +
          " NOTE: Only applicable for Oracle")
      .build();

  // Nested elements named versiontrigger are parsed as Versiontrigger, whose own declarations
  // describe each entry.
  public static final XMLChildListDeclaration<Versiontrigger> VERSIONTRIGGERS = XMLNodeMetadataBuilder.childList(
      "versiontrigger", Versiontrigger.class)
      .build();

  public static String getClassDescription() {
    return "Top level element for upgrade parameters and overrides for version triggers";
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  // The Integer is unboxed to int here, so a null typed value would throw NullPointerException.
  public int getDbmsperfinfothreshold() {
    return getTypedAttributeValue(DBMSPERFINFOTHRESHOLD);
  }

  public int getDegreeofparallelismforinsertselects() {
    return getTypedAttributeValue(DEGREEOFPARALLELISMFORINSERTSELECTS);
  }

  // One Versiontrigger for each nested versiontrigger element, fetched through the child list
  // declaration.
  public List<Versiontrigger> getVersiontriggers() {
    return getChildList(VERSIONTRIGGERS);
  }
}
