/*
 * Describes a tablestatistics element, which holds statistics settings for one table named by its
 * required name attribute. It carries optional sampling percentage and database degree values, an
 * action that defaults to update, and a list of histogramstatistics children. The numeric and
 * action getters read raw attribute strings and convert them themselves. A value that cannot be
 * converted therefore throws from the getter.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class TablestatisticsXMLNode extends PLXMLNode {
  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "tablestatistics");

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();

  /**
   * No default is declared, so getSamplingpercentage returns null when the attribute is absent.
   */
  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE = XMLNodeMetadataBuilder.attribute("samplingpercentage", Integer.class).build();

  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE = XMLNodeMetadataBuilder.attribute("databasedegree", Integer.class).build();

  /**
   * The child list is declared by local name alone, unlike the QName used for this element itself.
   */
  public static final XMLChildListDeclaration<HistogramstatisticsXMLNode> HISTOGRAMSTATISTICS = XMLNodeMetadataBuilder.childList("histogramstatistics", HistogramstatisticsXMLNode.class).build();

  public static final XMLAttributeDeclaration<TablestatisticsActionConfigType> ACTION = XMLNodeMetadataBuilder.attribute("action", TablestatisticsActionConfigType.class)
      .withDescription("Whether or not the statistics should be updated (update), forced (force), deleted (delete) or remain unchanged (keep)." +
          "  This is useful for volatile tables where we (or users) might need to delete the statistics so that the optimizer chooses better plans" +
          " based on heuristics.  It will be useful in the case where users want to freeze the statistics.  You can 'force' statistics to be generated" +
          " during incremental statistics regardless of the sampling percentage threshold.  NOTE: For some DBMSs we will default to not generating" +
          " statistics for certain tables.  Users might need to override that on a per-table basis.")
      .withDefault("update").build();

  public static String getClassDescription() {
    return "Top level element for database statistics parameters and overrides for a specific table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  /**
   * Returns null when the attribute is absent, and otherwise parses it. A non-numeric value such
   * as "ten" throws NumberFormatException.
   */
  public Integer getSamplingpercentage() {
    String value = getAttributeValue(SAMPLINGPERCENTAGE);
    return value == null ? null : Integer.valueOf(value);
  }

  /**
   * Same null-or-parse rule as the sampling percentage. For example, "8" gives 8 and an absent
   * attribute gives null.
   */
  public Integer getDatabasedegree() {
    String value = getAttributeValue(DATABASEDEGREE);
    return value == null ? null : Integer.valueOf(value);
  }


  public TablestatisticsActionConfigType getActionType() {
    // Enum.valueOf matches constant names exactly and case-sensitively. So "keep" gives keep,
    // while "Keep" or any unlisted word throws IllegalArgumentException.
    return TablestatisticsActionConfigType.valueOf(getAttributeValue(ACTION));
  }

  public List<HistogramstatisticsXMLNode> getHistogramstatistics() {
    // Returns the histogramstatistics children declared under this table's element.
    return getChildList(HISTOGRAMSTATISTICS);
  }

}
