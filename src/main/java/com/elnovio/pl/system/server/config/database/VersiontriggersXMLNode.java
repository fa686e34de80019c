/*
 * Describes the versiontriggers element, which groups versiontrigger children and carries one
 * threshold, in seconds, for when DBMS-specific performance data is persisted. Validation rejects
 * a negative threshold, and the getters expose the threshold and the list of children.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

public class VersiontriggersXMLNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME        = new QName("http://elnovio.com/database-config", "versiontriggers");
  /**
   * The default is the 600 held in VERSION_TRIGGER_DBMS_DUMP_THRESHOLD_DEFAULT, converted to the
   * string form that withDefault takes.
   */
  public static final XMLAttributeDeclaration<Integer> DBMS_PERF_INFO_THRESHOLD  = XMLNodeMetadataBuilder.attribute("dbmsperfinfothreshold", Integer.class).withDefault(Integer.toString(VersiontriggersXMLNode.VERSION_TRIGGER_DBMS_DUMP_THRESHOLD_DEFAULT))
      .withDescription("Threshold, in seconds, for whether or not to persist DBMS-specific performance instrumentation " +
          " NOTE: Defaults must be kept in synch with UpgraderConfiguration").build();
  public static final XMLChildListDeclaration<VersiontriggerXMLNode> VERSION_TRIGGERS       = XMLNodeMetadataBuilder.childList(VersiontriggerXMLNode.ELEMENT_NAME, VersiontriggerXMLNode.class).build();

  public static final int    VERSION_TRIGGER_DBMS_DUMP_THRESHOLD_DEFAULT = 600;


  public static String getClassDescription()
  {
    return "Top level element for upgrade parameters and overrides for version triggers";
  }

  @Override
  protected void onValidateSchema (SchemaValidationResults results)
  {
    super.onValidateSchema(results);

    // Validate that no negative thresholds are specified
    if ( getDbmsPerfInfoThreshold() < 0 )
    {
      // Zero is accepted; only values below zero are reported, and the offending value is passed
      // along for use in the message.
      results.addError(new XMLParseError(this, getLocation(), new DisplayKey("Java.Database.DBException.DbmsperfinfothresholdCannotBeNegative"), getDbmsPerfInfoThreshold()));
    }
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public int getDbmsPerfInfoThreshold()
  {
    // Parses the raw attribute string with Integer.valueOf, so a non-numeric value throws
    // NumberFormatException instead of falling back to the default.
    return Integer.valueOf(getAttributeValue(DBMS_PERF_INFO_THRESHOLD));
  }

  /**
   * The children are the versiontrigger elements matched by VersiontriggerXMLNode.ELEMENT_NAME.
   */
  public List<VersiontriggerXMLNode> getVersionTriggersXMLNodeList() {
    return getChildList(VERSION_TRIGGERS);
  }
}
