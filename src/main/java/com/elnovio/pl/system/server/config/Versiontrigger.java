/*
 * Typed view over a versiontrigger element in the config namespace. Each static attribute
 * declaration gives an attribute's name, Java type, optional default, and description. The
 * instance getters read parsed values through the PLXMLNode base by passing in those declarations,
 * so a declaration and its getter must agree on type.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Metadata for versiontrigger
 */
@SuppressWarnings({"UnusedDeclaration"})
public class Versiontrigger extends PLXMLNode {
  /**
   * The default element name
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "versiontrigger");

  // Required and has no default; getName returns the raw string.
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute(
      "name", String.class)
      .required()
      .withDescription("Name of the version trigger")
      .build();
  // The default is the string "false", converted to Boolean by the typed declaration; the
  // description notes that counters are kept only when execution exceeds the threshold set on the
  // parent versiontriggers element.
  public static final XMLAttributeDeclaration<Boolean> RECORDCOUNTERS = XMLNodeMetadataBuilder.attribute(
      "recordcounters", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not to record the values of DBMS-specific counters at the beginning and end of each execution " +
          " of a version trigger with the specified name.  NOTE: Values will only be persisted with the upgrade instrumentation " +
          "if the execution time of the version trigger exceeds the configured threshold")
      .build();
  // Same shape as RECORDCOUNTERS: typed as Boolean, default "false", read by
  // isExtendedquerytracingenabled.
  public static final XMLAttributeDeclaration<Boolean> EXTENDEDQUERYTRACINGENABLED = XMLNodeMetadataBuilder.attribute(
      "extendedquerytracingenabled", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not extended query tracing is enables for the SQL executed within the version trigger " +
          " NOTE: Currently only applicable to Oracle (10046)")
      .build();
  // Same shape again, with its own default "false", read by isQueryoptimizertracingenabled.
  public static final XMLAttributeDeclaration<Boolean> QUERYOPTIMIZERTRACINGENABLED = XMLNodeMetadataBuilder.attribute(
      "queryoptimizertracingenabled", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not query optimizer tracing is enables for the SQL executed within the version trigger " +
          " NOTE: Currently only applicable to Oracle (10053)")
      .build();
  // Unlike NAME, this is neither required nor given a default. The description says only the hint
  // body is supplied and the comment wrapping is added elsewhere.
  public static final XMLAttributeDeclaration<String> UPDATEJOINHINTBODY = XMLNodeMetadataBuilder.attribute(
      "updatejoinhintbody", String.class)
      .withDescription("Optional hint for the UPDATE of a join within the version trigger.  This can be used to force a particular " +
          "type of join or a join order " +
          " NOTE: Specify the body of the hint.  The body of the hint will be automatically placed in the correct comment format " +
          "(surrounded by /*+ */ " +
          " NOTE: Currently only applicable to Oracle")
      .build();

  public static String getClassDescription() {
    return "Top level element for upgrade parameters and overrides for version trigger";
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  // Auto-unboxing happens here: the Boolean from getTypedAttributeValue becomes a primitive, which
  // would throw NullPointerException if the value were null.
  public boolean isRecordcounters() {
    return getTypedAttributeValue(RECORDCOUNTERS);
  }

  public boolean isExtendedquerytracingenabled() {
    return getTypedAttributeValue(EXTENDEDQUERYTRACINGENABLED);
  }

  public boolean isQueryoptimizertracingenabled() {
    return getTypedAttributeValue(QUERYOPTIMIZERTRACINGENABLED);
  }

  // Read as a plain string through getAttributeValue, with no typed conversion.
  public String getUpdatejoinhintbody() {
    return getAttributeValue(UPDATEJOINHINTBODY);
  }
}
