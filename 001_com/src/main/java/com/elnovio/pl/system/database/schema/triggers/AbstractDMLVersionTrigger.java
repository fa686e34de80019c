package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import typekey.SQLStatementType;
import com.elnovio.util.GWRunnable;

import gw.entity.TypeKey;

/**
 * Abstract base class for triggers that execute DML statements (update, copy data of conversion)
 */
public abstract class AbstractDMLVersionTrigger extends SpecifiedExecutionTimeTrigger {
  public AbstractDMLVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion ) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
  }

  /**
   * isDMLNecessary is asked only after the base version check passes. By default it returns true.
   */
  public boolean shouldExecute( Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion ) {
    if ( super.shouldExecute(upgrader, oldVersion, upgradingToVersion) ) {
      return isDMLNecessary( upgrader, upgrader.getUpgraderContext().getInstrumentation() );
    }

    return false;
  }

  /**
   * DML triggers run before schema inspection unless a subclass overrides this.
   */
  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
  }

  /**
   * Statements run in the order returned by getParallelizedDMLStatements, so any degree changes
   * wrap the DML.
   */
  protected void execute( Upgrader upgrader ) {
    for ( WrappedSQLStatement wrapper : getParallelizedDMLStatements( upgrader ) ) {
      upgrader.getUpgraderContext().getInstrumentation().beginVersionTriggerStatement( wrapper );

      int numRows = executeUpdate(upgrader, wrapper.getSql());
      // consume the IDs used by the statement from the key generator
      if ( numRows > 0 && wrapper.getContiguousIDRangeFromKeyGenerator() ) {
        DatabaseDependencies.getDatabase().getKeyGenerator().getNextIDRange( wrapper.getEntityIntrinsicType(), numRows );
      }

      upgrader.getUpgraderContext().getInstrumentation().endVersionTriggerStatement( numRows );
    }
  }

  /**
   * When the database supports altering the table degree and at least one parallel table is named,
   * the result is one degree-set statement per table, then the DML, then one reset to 1 per table.
   * For example, 2 tables and 3 statements give 2 + 3 + 2 = 7 entries. Otherwise the DML array is
   * returned unchanged.
   */
  protected WrappedSQLStatement[] getParallelizedDMLStatements( Upgrader upgrader ) {
    WrappedSQLStatement[] wrappers = getDMLStatements( upgrader );
    String[] tablesToParallelize = getParallelTables();

    boolean pallelizing = getDBCatalogSupport().supportsAlterTableDegree() &&
                       tablesToParallelize.length != 0;
    if ( pallelizing ) {
      WrappedSQLStatement[] parallelizedWrappers = new WrappedSQLStatement[wrappers.length + (2 * tablesToParallelize.length)];
      // First Alter the degree of parallelism for the appropriate tables
      for ( int ctr = 0; ctr < tablesToParallelize.length; ctr++ ) {
        String tableName = tablesToParallelize[ctr];
        // The degree comes from the upgrader configuration and is looked up by trigger name and
        // table.
        int degree = getDatabase().getUpgraderConfiguration().getDefaultDegreeOfParallelismForInsertSelects(getName(), tableName);
        String sql = getDBCatalogSupport().getAlterTableDegreeSQL(tableName, degree);
        WrappedSQLStatement wrapper = new WrappedSQLStatement(sql, "Set degree of parallelism on " + tableName + " to " + degree,
                                                              SQLStatementType.TC_ALTERTABLEDEGREE, tableName);
        parallelizedWrappers[ctr] = wrapper;
      }
      // Next add the orginal sql statements
      for ( int ctr = 0; ctr < wrappers.length; ctr++ ) {
        parallelizedWrappers[tablesToParallelize.length + ctr] = wrappers[ctr];
      }
      // Finally alter the degree of parallelism back to 1 for the appropriate tables
      for ( int ctr = 0; ctr < tablesToParallelize.length; ctr++ ) {
        String tableName = tablesToParallelize[ctr];
        String sql = getDBCatalogSupport().getAlterTableDegreeSQL(tableName, 1);
        WrappedSQLStatement wrapper = new WrappedSQLStatement(sql, "Set degree of parallelism on " + tableName + " to 1",
                                                              SQLStatementType.TC_ALTERTABLEDEGREE, tableName);
        // Resets follow all set statements and the DML. With 2 tables and 3 statements, the resets
        // land at indexes 5 and 6.
        int idx = tablesToParallelize.length + wrappers.length + ctr;
        parallelizedWrappers[idx] = wrapper;
      }
      // Update the references to point to the parallelized statements
      wrappers = parallelizedWrappers;
    }
    return wrappers;
  }

  /**
   * Runs the update through the context's joined thread and enables extended query and optimizer
   * tracing for it when the context asks for them. The single-element arrays let the runnable hand
   * back the row count and which tracing flags it switched on, and the finally block switches
   * exactly those flags off again.
   */
  private int executeUpdate(Upgrader upgrader, final String sql) {
    final int[] numRows = new int[1];
    final UpgraderContext context = upgrader.getUpgraderContext();
    final boolean extendedQueryTracingEnabled = context.isExtendedQueryTracingEnabled();
    final boolean queryOptimizerTracingEnabled = context.isQueryOptimizerTracingEnabled();
    final boolean[] disableExtendedQueryTracing = {false};
    final boolean[] disableQueryOptimizerTracing = {false};
    try {
      context.executeInJoinedThread(new GWRunnable() {
        public void run() {
          if (extendedQueryTracingEnabled) {
            getDBSupport().setExtendedQueryTracingEnabledForThisThread( true );
            disableExtendedQueryTracing[0] = true;
          }
          if (queryOptimizerTracingEnabled) {
            getDBSupport().setQueryOptimizerTracingEnabledForThisThread( true );
            disableQueryOptimizerTracing[0] = true;
          }
          numRows[0] =  getDatabase().update( sql );
        }
      }, null);
    } finally {
      if (disableExtendedQueryTracing[0]) {
        getDBSupport().setExtendedQueryTracingEnabledForThisThread(false);
      }
      if (disableQueryOptimizerTracing[0]) {
        getDBSupport().setQueryOptimizerTracingEnabledForThisThread(false);
      }
    }
    return numRows[0];
  }


  /**
   * Allows sub-classes to skip unecessary DML statements.
   */
  protected boolean isDMLNecessary( Upgrader upgrader, SQLInstrumentor sqlInstrumentor ) {
    return true;
  }

  /**
   * Identifies the tables contained in the upcoming Wrapped statements to be parallelized.
   * getParallelizedDMLStatements will use this information to wrap the DML statement with alter
   * table to set the degree of parallelism prior to the statement being executed.
   * Returns an empty array by default.
   */
  protected String[] getParallelTables() {
    return new String[0];
  }

  /**
   * Generates the Wrapped DML statements to be executed.
   */
  protected abstract WrappedSQLStatement[] getDMLStatements( Upgrader upgrader );

  /**
   * Gets the type code id for the specified type code.
   */
  protected Integer getTypeCodeId( TypeKey tc ) {
    // A null typekey maps to null. A typekey with no resolvable ID fails with
    // IllegalArgumentException rather than returning null.
    if ( tc == null ) { return null; }
    final Integer typeKeyID = getDatabase().getTypeKeyIDResolver().getTypeKeyID( tc );
    if ( null == typeKeyID ) {
      throw new IllegalArgumentException( "No ID found for the typekey '" + tc.getCode() + "'" );
    }
    return typeKeyID;
  }
}
