/*
 * Builds an OracleDatabaseStatisticsConfig either from schema defaults or from a parsed statistics
 * XML node. It then adds an entry for every data model table and staging table that does not have
 * one yet. Table entries from XML are added before the data model pass, so they win, and derived
 * entries only fill the gaps. Each table entry gets histogram column configs in a fixed order:
 * columns listed in XML, physical columns flagged for histograms, the leading column of each
 * index, and finally the primary key. Every add is guarded by hasColumnConfig, so the first source
 * that names a column decides its bucket count.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.HistogramstatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;
import com.elnovio.pl.system.server.config.database.TablestatisticsXMLNode;

import entity.Message;
import entity.WorkItem;

import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;

public class OracleStatisticsConfigGenerator {

  /**
   * Database-wide values are the XML schema defaults, parsed from their string form. Only the
   * discard flag is read from a config parameter.
   */
  public OracleDatabaseStatisticsConfig generateElnovioDatamodelConfig() {
    OracleDatabaseStatisticsConfig databaseConfig = new OracleDatabaseStatisticsConfig(
        PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue(),
        Integer.parseInt(DatabasestatisticsXMLNode.SAMPLINGPERCENTAGE.getDefault()),
        Integer.parseInt(DatabasestatisticsXMLNode.DATABASEDEGREE.getDefault()),
        Integer.parseInt(DatabasestatisticsXMLNode.INCREMENTALUPDATETHRESHOLDPERCENT.getDefault()),
        Boolean.parseBoolean(DatabasestatisticsXMLNode.USEORACLESTATSPREFERENCES.getDefault()));
    generateConfigBasedOnDatamodel(databaseConfig);
    return databaseConfig;

  }

  public OracleDatabaseStatisticsConfig generateConfigFromXML(DatabasestatisticsXMLNode xmlNode) {
    // A missing node is replaced by a fresh one, so a null config behaves like an empty document
    // that reports whatever values a new node holds.
    if(xmlNode == null) {
      xmlNode = new DatabasestatisticsXMLNode();
    }
    OracleDatabaseStatisticsConfig databaseConfig = makeDatabaseConfig(xmlNode);
    // XML table entries are added before the data model pass. generateConfigBasedOnDatamodel then
    // skips these names through hasTableConfig. A table name that appears twice in the XML trips
    // the assert in addTableConfig.
    for(TablestatisticsXMLNode tableXMLNode : xmlNode.getTablestatistics()) {
      databaseConfig.addTableConfig(makeTableConfigFromXML(xmlNode, tableXMLNode));
    }
    generateConfigBasedOnDatamodel(databaseConfig);
    return databaseConfig;
  }

  private void generateConfigBasedOnDatamodel(OracleDatabaseStatisticsConfig databaseConfig) {
    // Setup the table configs based off the datamodel
    for (AbstractDBTable abstractDBTable : DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables()) {
      maybeAddTableConfig(databaseConfig, abstractDBTable);
      // A staging table gets its own entry under its own name, independent of its parent table's
      // entry.
      DBStagingTable stagingTable = abstractDBTable.getStagingTable();
      if(stagingTable != null) {
        maybeAddTableConfig(databaseConfig, stagingTable);
      }
    }
  }

  private void maybeAddTableConfig(OracleDatabaseStatisticsConfig databaseConfig, AbstractTable table) {
    if(!databaseConfig.hasTableConfig(table.getName())) {
      databaseConfig.addTableConfig(makeTableConfig(databaseConfig, table));
    }
  }

  private OracleTableStatisticsConfig makeTableConfig(OracleDatabaseStatisticsConfig databaseConfig, AbstractTable table) {
    TablestatisticsActionConfigType actionConfigType;
    // Tables whose entity type is assignable to WorkItem or Message get the delete action, and so
    // do temporary tables. Every other table gets the schema default action. Sampling and degree
    // are copied from the database-level config.
    if(table instanceof DBTable && (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), ((DBTable) table).getType())
        || TypeUtil.isNominallyOrStructurallyAssignable(Message.TYPE.get(), ((DBTable) table).getType()))) {
      actionConfigType = TablestatisticsActionConfigType.delete;
    } else if (table.isTemporary()) {
      actionConfigType = TablestatisticsActionConfigType.delete;
    } else {
      actionConfigType = getDefaultAction();
    }
    OracleTableStatisticsConfig tableConfig = new OracleTableStatisticsConfig(table.getName(),
        databaseConfig.getSamplingPercentage(), databaseConfig.getDegree(), actionConfigType);
    // With no XML node, the column configs come only from the data model.
    populateColumnConfigs(null, table, tableConfig);
    return tableConfig;
  }

  private OracleTableStatisticsConfig makeTableConfigFromXML(DatabasestatisticsXMLNode databaseXMLNode, TablestatisticsXMLNode tableXMLNode) {
    // Sampling and degree fall back to the database-level XML values when the table node leaves
    // them null. The action type is taken from the table node as it is.
    OracleTableStatisticsConfig tableConfig = new OracleTableStatisticsConfig(tableXMLNode.getName(),
        tableXMLNode.getSamplingpercentage() == null ? databaseXMLNode.getSamplingpercentage() : tableXMLNode.getSamplingpercentage(),
        tableXMLNode.getDatabasedegree() == null ? databaseXMLNode.getDatabasedegree() : tableXMLNode.getDatabasedegree(),
        tableXMLNode.getActionType());
    // Passing a null table makes populateColumnConfigs look the table up by its config name.
    populateColumnConfigs(tableXMLNode, null, tableConfig);
    return tableConfig;
  }

  /**
   * Sources are applied from most to least specific, and each later source skips columns already
   * configured. For example, a column that XML lists with 10 buckets and that also leads an index
   * keeps 10, not 254.
   */
  private void populateColumnConfigs(TablestatisticsXMLNode tableXMLNode, AbstractTable table, OracleTableStatisticsConfig tableConfig) {
    if (tableXMLNode != null) {
      for (HistogramstatisticsXMLNode columnXMLNode : tableXMLNode.getHistogramstatistics()) {
        tableConfig.addColumnConfig(columnXMLNode.getName(), columnXMLNode.getNumbuckets());
      }
    }

    if(table == null) {
      // The lookup tries data model tables first and then staging tables. A name found in neither
      // leaves table null.
      table = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(tableConfig.getName());
      if(table == null) {
        table = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName().get(tableConfig.getName());
      }
    }

    // An XML table name that matches no data model or staging table stops here when assertions are
    // enabled.
    assert(table != null);

    // Scan the table's columns to build column configurations.
    for(DBColumn column : table.getDBColumns()) {
      // Physical columns flagged for histograms get 254 buckets.
      if(column.isPhysicalColumn() && column.createHistogram()
          && !tableConfig.hasColumnConfig(column.getName())) {
        tableConfig.addColumnConfig(column.getName(), 254);
      }
    }

    for(DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
      // Only the first key column of each index is considered. On a DBTable, the public ID column
      // is skipped.
      DBColumn column = index.getKeyColumns()[0].getDbColumn();
      // Don't add a histogram for the public id column
      if((table instanceof DBTable && ((DBTable) table).getPublicIDColumn() == column) || tableConfig.hasColumnConfig(column.getName())) {
        continue;
      }
      tableConfig.addColumnConfig(column.getName(), 254);
    }

    DBPrimaryKey primaryKey = table.getPrimaryKey();
    // Generate a column configuration for the primary key, assuming one exists.
    if(primaryKey != null) {
      // The primary key column gets a single bucket, and only when no earlier source has
      // configured it.
      SourceColumn column = (SourceColumn) primaryKey.getKeyColumn().getDbColumn();
      if(!tableConfig.hasColumnConfig(column.getName())) {
        tableConfig.addColumnConfig(column.getName(), 1);
      }
    }

  }

  /**
   * The discard flag comes from the config parameter, while every other value comes from the XML
   * node.
   */
  private OracleDatabaseStatisticsConfig makeDatabaseConfig(DatabasestatisticsXMLNode xmlNode) {
    return new OracleDatabaseStatisticsConfig(PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue(),
        xmlNode.getSamplingpercentage(), xmlNode.getDatabasedegree(), xmlNode.getIncrementalUpdateThresholdPercent(),
        xmlNode.isUseOracleStatsPreferences());
  }

  private static TablestatisticsActionConfigType getDefaultAction() {
    // The schema default string must be the exact name of an enum constant, otherwise valueOf
    // throws IllegalArgumentException.
    return TablestatisticsActionConfigType.valueOf(TablestatisticsXMLNode.ACTION.getDefault());
  }



}
