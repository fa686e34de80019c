/*
 * Implements the statistics hooks for H2, mostly as no-ops. Every table gets one fixed analyze
 * statement, the histogram and delete hooks return null or empty results, and the table-selection
 * query matches no rows. updateDatabaseStatistics runs the generated statements one at a time.
 * Because JDBC statistics updates are reported as unsupported, the work queue refuses to build
 * targets on this database.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import typekey.SQLStatementType;

public class H2DBStatisticsSupport extends DBStatisticsSupportBase {

	private static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 666;
	
	protected  H2DBStatisticsSupport() {
		super(DEFAULT_HISTOGRAM_NUM_BUCKETS);
	}
	
	
	@Override
	public int getDefaultNumberOfHistogramBuckets() {
		return DEFAULT_HISTOGRAM_NUM_BUCKETS;
	}
	
	@Override
	public void updateDatabaseStatistics(String schemaName, AbstractTable table) {
		List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
		for(WrappedSQLStatement sqlStatement : statementList) {
		  try {
			  DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sqlStatement.getSql(), true);
		  } catch (Throwable t) {
			  // Each statement is its own transaction. Under tests a failure is rethrown and stops
			  // the loop; otherwise it is logged and the loop continues with the next statement.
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
		// Every statement is wrapped as a statistics update, with the table name in both the
		// description and the object name, so instrumentation can attribute it.
		List<WrappedSQLStatement> updateStatements = new ArrayList<WrappedSQLStatement>(stmts.size());
		for (String stmt : stmts) {
			updateStatements.add(new WrappedSQLStatement(stmt, "Update database statistics on " + table.getName(),
					SQLStatementType.TC_UPDATEDBSTATS,
					table.getName()));
		}
		return updateStatements;
	}

	

	/**
	 * Returns null rather than an empty list for any table and columns, so callers must check for
	 * null.
	 */
	@Override
	public List<String> getUpdateHistogramStatementsForJDBC(String schemaName,
			AbstractTable table, String... columnNames) {
		// no histograms in H2
		return null;
	}


	@Override
	public void deleteDatabaseStatistics(String schemaName, AbstractTable table) {
		// NOP in H2		
	}	

	@Override
	public boolean supportsUpdateStatisticsThruJDBC() {
		return false;
	}
	
	@Override
	public boolean supportsIncrementalUpdateStatistics() {
		// H2 has no incremental statistics
		return false;
	}
	
	
	/**
	 * The incremental variant reuses the plain query, so an incremental run also selects nothing,
	 * whatever the threshold.
	 */
	@Override
	public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {		
		return getUpdateStatisticsTableInfoSQL();	// no incremental statistics; use the regular query
	}
	
	@Override
	public String getUpdateStatisticsTableInfoSQL(){
		// The condition 1 = 0 is never true, so the query yields an empty result.
		return "SELECT null FROM dual WHERE 1 = 0"; // returns no tables
	}


	@Override
	public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {/* NOP */}
	
	@Override
	protected DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName,
			AbstractTable table, boolean forJDBC, boolean noInvalidate) {
		// The schema, schema name, forJDBC and noInvalidate arguments are ignored; every table
		// gets this same single statement.
		DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(table);
		final String stmt = "Analyze sample_size 0 ";
		wrapper.addTableStatement(stmt);
		return wrapper;
	}

	@Override
	protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table,
			boolean forJDBC) {
		// A wrapper with no statements, so deleting statistics leaves nothing to execute.
		return new DBStatisticsTableWrapper(table );
	}

	@Override
	public String getDeleteStatisticsStatementsForJDBC(String schemaName, DBColumn column) {
		// no histograms
		return null;
	}

}
