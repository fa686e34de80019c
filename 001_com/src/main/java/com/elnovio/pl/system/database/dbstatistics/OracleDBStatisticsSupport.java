/*
 * Turns a table's statistics configuration into Oracle DBMS_STATS procedure calls, held as
 * strings, and either runs them or returns them. getUpdateStatisticsStatementsCore picks an action
 * for the table: gather, delete or keep. When gathering, it builds one gather_index_stats call for
 * each index and for the primary key index. It then sorts column histograms into two
 * case-insensitive maps, which buildTableStatements turns into gather_table_stats calls; every
 * statement goes into one DBStatisticsTableWrapper. A prefix and suffix choose between the JDBC
 * escape form and the EXECUTE form used in scripts. The execute methods run each statement in its
 * own transaction and keep going after a failure, and two query builders read Oracle's
 * modification-tracking views to find tables worth refreshing.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.TablestatisticsActionConfigType;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;
import com.elnovio.util.ExceptionUtil;

import gw.api.system.PLConfigParameters;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OracleDBStatisticsSupport extends DBStatisticsSupportBase
{
  //Using 75 as a default.
  private static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 75;

  public OracleDBStatisticsSupport(Database database)
  {
    super(database, DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }
    
  public int getDefaultNumberOfHistogramBuckets(){
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table,
                                                         boolean forJDBC, boolean noInvalidate, 
                                                         boolean histIndexedCols, int inserts, int deletes) {
    String prefix;
    String suffix;
    // JDBC needs the escape syntax {call ...}, while scripts use EXECUTE with no closing token;
    // both shapes go to the shared core builder.
    if (forJDBC) {
      prefix = "{call ";
      suffix = "}";
    }
    else {
      prefix = "EXECUTE ";
      suffix = "";
    }
    
    
    return getUpdateStatisticsStatementsCore(schemaName, table, prefix, suffix,
              noInvalidate, histIndexedCols, inserts, deletes);
  }

  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    String prefix;
    String suffix;
    // Same prefix and suffix choice as for updates, so delete statements can be run through JDBC
    // or written to a script.
    if (forJDBC) {
      prefix = "{call ";
      suffix = "}";
    }
    else {
      prefix = "EXECUTE ";
      suffix = "";
    }
    return  getDeleteStatisticsStatementsCore(schemaName, table, prefix, suffix);
  }

  /**
   * Reads the column's histogram config, built with defaultNumBuckets when none is declared, and
   * returns its raw percentage; addHistogramPairCore compares this with the table's own
   * percentage.
   */
  private int getSamplingPercentage(TableStatisticsConfig tableStatisticsConfig, DBColumn column, int defaultNumBuckets)
  {
    HistogramStatisticsConfig histogramStatisticsConfig =
            tableStatisticsConfig.getHistogramStatisticsConfig(column.getName(), defaultNumBuckets);
    return histogramStatisticsConfig.getSamplingPercentage();			
  }

  private String getSamplingPercentage(TableStatisticsConfig tableStatisticsConfig, DBColumnBasedIndex index) {
    // The index default follows the table: a table on automatic sampling (0) makes unconfigured
    // indexes automatic too, and any other table value makes them full (100).
    int setDefaultSample = tableStatisticsConfig.getSamplingPercentage()==0?0:100;
    IndexStatisticsConfig indexStatisticsConfig =
            tableStatisticsConfig.getIndexStatisticsConfig(index, setDefaultSample);
    int samplingPercentage = indexStatisticsConfig.getSamplingPercentage();
    // Maps to the ESTIMATE_PERCENT argument: 100 becomes null, 0 becomes
    // DBMS_STATS.AUTO_SAMPLE_SIZE, and any other value is passed as the number, so 30 gives "30".
    if (samplingPercentage == 100) {
      return "null";
    }
    else if (samplingPercentage == 0) {
      return "DBMS_STATS.AUTO_SAMPLE_SIZE";
    }
    else {
      return Integer.toString(samplingPercentage);
    }
  }

  private String getSamplingPercentage(TableStatisticsConfig tableStatisticsConfig, DBPrimaryKey primaryKey) {
    // Same table-driven default and the same 100, 0 and other mapping as the index overload,
    // applied to the primary key's index config.
    int setDefaultSample = tableStatisticsConfig.getSamplingPercentage()==0?0:100;
    IndexStatisticsConfig indexStatisticsConfig = tableStatisticsConfig.getIndexStatisticsConfig(primaryKey, setDefaultSample);
    int samplingPercentage = indexStatisticsConfig.getSamplingPercentage();
    if (samplingPercentage == 100) {
      return "null";
    }
    else if (samplingPercentage == 0) {
      return "DBMS_STATS.AUTO_SAMPLE_SIZE";
    }
    else {
      return Integer.toString(samplingPercentage);
    }
  }

  private int getDegree(TableStatisticsConfig tableStatisticsConfig, DBColumn column, int defaultNumBuckets)
  {
    HistogramStatisticsConfig histogramStatisticsConfig =
        tableStatisticsConfig.getHistogramStatisticsConfig(column.getName(), defaultNumBuckets);
    return histogramStatisticsConfig.getDegree();
  }

  private String getDegreeString(TableStatisticsConfig tableStatisticsConfig, DBColumnBasedIndex index)
  {
    // Here the default sample is fixed at 100 instead of following the table as
    // getSamplingPercentage does.
    int defaultSample = 100;
    IndexStatisticsConfig indexStatisticsConfig = tableStatisticsConfig.getIndexStatisticsConfig(index, defaultSample);
    int degree = indexStatisticsConfig.getDegree();
    // A degree of 1 leaves the DEGREE argument out; any other value, such as 4, yields ", DEGREE
    // => 4", which is spliced in after ESTIMATE_PERCENT.
    if (degree == 1)
    {
      return "";
    }
    else
    {
      return ", DEGREE => " + degree;
    }
  }

  private String getDegreeString(TableStatisticsConfig tableStatisticsConfig, DBPrimaryKey primaryKey)
  {
    int defaultSample = 100;
    IndexStatisticsConfig indexStatisticsConfig = tableStatisticsConfig.getIndexStatisticsConfig(primaryKey, defaultSample);
    int degree = indexStatisticsConfig.getDegree();
    // Same rule as the index overload: degree 1 leaves the argument out, and other values append
    // it.
    if (degree == 1)
    {
      return "";
    }
    else
    {
      return ", DEGREE => " + degree;
    }
  }

  private DBStatisticsTableWrapper getUpdateStatisticsStatementsCore(String schemaName, AbstractTable table,
          String prefix, String suffix, boolean noInvalidate, boolean histIndexedCols, int inserts, int deletes)
  {
    Assert.check(prefix != null ? null : "prefix expected to be non-null");
    Assert.check(suffix != null ? null : "suffix expected to be non-null");
    DBStatisticsTableWrapper tableWrapper = new DBStatisticsTableWrapper(table, 0, 0);
    // The config is looked up by table name; its action, sampling, degree and per-column settings
    // drive everything below.
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());

    //set default
    TablestatisticsActionConfigType actionConfigType = TablestatisticsActionConfigType.update;

    // Tables whose entity type is WorkItem or a subtype default to deleting statistics instead of
    // gathering them; a table that is not a DBTable never takes this branch.
    if ((table instanceof DBTable && WorkItem.TYPE.get().isAssignableFrom(((DBTable) table).getType())))
    {
      actionConfigType = TablestatisticsActionConfigType.delete;
    }

    //override default if the action is explicitly specified
    if (tableStatisticsConfig.getActionConfigType() != null)
    {
      // An explicit action in the table config wins over both defaults, including the WorkItem
      // one.
      actionConfigType = tableStatisticsConfig.getActionConfigType();
    }

    // Delete returns a wrapper holding only the delete_table_stats call; keep returns an empty
    // wrapper, so no statement runs for this table.
    if (actionConfigType.equals(TablestatisticsActionConfigType.delete))
    {
      return getDeleteStatisticsStatementsCore(schemaName, table, prefix, suffix);
    }
    else if (actionConfigType.equals(TablestatisticsActionConfigType.keep))
    {
      return new DBStatisticsTableWrapper(table, 0, 0);
    }

    // Keys are compared without case, so a column reached from an index, the primary key and the
    // column list ends up as one entry. The default map holds columns whose sampling and degree
    // match the table's, so they can share one table-level call; the other map holds columns that
    // need their own call.
    Map<String,NameValuePair<String,String>> colsToDefaultPairs = new CaseInsensitiveHashMap<String,NameValuePair<String,String>>();
    Map<String,NameValuePair<String,String>> colsToNonDefaultPairs = new CaseInsensitiveHashMap<String,NameValuePair<String,String>>();

    for (DBColumnBasedIndex index : table.getColumnBasedIndexes())
    {

      // With schema S, index I, full sampling, degree 1 and noInvalidate false this gives "{call
      // dbms_stats.gather_index_stats('S', 'I', ESTIMATE_PERCENT => null, NO_INVALIDATE =>
      // FALSE)}".
      String sql = prefix + "dbms_stats.gather_index_stats('" + schemaName + "', '" + index.getName()
                   + "', ESTIMATE_PERCENT => " + getSamplingPercentage(tableStatisticsConfig, index)
                   + getDegreeString(tableStatisticsConfig, index)
                   + (noInvalidate ? "" : ", NO_INVALIDATE => FALSE") + ")"
                   + suffix;

      addIndexStatement(tableWrapper, index.getName(), sql);


      // Only the leading key column of each index gets a histogram, with 75 buckets unless
      // configured otherwise. The public ID column is skipped only on a DBTable; other table kinds
      // always add the leading column.
      DBColumn dbColumn = index.getKeyColumns()[0].getDbColumn();
      // No histogram for the public ID column
      if ((!(table instanceof DBTable)) || (((DBTable) table).getPublicIDColumn() != dbColumn))
      {
        String columnName = dbColumn.getName();
        addHistogramPair(tableStatisticsConfig, columnName, dbColumn,
            colsToNonDefaultPairs, colsToDefaultPairs, DEFAULT_HISTOGRAM_NUM_BUCKETS);
      }
    }

    DBPrimaryKey primaryKey = table.getPrimaryKey();
    if (primaryKey != null)
    {
      // A primary key with no index name gets neither an index statement nor a histogram here; its
      // column can still be picked up by the column loop below.
      if (primaryKey.getIndexName() != null)
      {
        // Unlike the index calls, the primary key call never carries NO_INVALIDATE, whatever
        // noInvalidate is.
        String sql = prefix + "dbms_stats.gather_index_stats('" + schemaName + "', '" + primaryKey.getIndexName()
                     + "', ESTIMATE_PERCENT => " + getSamplingPercentage(tableStatisticsConfig, primaryKey)
                     + getDegreeString(tableStatisticsConfig, primaryKey) + ")"
                     + suffix;
        addIndexStatement(tableWrapper, primaryKey.getIndexName(), sql);

        // The key column is cast to SourceColumn, so any other column type here throws
        // ClassCastException.
        SourceColumn dbColumn = (SourceColumn) primaryKey.getKeyColumn().getDbColumn();
        String columnName = dbColumn.getName();
        addHistogramPair(tableStatisticsConfig, columnName, dbColumn,
            colsToNonDefaultPairs, colsToDefaultPairs, DEFAULT_HISTOGRAM_NUM_BUCKETS);
      }
    }

    DBColumn[] columns = table.getDBColumns();

    // Each non-physical column is skipped; physical ones are checked against the two maps.
    for (DBColumn column : columns)
    {
      // Only physical columns get statistics
      if (!column.isPhysicalColumn())
      {
        continue;
      }

      // Columns flagged for a histogram are always added with a 254-bucket default. A put into the
      // same map replaces any entry left by an index or the primary key. Other columns are added
      // only when they are in neither map and have a declared histogram config.
      if (column.createHistogram()) {
        addHistogramPair(tableStatisticsConfig, column.getName(), column,
            colsToNonDefaultPairs, colsToDefaultPairs, 254);      
      }   
      else if (!colsToDefaultPairs.containsKey(column.getName()) && !colsToNonDefaultPairs.containsKey(column.getName())) {
        //Don't collect stats on Columns that have already been handled
        potentiallyAddHistogramPair(tableStatisticsConfig, column.getName(), column,
        colsToNonDefaultPairs, colsToDefaultPairs, 254); 
      }
    }
    // With the all-indexed-columns setting both maps are ignored and one table call covers every
    // indexed column; otherwise the maps drive the column calls.
    if (histIndexedCols) {
      buildTableStatementsAllHist(prefix, schemaName, table, tableStatisticsConfig, suffix, tableWrapper);
    } else {
      buildTableStatements(prefix, schemaName, table, tableStatisticsConfig, colsToDefaultPairs,
        colsToNonDefaultPairs, suffix, tableWrapper);
    }
    return tableWrapper;
  }

    private void buildTableStatementsAllHist(String prefix, String schemaName , AbstractTable table, TableStatisticsConfig tableStatisticsConfig, String suffix,
                                             DBStatisticsTableWrapper tableWrapper) {
      // The bucket count comes from a global configuration parameter, not from any per-column
      // config, so each indexed column gets the same SIZE.
      int numBuckets = PLConfigParameters.BucketSizeForHistogramsOnAllIndexedColumns.getValue();
      StringBuffer sb = new StringBuffer();
      int degree = tableStatisticsConfig.getDegree();
      String degreeStr = (degree > 1)?(", DEGREE => " + degree):"";
      // Unlike the index calls, 100 is passed here as the number "100"; only 0 maps to
      // DBMS_STATS.AUTO_SAMPLE_SIZE.
      String tableEstimatePercent = "100";
      if (tableStatisticsConfig.getSamplingPercentage() == 0) {
        tableEstimatePercent = "DBMS_STATS.AUTO_SAMPLE_SIZE";
      } else {
        tableEstimatePercent = String.valueOf(tableStatisticsConfig.getSamplingPercentage());
      }
      // The third positional argument, null, is the partition name, so the whole table is
      // analysed. CASCADE => false leaves index statistics to the separate gather_index_stats
      // calls. With a parameter of 254 and degree 1: "{call dbms_stats.gather_table_stats('S',
      // 'T', null, 100, CASCADE => false, METHOD_OPT => 'FOR ALL INDEXED COLUMNS SIZE 254')}".
      sb.append(prefix).append("dbms_stats.gather_table_stats('").append(schemaName).append("', '")
        .append(table.getName())
        .append("', null, ")
        .append(tableEstimatePercent)
        .append(", CASCADE => false, ")
        .append("METHOD_OPT => 'FOR ALL INDEXED COLUMNS SIZE ").append(numBuckets).append("'")
        .append(degreeStr)
        .append(")").append(suffix);
      // Only a table statement is added; this mode records no histogram statements.
      tableWrapper.addTableStatement(sb.toString());
    }
    
    private void buildTableStatements(String prefix, String schemaName , AbstractTable table, TableStatisticsConfig tableStatisticsConfig,
      Map<String,NameValuePair<String,String>> colsToDefaultPairs,
      Map<String,NameValuePair<String,String>> colsToNonDefaultPairs,
      String suffix,
      DBStatisticsTableWrapper tableWrapper)
  {    
    //Build the statement (using METHOD_OPT => ... for single, table level statement) for the colsToDefaultPairs Map
    if (colsToDefaultPairs.size() > 0) {    
      StringBuffer sb = new StringBuffer();

      String tableEstimatePercent = "100";
      if (tableStatisticsConfig.getSamplingPercentage() == 0) {
        tableEstimatePercent = "DBMS_STATS.AUTO_SAMPLE_SIZE";
      } else {
        tableEstimatePercent = String.valueOf(tableStatisticsConfig.getSamplingPercentage());
      }
      // A table degree above 1 adds a DEGREE argument; 0 or 1 leaves it out.
      int degree = tableStatisticsConfig.getDegree();
      String degreeStr = (degree > 1) ? (", DEGREE => " + degree) : "";

      // The combined statement is opened here, its FOR COLUMNS list is filled in by the loop, and
      // it is closed after the loop.
      sb.append(prefix).append("dbms_stats.gather_table_stats('").append(schemaName).append("', '")
        .append(table.getName())
        .append("', null, ")
        .append(tableEstimatePercent)
        .append(", CASCADE => false, ")
        .append("METHOD_OPT => 'FOR COLUMNS ");

      String columnName;
      Iterator<NameValuePair<String,String>> iterator = colsToDefaultPairs.values().iterator();
      boolean first = true;
      String numBuckets;
      // Each column appends "NAME SIZE n" to the combined list, comma-separated after the first,
      // and also gets a single-column statement of its own. Take A (value null) and B ("254") with
      // sampling 0 and degree 4: the combined call ends "METHOD_OPT => 'FOR COLUMNS A SIZE 75, B
      // SIZE 254', DEGREE => 4)", and A's own call uses "FOR COLUMNS A SIZE 75".
      while(iterator.hasNext()) {
        NameValuePair<String,String> pair = iterator.next();
        if (!first) {
          sb.append(", ");
        } else {
          first = false;
        }
        columnName = pair.getName();
        sb.append(columnName).append(" SIZE ");
        // A null value stands for the 75-bucket default, as encoded by addHistogramPairCore.
        if (pair.getValue() == null) {
          numBuckets = "75";
        } else {
          numBuckets = pair.getValue();
        }
        sb.append(numBuckets);
        String stmt = prefix + "dbms_stats.gather_table_stats('" + schemaName + "', '" + table.getName() +
          "', null, " + tableEstimatePercent +
          ", CASCADE => false, METHOD_OPT => 'FOR COLUMNS " + columnName + " SIZE " + numBuckets + "'" +
          degreeStr + ")" +
          suffix;
        // The single-column text is stored against the column as a histogram statement; the
        // combined statement below is the only table statement for these columns.
        tableWrapper.addHistogramStatement(columnName, stmt, false);
      }
      // Closes the quoted METHOD_OPT literal before the degree and the closing parenthesis.
      sb.append("'").append(degreeStr).append(")").append(suffix);
      tableWrapper.addTableStatement(sb.toString());
    }
    // Build individual column statement  for the Map colsToNonDefaultPairs
    int numBuckets;
    // Each non-default column gets its own call with the column's own sampling and degree, read
    // again from its histogram config.
    for (NameValuePair<String,String> nameValuePair : colsToNonDefaultPairs.values()) {
      StringBuffer sb = new StringBuffer();
      String columnName = nameValuePair.getName();
      //Null implies default
      numBuckets = (nameValuePair.getValue()==null)?DEFAULT_HISTOGRAM_NUM_BUCKETS:Integer.parseInt(nameValuePair.getValue());
      HistogramStatisticsConfig histogramStatisticsConfig = tableStatisticsConfig.getHistogramStatisticsConfig(columnName, numBuckets);
      int degree = histogramStatisticsConfig.getDegree();
      String degreeStr = (degree > 1) ? (", degree => " + degree) : "";

      // Here 100 stays "100" and only 0 becomes DBMS_STATS.AUTO_SAMPLE_SIZE, matching the
      // table-level calls.
      String samplingPercentage = String.valueOf(histogramStatisticsConfig.getSamplingPercentage());
      if (histogramStatisticsConfig.getSamplingPercentage() == 0) {
          samplingPercentage = "DBMS_STATS.AUTO_SAMPLE_SIZE";
      }
      sb.append(prefix).append("dbms_stats.gather_table_stats('").append(schemaName).append("', '")
        .append(table.getName())
        .append("', null, ")
        .append(samplingPercentage)
        .append(", CASCADE => false, METHOD_OPT => 'FOR COLUMNS ")
        .append(columnName).append(" SIZE ")
        .append(numBuckets)
        .append("'").append(degreeStr).append(")").append(suffix);
      // The same text is added both as a table statement and as the column's histogram statement.
      tableWrapper.addTableStatement(sb.toString());
      tableWrapper.addHistogramStatement(columnName, sb.toString(), false);
    }
  }

  /**
   * Unlike addHistogramPair, which falls back to a default config, this adds nothing for a column
   * without a declared histogram config. Such a column then gets no column statistics call.
   */
  private void potentiallyAddHistogramPair(TableStatisticsConfig tableStatisticsConfig, String columnName,
                                    DBColumn dbColumn,
                                    Map<String,NameValuePair<String,String>> colsToNonDefaultPairs,
                                    Map<String,NameValuePair<String,String>> colsToDefaultPairs,
                                    int defaultNumBuckets) {

    HistogramStatisticsConfig histogramStatisticsConfig =
            tableStatisticsConfig.getDeclaredHistogramStatisticsConfig(columnName, defaultNumBuckets);
    // Only add a pair when a statistics config is declared for the column
    if (histogramStatisticsConfig != null) {
      //add pair to Map
      addHistogramPairCore(tableStatisticsConfig, columnName, dbColumn, colsToNonDefaultPairs,
        colsToDefaultPairs, defaultNumBuckets, histogramStatisticsConfig);
    }
  }

  /**
   * Used for index key columns, the primary key column and histogram-flagged columns, which get an
   * entry whether or not a config is declared.
   */
  private void addHistogramPair(TableStatisticsConfig tableStatisticsConfig, String columnName,
                                 DBColumn dbColumn,
                                 Map<String,NameValuePair<String,String>> colsToNonDefaultPairs,
                                 Map<String,NameValuePair<String,String>> colsToDefaultPairs,
                                 int defaultNumBuckets) {

    HistogramStatisticsConfig histogramStatisticsConfig =
        tableStatisticsConfig.getHistogramStatisticsConfig(columnName, defaultNumBuckets);

    addHistogramPairCore(tableStatisticsConfig, columnName, dbColumn, colsToNonDefaultPairs,
            colsToDefaultPairs, defaultNumBuckets, histogramStatisticsConfig);
  }

  private void addHistogramPairCore(TableStatisticsConfig tableStatisticsConfig, String columnName,
                                DBColumn dbColumn,
                                Map<String,NameValuePair<String,String>> colsToNonDefaultPairs,
                                Map<String,NameValuePair<String,String>> colsToDefaultPairs,
                                int defaultNumBuckets, HistogramStatisticsConfig histogramStatisticsConfig) {

    // A column joins the default map only when both its sampling percentage and its degree equal
    // the table's, since only then can it share the table-level ESTIMATE_PERCENT and DEGREE. With
    // a table at 0/1, a column at 0/1 joins the shared call and a column at 50/1 gets its own.
    if ((tableStatisticsConfig.getSamplingPercentage() ==
         getSamplingPercentage(tableStatisticsConfig, dbColumn, defaultNumBuckets)) &&
        (tableStatisticsConfig.getDegree() ==
         getDegree(tableStatisticsConfig, dbColumn, defaultNumBuckets))) {
      // A bucket count of 75 is stored as a null value and turned back into 75 by
      // buildTableStatements; other counts are stored as text, so 254 becomes "254".
      int numBuckets = (histogramStatisticsConfig == null)?DEFAULT_HISTOGRAM_NUM_BUCKETS:histogramStatisticsConfig.getNumBuckets();
      //Only add bucket size to the String if it is NOT 75, the default
      NameValuePair<String,String> pair = new NameValuePair<String,String>(columnName, numBuckets==DEFAULT_HISTOGRAM_NUM_BUCKETS?null:Integer.toString(numBuckets));
      // Put replaces any earlier entry for the same column in this map.
      colsToDefaultPairs.put(columnName, pair);
    } else {
      int numBuckets = histogramStatisticsConfig.getNumBuckets();
      NameValuePair<String,String> pair = new NameValuePair<String,String>(columnName, numBuckets==DEFAULT_HISTOGRAM_NUM_BUCKETS?null:Integer.toString(numBuckets));
      colsToNonDefaultPairs.put(columnName, pair);
    }
  }


  /**
   * Stores the statement in the wrapper under the index name.
   */
  private void addIndexStatement(DBStatisticsTableWrapper tableWrapper, String indexName, String sql) {
    tableWrapper.addIndexStatement(indexName, sql);
  }

  public void updateDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    // Statements are rebuilt on each call in the JDBC form, using the current configuration
    // parameters.
    List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
    for (WrappedSQLStatement sqlStatement : statementList) {
      try {
        // Each statement runs as its own single-statement transaction, so a failure affects only
        // that statement.
        sqlInstrumentor.executeSingleStatementTransaction(sqlStatement, true);
      } catch (Throwable t) {
        // Under tests the failure is rethrown unchecked. Otherwise it is logged at info level with
        // the statement, and the loop moves on.
        if (InitTab.isRunningTests()) {
          ExceptionUtil.throwUnchecked(t);
        }
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")", t);
      }
    }
  }

  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
    // When plans are to be discarded, noInvalidate is false, so the index calls carry
    // NO_INVALIDATE => FALSE; inserts and deletes are passed as 0.
    boolean shouldDiscardPlans = PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue().booleanValue();
    boolean histIndexedCols = PLConfigParameters.CollectHistogramsOnAllIndexedColumns.getValue().booleanValue();
    List<String> stmts =
            getUpdateStatisticsStatementsCore(schemaName, table, "{call ", "}",
                    !shouldDiscardPlans, histIndexedCols, 0, 0).getAllStatements();

    // Each SQL string is wrapped in the order getAllStatements returns it, with a description
    // naming the table, the update-statistics statement type and the table name.
    List<WrappedSQLStatement> updateStatements = new ArrayList<WrappedSQLStatement>(stmts.size());
    for (String sql : stmts) {
      updateStatements.add(new WrappedSQLStatement(sql, "Update database statistics on " + table.getName(),
              SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName()));
    }
    return updateStatements;
  }

  public void deleteDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    // Always uses the JDBC form. Errors are logged and skipped even while tests run, unlike in
    // updateDatabaseStatistics.
    List<String> stmts = getDeleteStatisticsStatementsCore(schemaName, table, "{call ", "}").getAllStatements();
    for (String sql: stmts) {
      try {
        WrappedSQLStatement wrapper = new WrappedSQLStatement(sql, "Delete database statistics on " + table.getName(),
            SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName());
        sqlInstrumentor.executeSingleStatementTransaction(wrapper, true);
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error deleting database statistics", t);
      }
    }
  }

  private DBStatisticsTableWrapper getDeleteStatisticsStatementsCore(String schemaName, AbstractTable table, String prefix, String suffix) {
    ArgCheck.nonNull(prefix, "prefix");
    ArgCheck.nonNull(suffix, "suffix");

    DBStatisticsTableWrapper tableWrapper = new DBStatisticsTableWrapper(table, 0, 0);
    StringBuffer stmt = new StringBuffer();

    // The cascade flags make one call remove table, column and index statistics together, as in
    // "{call dbms_stats.delete_table_stats('S', 'T', cascade_columns => true, cascade_indexes =>
    // true)}".
    stmt.append(prefix).append("dbms_stats.delete_table_stats('");
    stmt.append(schemaName).append("', '").append(table.getName());
    stmt.append("', cascade_columns => true, cascade_indexes => true)").append(suffix);
    tableWrapper.addTableStatement(stmt.toString());
    return tableWrapper;
  }

  public void updateDatabaseStatisticsThruJDBC(TableSchema tableSchema, ColumnBasedIndexSchema index) {
    ArgCheck.nonNull(index, "index");

    StringBuilder stmt = new StringBuilder();

    // The owner and estimate_percent are both passed as null, and the fixed JDBC form is always
    // used. The string runs directly on the database, cast to StandardDatabase.
    stmt.append("{call dbms_stats.gather_index_stats(null, '");
    stmt.append(index.getName());
    stmt.append("', estimate_percent=>null)}");

    ((StandardDatabase) DatabaseDependencies.getDatabase()).executeSingleStatementTransaction(stmt.toString(), true);
  }

  public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {
    StringBuilder stmt = new StringBuilder();
    // The percentage becomes a fraction by multiplying by .01, so 10 gives 0.1. A table name is
    // returned when inserts plus deletes exceed that fraction of num_rows: 80 + 30 = 110 > 0.1 *
    // 1000 = 100. When num_rows is null, any change qualifies. Otherwise tname is null but the row
    // still comes back with its counts. The join leaves out tables whose statistics are locked.
    stmt.append("select case when  (inserts + deletes) > (")
        .append(incrementalThresholdPercent*.01)
        .append(" * ut.num_rows) and ut.num_rows is not null ")
        .append(" THEN ut.table_name when (inserts + deletes) > 0 and ut.num_rows is null ")
        .append(" THEN ut.table_name else null end tname, inserts, deletes ")
        .append(" from user_tab_modifications utm, user_tables ut, user_tab_statistics uts where utm.table_name=ut.table_name ")
        .append(" and ut.table_name = uts.table_name and uts.stattype_locked is null ");
    return stmt.toString();
  }

  public String getUpdateStatisticsTableInfoSQL() {
    StringBuilder stmt = new StringBuilder();
    // Same joins without a threshold: every table with tracked modifications and unlocked
    // statistics is listed with its insert and delete counts.
    stmt.append("select ut.table_name, inserts, deletes  ")
        .append(" from user_tab_modifications utm, user_tables ut, user_tab_statistics uts where utm.table_name=ut.table_name ")
        .append(" and ut.table_name = uts.table_name and uts.stattype_locked is null ");
    return stmt.toString();
  }

}
