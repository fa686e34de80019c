/*
 * Reads statistics settings for one named table: an optional sampling percentage and database
 * degree, an action that defaults to update, and lists of index and histogram statistics children.
 * The numeric getters turn the attribute text into an Integer and keep absence as null, so a
 * caller can fall back to its own value. The action getter maps the text onto
 * TablestatisticsActionConfigType.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Database statistics parameters and overrides for a single table, with optional
 * index and histogram statistics children.
 */
public class Tablestatistics
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "tablestatistics" );

  public static String getClassDescription() {
    return "Top level element for database statistics parameters and overrides for a specific table";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  public String getName() { return getAttributeValue( NAME ); }
  /**
   * Returns null when the attribute is missing instead of parsing. For example,
   * samplingpercentage="25" gives 25, while an absent attribute gives null rather than zero.
   */
  public Integer getSamplingpercentage() {
    String value = getAttributeValue( SAMPLINGPERCENTAGE );
    return value == null ? null : Integer.valueOf( value );
  }
  public Integer getDatabasedegree() {
    String value = getAttributeValue( DATABASEDEGREE );
    return value == null ? null : Integer.valueOf( value );
  }

  /**
   * valueOf matches constant names exactly and is case-sensitive, so the text must be lowercase,
   * such as "delete"; "DELETE" throws IllegalArgumentException.
   */
  public TablestatisticsActionConfigType getActionType() { return TablestatisticsActionConfigType.valueOf(getAttributeValue( ACTION ) ); }
  public List<Indexstatistics> getIndexstatistics() { return getChildList( INDEXSTATISTICS); }
  public List<Histogramstatistics> getHistogramstatistics() { return getChildList( HISTOGRAMSTATISTICS); }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute( "name", String.class ).required().build();
  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE = XMLNodeMetadataBuilder.attribute( "samplingpercentage", Integer.class ).build();
  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE = XMLNodeMetadataBuilder.attribute( "databasedegree", Integer.class ).build();
  public static final XMLChildListDeclaration<Indexstatistics> INDEXSTATISTICS = XMLNodeMetadataBuilder.childList( "indexstatistics", Indexstatistics.class ).build();
  public static final XMLChildListDeclaration<Histogramstatistics> HISTOGRAMSTATISTICS = XMLNodeMetadataBuilder.childList( "histogramstatistics", Histogramstatistics.class ).build();
  /**
   * Declared with the default "update", which is spelled like the lowercase enum constant that
   * getActionType parses.
   */
  public static final XMLAttributeDeclaration<TablestatisticsActionConfigType> ACTION = XMLNodeMetadataBuilder.attribute( "action", TablestatisticsActionConfigType.class ).withDefault( "update").build();
}
