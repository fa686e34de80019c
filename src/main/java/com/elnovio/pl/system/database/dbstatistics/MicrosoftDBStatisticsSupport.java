/*
 * Builds SQL Server statistics SQL from per-table configuration. Each table gets an UPDATE
 * STATISTICS statement with a sample percentage or a full scan. Selected columns also get a batch
 * that updates their statistics if they exist and creates them otherwise. The table-selection
 * queries read sys.sysindexes, and the incremental query keeps only tables whose modification
 * counter passed a percentage of their row count. The same wrappers feed immediate execution, the
 * JDBC histogram lookup and the refresh after an insert-select.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import typekey.SQLStatementType;

public class MicrosoftDBStatisticsSupport extends DBStatisticsSupportBase {

	private static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 666;
	
	protected MicrosoftDBStatisticsSupport() {
		super(DEFAULT_HISTOGRAM_NUM_BUCKETS);
	}

	@Override
	public int getDefaultNumberOfHistogramBuckets() {
		return DEFAULT_HISTOGRAM_NUM_BUCKETS;

	}
	
	@Override
	protected DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName,
			AbstractTable absTable, boolean forJDBC, boolean noInvalidate) {

		DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(absTable );

		// Update is the default, so a table whose configuration names no action is updated.
		TablestatisticsActionConfigType actionConfigType = TablestatisticsActionConfigType.update;

		TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(absTable.getName());
		
		if(tableStatisticsConfig.getActionConfigType() != null) {
			actionConfigType = tableStatisticsConfig.getActionConfigType();
		}
		
		// Delete and keep both yield a wrapper with no statements, because
		// getDeleteStatisticsStatements returns an empty one; the table's statistics are left as
		// they are.
		if (actionConfigType.equals(TablestatisticsActionConfigType.delete)) {
			return getDeleteStatisticsStatements(schemaName, absTable, forJDBC);
		} else if (actionConfigType.equals(TablestatisticsActionConfigType.keep)) {
			return new DBStatisticsTableWrapper(absTable);
		}else {
			int tableEstimatePercent = tableStatisticsConfig.getSamplingPercentage();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE STATISTICS ").append(absTable.getName()).append(" WITH ");
			// 0 and 100 both mean a full scan. For a table T, 30 gives "UPDATE STATISTICS T WITH
			// SAMPLE 30 PERCENT", and 100 gives "UPDATE STATISTICS T WITH FULLSCAN".
			if( tableEstimatePercent != 100 && tableEstimatePercent != 0 ) {
				sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
			} else {
				sb.append("FULLSCAN");
			}
			wrapper.addTableStatement(sb.toString());
			
			// column statistics: updated if already created on request ('IsStatistics'), otherwise created
			DBColumn[] columns = absTable.getDBColumns();
			for (DBColumn column : columns) {
				// Only physical columns qualify. A column gets a histogram statement keyed by its
				// name when it requests a histogram itself or when the table configuration
				// declares one for it.
				if (column.isPhysicalColumn()) {
					if(column.createHistogram()) {
						wrapper.addHistogramStatement(column.getName(), getBuildColumnStatisticsSQL(column), true);
					} else {
 						HistogramStatisticsConfig histogramStatisticsConfig = tableStatisticsConfig.getDeclaredHistogramStatisticsConfig(column.getName());
						if(histogramStatisticsConfig != null) {
							wrapper.addHistogramStatement(column.getName(), getBuildColumnStatisticsSQL(column), true);
						}
					}
				}
			}			
		}
		return wrapper;
	}

	

	@Override
	protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table,
			boolean forJDBC) {
		return new DBStatisticsTableWrapper(table );
	}

	@Override
	public String getDeleteStatisticsStatementsForJDBC(String schemaName, DBColumn column) {
		// Returns null, so callers must check for null before using the result.
		return null;
	}

	
	@Override
	public void updateDatabaseStatistics(String schemaName, AbstractTable table) {
		List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
		for(WrappedSQLStatement sqlStatement : statementList) {
		  try {
			  DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sqlStatement.getSql(), true);
		  } catch (Throwable t) {
			  // Under tests a failure is rethrown; otherwise it is logged and the remaining
			  // statements still run.
			  if(InitTab.isRunningTests()) {
				  ExceptionUtil.throwUnchecked(t);
			  }
			  PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")",t);
		  }
		}
	}


	@Override
	public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
		List<String> stmts = getUpdateStatisticsStatements(schemaName, table).getAllStatements();
		List<WrappedSQLStatement> updateStatements = new ArrayList<WrappedSQLStatement>(stmts.size());
		for (String stmt : stmts) {
			updateStatements.add(new WrappedSQLStatement(stmt, "Update database statistics on " + table.getName(),
					SQLStatementType.TC_UPDATEDBSTATS,
					table.getName()));
		}
		return updateStatements;
	}

	

	@Override
	public List<String> getUpdateHistogramStatementsForJDBC(String schemaName,
			AbstractTable table, String... columnNames) {
		DBStatisticsTableWrapper tableWrapper = getUpdateStatisticsStatementsForJDBC(schemaName, table);
		// The wrapper is built once per call. Lists.transform is a lazy view, so each column's
		// statement is fetched from the wrapper when that element is read.
		return Lists.transform(Arrays.asList(columnNames), tableWrapper::getHistogramStatement);
	}


	@Override
	public void deleteDatabaseStatistics(String schemaName, AbstractTable table) {
		// NOP
	}
	
	/**
	 * Builds one T-SQL IF/ELSE batch. If sysindexes holds a statistics entry (IsStatistics = 1)
	 * named after the column, that entry is updated; otherwise statistics named after the column
	 * are created. Both branches use the same sampling rule.
	 */
	private String getBuildColumnStatisticsSQL(DBColumn column) {
		AbstractTable table = column.getTable();
		
		// The sampling percentage comes from the column's histogram configuration, not from the
		// table-level percentage used for the table statement.
		int tableEstimatePercent = getDBStatisticsConfig().getTableStatisticsConfig(table.getName()).
				getHistogramStatisticsConfig(column.getName(), 75).getSamplingPercentage();
		
		StringBuilder sb = new StringBuilder();
		sb.append("IF EXISTS(SELECT * FROM SYSINDEXES").append(" WHERE CAST(OBJECT_NAME(id) AS VARCHAR(30)) = '").append(table.getName()).append("' AND name = '").append(column.getName()).append("' AND ").
		append("INDEXPROPERTY(id, name, 'IsStatistics') = 1) ").append("UPDATE STATISTICS ").append(table.getName()).append("(").append(column.getName()).append(") WITH ");
		if( tableEstimatePercent != 100 && tableEstimatePercent != 0 ) {
			sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
		} else {
			sb.append("FULLSCAN");
		}
		sb.append(" ").append("ELSE ").append("CREATE STATISTICS ").append(column.getName()).append(" ON ").append(table.getName()).append(" (").append(column.getName()).append(") WITH ");
		if( tableEstimatePercent != 100 && tableEstimatePercent != 0 ) {
			sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
		} else {
			sb.append("FULLSCAN");
		}
		return sb.toString();
	}
	
	@Override
	public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {		
		// The threshold is turned into a fraction of the row count. For example, 20 gives about
		// 0.2, so a 1000-row table is selected once rowmodctr exceeds about 200. The clauses begin
		// with AND, so they rely on the base query ending in a WHERE clause.
		return getUpdateStatisticsTableInfoSQL()+
		" AND ((rowmodctr > (" + ((double)incrementalThresholdPercent)*.01 + " * rows) AND rows IS NOT NULL)" +
		" OR "+
		"  (rowmodctr > 0 AND rows IS NULL))"; // tables without a row count are included once modified
	}

	@Override
	public String getUpdateStatisticsTableInfoSQL() {
		// indid 0 or 1 selects the heap or clustered-index row, giving one name per table. '[_]'
		// matches a literal underscore because a bare _ is a LIKE wildcard, so only names made of
		// the table prefix followed by an underscore qualify.
		return "SELECT OBJECT_NAME(id) FROM sys.sysindexes" +
		" WHERE indid IN (0,1) AND object_name(id) LIKE '"+SchemaConstants.getConstants().getTablePrefix()+"[_]%'";
	}

	@Override
	public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
		/*
		 * Past the threshold all statistics of the table are rebuilt; otherwise only its page and row counts are refreshed.
		 */
		if(context.thresholdSurpassed(dbTable)) {
			// The statements come from the database's configured statistics support, not
			// necessarily this instance, and run one by one through the accessor.
			DBStatisticsTableWrapper statisticsStatementsForJDBC = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(DatabaseDependencies.getDatabase().getSchemaName(), dbTable);
			List<String> statisticsStatements = statisticsStatementsForJDBC.getAllStatements();
			for(String sql:statisticsStatements) {
				DatabaseDependencies.getDatabaseAccessor().update(sql);
			}
		} else {
			// Database id 0 means the current database, and NO_INFOMSGS suppresses informational
			// messages.
			String sql = "DBCC UPDATEUSAGE(0, '" + dbTable.getName() + "') WITH NO_INFOMSGS";
			DatabaseDependencies.getDatabaseAccessor().update(sql);
		}
	}
}
