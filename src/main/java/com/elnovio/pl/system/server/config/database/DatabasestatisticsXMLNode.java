/*
 * Holds the database statistics parameters as typed attributes, plus a list of per-table child
 * nodes. The integer getters parse the raw attribute text. Validation rejects the Oracle-only
 * stats-preferences flag when the parent database element names another dbtype.
 */
package com.elnovio.pl.system.server.config.database;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Top level element for database statistics parameters and overrides.
 */
public class DatabasestatisticsXMLNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "databasestatistics");


  /**
   * samplingpercentage.
   */
  public static final XMLAttributeDeclaration<Integer> SAMPLINGPERCENTAGE =
    XMLNodeMetadataBuilder.attribute("samplingpercentage", Integer.class)
      .withDefault("0")
      .build();

  /**
   * databasedegree.
   */
  public static final XMLAttributeDeclaration<Integer> DATABASEDEGREE =
    XMLNodeMetadataBuilder.attribute("databasedegree", Integer.class)
      .withDefault("1")
      .build();

  /**
   * numappserverthreads.
   */
  public static final XMLAttributeDeclaration<Integer> NUMAPPSERVERTHREADS =
    XMLNodeMetadataBuilder.attribute("numappserverthreads", Integer.class)
      .withDefault("1")
      .build();

  /**
   * incrementalupdatethresholdpercent.
   */
  public static final XMLAttributeDeclaration<Integer> INCREMENTALUPDATETHRESHOLDPERCENT =
    XMLNodeMetadataBuilder.attribute("incrementalupdatethresholdpercent", Integer.class)
      .withDefault("10")
      .build();

  /**
   * useoraclestatspreferences.
   */
  public static final XMLAttributeDeclaration<Boolean> USEORACLESTATSPREFERENCES =
    XMLNodeMetadataBuilder.attribute("useoraclestatspreferences", Boolean.class)
      .withDefault("false")
      .build();

  /**
   * tablestatistics
   */
  public static final XMLChildListDeclaration<TablestatisticsXMLNode> TABLESTATISTICS =
    XMLNodeMetadataBuilder.childList("tablestatistics", TablestatisticsXMLNode.class)
      .build();

  public static String getClassDescription()
  {
    return "Top level element for database statistics parameters and overrides";
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema( SchemaValidationResults results ) {
    super.onValidateSchema( results );
    // only supported for Oracle
    if (getParent() != null) {
      DatabaseXMLNode databaseNode = (DatabaseXMLNode) getParent();
      // Relational != binds tighter than &, so this reads as (dbtype is not oracle) & flag. For
      // example, postgresql with useoraclestatspreferences="true" adds the error, while oracle
      // with the same flag does not.
      if (databaseNode != null && databaseNode.getDbtype() != DbConfigType.oracle & isUseOracleStatsPreferences()) {
        results.addError(new XMLParseError(this, getLocation(), new ResourceKey("Java.Database.DBException.OracleSettingsCanOnlyBeUsedForOracle.UseOracleStatsPreferences")));
      }
    }
  }

  public int getSamplingpercentage()
  {
    // Integer.valueOf parses the attribute text and the result is unboxed to int. Text that is
    // null or not a decimal integer throws NumberFormatException, and the three getters below
    // behave the same way.
    return Integer.valueOf(getAttributeValue(SAMPLINGPERCENTAGE));
  }

  public int getDatabasedegree()
  {
    return Integer.valueOf(getAttributeValue(DATABASEDEGREE));
  }

  public int getNumappserverthreads()
  {
    return Integer.valueOf(getAttributeValue(NUMAPPSERVERTHREADS));
  }

  public int getIncrementalUpdateThresholdPercent()
  {
    return Integer.valueOf(getAttributeValue(INCREMENTALUPDATETHRESHOLDPERCENT));
  }

  public boolean isUseOracleStatsPreferences()
  {
    // Unboxes the typed value, so a null result would throw NullPointerException.
    return getTypedAttributeValue(USEORACLESTATSPREFERENCES);
  }

  public boolean isIncrementalUpdateThresholdPercentIncluded()
  {
    // Checks whether the attribute is present by its name rather than reading a value, so callers
    // can tell if a threshold was written on the element.
    return containsAttribute(INCREMENTALUPDATETHRESHOLDPERCENT.getAttributeName());
  }

  public List<TablestatisticsXMLNode> getTablestatistics()
  {
    return getChildList( TABLESTATISTICS );
  }
}
