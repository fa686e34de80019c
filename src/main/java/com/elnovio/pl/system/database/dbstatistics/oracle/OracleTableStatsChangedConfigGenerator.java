/*
 * Records the differences between the statistics preferences found in the database and those the
 * configuration expects, written into a database statistics XML node. It starts from the
 * configured node, or an empty one. For each table in the actual map it compares stale threshold,
 * sampling, degree, action and per-column histogram buckets with the configured map, and adds or
 * updates child nodes only where values differ. Where the node cannot mirror the database exactly,
 * display-key comments are attached instead. Every table key in the actual map must also be a key
 * of the configured map.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.HistogramstatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.TablestatisticsXMLNode;

import gw.api.locale.DisplayKey;
import gw.lang.parser.CICS;
import gw.util.CaseInsensitiveSet;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

class OracleTableStatsChangedConfigGenerator
{
  /**
   * Both maps are keyed by table name: _actual drives the iteration, and _configuredValues is
   * looked up with the same key.
   */
  private final Map<String, OracleTableStatsView> _actual;
  private final Map<String, OracleTableStatsView> _configuredValues;

  OracleTableStatsChangedConfigGenerator( Map<String, OracleTableStatsView> actual, Map<String, OracleTableStatsView> configuredValues )
  {
    _actual = actual;
    _configuredValues = configuredValues;
  }

  public DatabasestatisticsXMLNode generateChangedConfig()
  {
    DatabasestatisticsXMLNode databasestatisticsXMLNode = null;
    DatabaseConfiguration databaseConfiguration = DatabaseDependencies.getDatabaseConfiguration();
    if ( databaseConfiguration != null )
    {
      DatabaseXMLNode databaseXMLNode = databaseConfiguration.getDatabaseXMLNode();
      if ( databaseXMLNode != null )
      {
        databasestatisticsXMLNode = databaseXMLNode.getDatabasestatistics();
      }
    }
    if (databasestatisticsXMLNode == null)
    {
      databasestatisticsXMLNode = new DatabasestatisticsXMLNode();
    }

    // The schema default for the stale threshold, parsed from the attribute's declared default
    // text.
    int defaultIUTP = Integer.parseInt(DatabasestatisticsXMLNode.INCREMENTALUPDATETHRESHOLDPERCENT.getDefault());
    for (Map.Entry<String, OracleTableStatsView> entry : _actual.entrySet() )
    {
      String tableName = entry.getKey();
      OracleTableStatsView actualTableConfig = entry.getValue();
      OracleTableStatsView configuredTableConfig = _configuredValues.get( tableName );

      // First we will handle the changes to the DB level preference
      Integer tableIUTP = configuredTableConfig.getIncrementalUpdateThresholdPercent();
      // A configured table must carry no threshold of its own or exactly the default; this is
      // checked only when assertions are enabled.
      assert (tableIUTP == null || (defaultIUTP == tableIUTP)) : defaultIUTP + " vs " + tableIUTP;

      Integer actualIUTP = actualTableConfig.getIncrementalUpdateThresholdPercent();
      // Only a non-default actual threshold changes the database-level attribute. If it differs
      // from the node's current value, the smaller of the two is kept and a comment records it.
      // For example, with the node at 20, a table at 30 stores 20, and a later table at 15 lowers
      // it to 15, so the value never rises.
      if ( (actualIUTP != null) && (actualIUTP != defaultIUTP) )
      {
        if ( actualIUTP != databasestatisticsXMLNode.getIncrementalUpdateThresholdPercent() )
        {
          actualIUTP = Math.min(actualIUTP, databasestatisticsXMLNode.getIncrementalUpdateThresholdPercent());
          databasestatisticsXMLNode.setComment( DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Config.MultipleIncrementalUpdateThresholdPercent", actualIUTP ));
        }

        databasestatisticsXMLNode.setTypedAttributeValue( DatabasestatisticsXMLNode.INCREMENTALUPDATETHRESHOLDPERCENT, actualIUTP );
      }

      // Then we will handle any changes specific to the table
      TablestatisticsXMLNode tableXMLNode = getTablestatisticsXMLNode(databasestatisticsXMLNode, tableName);
      // ObjectUtils.equals treats two nulls as equal, so only real differences write the actual
      // value.
      if ( !ObjectUtils.equals( actualTableConfig.getSamplingPercentage(), configuredTableConfig.getSamplingPercentage() ) )
      {
        tableXMLNode = maybeCreateTableXMLNode(databasestatisticsXMLNode, tableXMLNode, tableName);
        tableXMLNode.setTypedAttributeValue(TablestatisticsXMLNode.SAMPLINGPERCENTAGE, actualTableConfig.getSamplingPercentage());
      }
      if ( !ObjectUtils.equals( actualTableConfig.getDegree(), configuredTableConfig.getDegree() ) )
      {
        tableXMLNode = maybeCreateTableXMLNode(databasestatisticsXMLNode, tableXMLNode, tableName);
        tableXMLNode.setTypedAttributeValue(TablestatisticsXMLNode.DATABASEDEGREE, actualTableConfig.getDegree());
      }
      if ( !ObjectUtils.equals( actualTableConfig.getAction(), configuredTableConfig.getAction() ) )
      {
        tableXMLNode = maybeCreateTableXMLNode(databasestatisticsXMLNode, tableXMLNode, tableName);
        tableXMLNode.setTypedAttributeValue(TablestatisticsXMLNode.ACTION, actualTableConfig.getAction());
      }
      if ( !ObjectUtils.equals( actualTableConfig.getMethodOpt(), configuredTableConfig.getMethodOpt() ) )
      {
        tableXMLNode = maybeCreateTableXMLNode(databasestatisticsXMLNode, tableXMLNode, tableName);


        // A METHOD_OPT string that fails the column-preferences check gets a comment quoting it.
        if ( !OracleColumnStatsPreferences.doesMethodOptMatchElnovioSetting( actualTableConfig.getMethodOpt() ) )
        {
          tableXMLNode.setComment( DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Config.MethodOptNotElnovio", actualTableConfig.getMethodOpt() ));
        }

        // configuredColumnNames starts with every configured column and loses each name found in
        // the actual map, so what remains afterwards are configured columns absent from the
        // database.
        Map<CharSequence, OracleColumnStatsPreferences> actualColumnPreferences = makeMapOfColumnPreferences( actualTableConfig );
        Map<CharSequence, OracleColumnStatsPreferences> configuredColumnPreferences = makeMapOfColumnPreferences( configuredTableConfig );
        Set<CharSequence> configuredColumnNames = new CaseInsensitiveSet<>( configuredColumnPreferences.keySet() );

        for ( Map.Entry<CharSequence, OracleColumnStatsPreferences> prefEntry : actualColumnPreferences.entrySet() )
        {
          CharSequence columnName = prefEntry.getKey();
          OracleColumnStatsPreferences actualColumnPreference = prefEntry.getValue();
          OracleColumnStatsPreferences configuredColumnPreference = configuredColumnPreferences.get( columnName );
          configuredColumnNames.remove(columnName);

          // A column that is new in the database, or has a different bucket count, gets a
          // histogram node holding the actual count. An existing node for that name is reused;
          // otherwise one is created.
          if ( configuredColumnPreference == null || actualColumnPreference.getNumBuckets() != configuredColumnPreference.getNumBuckets() )
          {
            HistogramstatisticsXMLNode columnXMLNode = getHistogramstatisticsXMLNode( tableXMLNode, columnName.toString() );
            if (columnXMLNode == null)
            {
              columnXMLNode = new HistogramstatisticsXMLNode();
              columnXMLNode.setTypedAttributeValue( HistogramstatisticsXMLNode.NAME, columnName.toString() );
              tableXMLNode.addChild( columnXMLNode );
            }
            columnXMLNode.setTypedAttributeValue( HistogramstatisticsXMLNode.NUMBUCKETS, actualColumnPreference.getNumBuckets() );
          }
        }
        // A copy is iterated because the loop removes names from configuredColumnNames.
        CaseInsensitiveSet<CharSequence> copyToIterate = new CaseInsensitiveSet<>( configuredColumnNames );
        for (CharSequence configuredColName : copyToIterate)
        {
          HistogramstatisticsXMLNode histogramstatisticsXMLNode = getHistogramstatisticsXMLNode( tableXMLNode, configuredColName.toString() );
          // A leftover column that has a histogram node only loses that node. Names with no node
          // to remove stay in the set and are joined into a comment, e.g. "C1, C2".
          if ( histogramstatisticsXMLNode != null )
          {
            tableXMLNode.removeChildElement(histogramstatisticsXMLNode);
            configuredColumnNames.remove( configuredColName );
          }
        }
        if ( !configuredColumnNames.isEmpty() )
        {
          String joinedColumns = Joiner.on(", ").skipNulls().join(configuredColumnNames);
          tableXMLNode.setComment( DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Config.SomeColumnsRemoved", joinedColumns ));
        }
      }
    }
    return databasestatisticsXMLNode;
  }

  /**
   * Returns the given node if present; otherwise creates one named after the table, attaches it to
   * the database node and returns it.
   */
  private TablestatisticsXMLNode maybeCreateTableXMLNode( DatabasestatisticsXMLNode dbXMLNode, TablestatisticsXMLNode tableXMLNode, String tableName )
  {
    if (tableXMLNode == null)
    {
      tableXMLNode = new TablestatisticsXMLNode();
      tableXMLNode.setTypedAttributeValue( TablestatisticsXMLNode.NAME, tableName );
      dbXMLNode.addChild( tableXMLNode );
    }
    return tableXMLNode;
  }

  /**
   * Maps.uniqueIndex throws IllegalArgumentException if the parsed METHOD_OPT yields the same
   * column key twice.
   */
  private ImmutableMap<CharSequence, OracleColumnStatsPreferences> makeMapOfColumnPreferences( OracleTableStatsView actualTableConfig )
  {
    return Maps.uniqueIndex( OracleColumnStatsPreferences.parseMethodOpt( actualTableConfig.getMethodOpt() ),
                             columnPreference -> CICS.get( columnPreference.getColumnName() ));
  }

  /**
   * Rebuilds an upper-cased name index of the table nodes on every call and returns null when no
   * name matches. Two nodes whose names differ only by case make uniqueIndex throw.
   */
  private TablestatisticsXMLNode getTablestatisticsXMLNode(DatabasestatisticsXMLNode dbXMLNode, String tableName) {
    ImmutableMap<String, TablestatisticsXMLNode> map = Maps.uniqueIndex(dbXMLNode.getTablestatistics(), tablestatisticsXMLNode -> tablestatisticsXMLNode.getName().toUpperCase());
    return map.get(tableName.toUpperCase());
  }

  private HistogramstatisticsXMLNode getHistogramstatisticsXMLNode(TablestatisticsXMLNode tablestatisticsXMLNode, String columnName) {
    ImmutableMap<String, HistogramstatisticsXMLNode> map = Maps.uniqueIndex(tablestatisticsXMLNode.getHistogramstatistics(), histogramstatisticsXMLNode -> histogramstatisticsXMLNode.getName().toUpperCase());
    return map.get(columnName.toUpperCase());
  }
}
