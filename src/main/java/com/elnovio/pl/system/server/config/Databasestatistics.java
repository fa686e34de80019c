/*
 * Binds the databasestatistics element: four integer attributes with declared defaults and a list
 * of tablestatistics children. The int getters parse the attribute text with Integer.valueOf and
 * unbox it. isIncrementalUpdateThresholdPercentIncluded reports whether the threshold attribute is
 * present, checking by name.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class Databasestatistics extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "databasestatistics");

  static public String getClassDescription() {
    return "Top level element for database statistics parameters and overrides";
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Defaults are text parsed on read: sampling 100, degree 1, app server threads 1, incremental
   * threshold 10.
   */
  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE = XMLNodeMetadataBuilder.attribute("samplingpercentage", Integer.class).withDefault("100").build();
  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE = XMLNodeMetadataBuilder.attribute("databasedegree", Integer.class).withDefault("1").build();
  public static final XMLAttributeDeclaration<Integer> NUMAPPSERVERTHREADS = XMLNodeMetadataBuilder.attribute("numappserverthreads", Integer.class).withDefault("1").build();
  public static final XMLAttributeDeclaration<Integer> INCREMENTALUPDATETHRESHOLDPERCENT = XMLNodeMetadataBuilder.attribute("incrementalupdatethresholdpercent", Integer.class).withDefault("10").build();

  public static final XMLChildListDeclaration<Tablestatistics> TABLESTATISTICS = XMLNodeMetadataBuilder.childList("tablestatistics", Tablestatistics.class).build();

  //-----------------------------------------------------------------------------
  // Property getters
  //-----------------------------------------------------------------------------

  public int getSamplingpercentage() {
    // Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
    // including null.
    return Integer.valueOf(getAttributeValue(SAMPLINGPERCENTAGE));
  }

  public int getDatabasedegree() {
    return Integer.valueOf(getAttributeValue(DATABASEDEGREE));
  }

  public int getNumappserverthreads() {
    return Integer.valueOf(getAttributeValue(NUMAPPSERVERTHREADS));
  }

  public int getIncrementalUpdateThresholdPercent() {
    return Integer.valueOf(getAttributeValue(INCREMENTALUPDATETHRESHOLDPERCENT));
  }

  public boolean isIncrementalUpdateThresholdPercentIncluded() {
    // Checks by attribute name rather than by value. This lets callers tell a threshold that was
    // written from one left to its declared default of 10.
    return containsAttribute(INCREMENTALUPDATETHRESHOLDPERCENT.getAttributeName());
  }

  public List<Tablestatistics> getTablestatistics() {
    return getChildList(TABLESTATISTICS);
  }

}
