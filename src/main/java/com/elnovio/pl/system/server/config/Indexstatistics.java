/*
 * Binds an indexstatistics element that identifies an index by its key columns and carries two
 * optional integer settings. The getters follow the same null-when-absent parsing as
 * Histogramstatistics, and the keycolumn children come back as a list.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class Indexstatistics extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "indexstatistics");

  static public String getClassDescription() {
    return "Database statistics parameters and overrides for a specific index (based on key columns)";
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE = XMLNodeMetadataBuilder.attribute("samplingpercentage", Integer.class).build();
  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE = XMLNodeMetadataBuilder.attribute("databasedegree", Integer.class).build();

  /**
   * Declared atLeastOne, so a valid element lists one or more key columns, each carrying a name
   * and a position.
   */
  public static final XMLChildListDeclaration<Keycolumn> KEYCOLUMNS = XMLNodeMetadataBuilder.childList("keycolumn", Keycolumn.class).atLeastOne().build();

  //-----------------------------------------------------------------------------
  // Property getters
  //-----------------------------------------------------------------------------

  public Integer getSamplingpercentage() {
    String val = getAttributeValue(SAMPLINGPERCENTAGE);
    // Null when the attribute is absent. Otherwise Integer.valueOf parses it and throws
    // NumberFormatException on non-numeric text.
    return val == null ? null : Integer.valueOf(val);
  }

  public Integer getDatabasedegree() {
    String val = getAttributeValue(DATABASEDEGREE);
    return val == null ? null : Integer.valueOf(val);
  }

  public List<Keycolumn> getKeycolumns() {
    return getChildList(KEYCOLUMNS);
  }

}
