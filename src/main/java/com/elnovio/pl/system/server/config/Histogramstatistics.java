/*
 * Binds a histogramstatistics element keyed by a required name, with three optional integer
 * settings that have no declared defaults. Each numeric getter returns null when its attribute is
 * absent and otherwise parses it. This lets callers tell an unset value from a given one.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class Histogramstatistics extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "histogramstatistics");

  static public String getClassDescription() {
    return "Database statistics parameters and overrides for a specific histogram (based on column name)";
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  /**
   * Unlike the databasestatistics attributes, these declare no default.
   */
  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE = XMLNodeMetadataBuilder.attribute("samplingpercentage", Integer.class).build();
  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE = XMLNodeMetadataBuilder.attribute("databasedegree", Integer.class).build();
  public static final XMLAttributeDeclaration<Integer> NUMBUCKETS = XMLNodeMetadataBuilder.attribute("numbuckets", Integer.class).build();

  //-----------------------------------------------------------------------------
  // Property getters
  //-----------------------------------------------------------------------------

  public String getName() {
    return getAttributeValue(NAME);
  }

  public Integer getSamplingpercentage() {
    String val = getAttributeValue(SAMPLINGPERCENTAGE);
    // Boxed Integer rather than int, so absence can be returned as null. Text that is not a
    // decimal integer throws NumberFormatException.
    return val == null ? null : Integer.valueOf(val);
  }

  public Integer getDatabasedegree() {
    String val = getAttributeValue(DATABASEDEGREE);
    return val == null ? null : Integer.valueOf(val);
  }

  public Integer getNumbuckets() {
    String val = getAttributeValue(NUMBUCKETS);
    return val == null ? null : Integer.valueOf(val);
  }

}
