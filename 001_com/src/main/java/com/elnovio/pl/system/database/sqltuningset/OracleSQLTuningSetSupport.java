/*
 * Manages Oracle SQL Tuning Sets by building and running DBMS_SQLTUNE calls through the configured
 * database. A named set can be created, which drops any existing set of that name first. It can
 * also be filled in the background from the cursor cache, which creates the set if needed. Finally
 * it can be packed into a new staging table in the admin tablespace. All three entry points first
 * check whether the set exists in the current schema. Names and descriptions are quote-escaped
 * before being placed in SQL string literals.
 */
package com.elnovio.pl.system.database.sqltuningset;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.tl.OraSQLTuningSetCaptureOpt;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import java.text.SimpleDateFormat;

/**
 * Implementation for the Oracle specific support methods for the SQL Tuning Set (STS) mechnisms.
 */
public class OracleSQLTuningSetSupport implements DBSQLTuningSetSupport {

  /**
   * Returns true so callers treat Oracle STS operations as available.
   */
  public boolean supportsSQLTuningSets() {
    return true;
  }

  public void createSQLTuningSet(String sqlTuningSetName, String description) {
    // Any set with this name is dropped first, so creation always starts from an empty set.
    if (tuningSetExists(sqlTuningSetName)) {
      StringBuilder sb = new StringBuilder();
      sb.append("{CALL DBMS_SQLTUNE.DROP_SQLSET('").append(escapeLiteral(sqlTuningSetName)).append("')}");
      getDatabase().executeSingleStatementTransaction(sb.toString(), true);
    }
    StringBuilder sb = new StringBuilder();
    sb.append("{CALL DBMS_SQLTUNE.CREATE_SQLSET('").append(escapeLiteral(sqlTuningSetName)).append("', '").append(escapeLiteral(description)).append("')}");
    getDatabase().executeSingleStatementTransaction(sb.toString(), true);
  }

  /**
   * Creates the set if it is missing. It then launches the cursor-cache capture on a separate
   * thread and returns without waiting for the capture to finish.
   */
  public void captureCursorCache(String sqlTuningSetName, int timeLimit, int repeatInterval, OraSQLTuningSetCaptureOpt captureOption) {
    if (!tuningSetExists(sqlTuningSetName)) {
      createSQLTuningSet(sqlTuningSetName, "Automatically created by " + InitTab.getInstance().getProduct().getProductName());
    }

    StringBuilder sb = new StringBuilder();
    // The basic filter limits capture to statements whose module equals the product name. That
    // name sits inside a string literal, so its quotes are doubled: a product named X gives
    // basic_filter => 'module = ''X'' '.
    sb.append("{CALL DBMS_SQLTUNE.CAPTURE_CURSOR_CACHE_SQLSET(sqlset_name => '").append(escapeLiteral(sqlTuningSetName))
        .append("', time_limit => ").append(timeLimit)
        .append(", repeat_interval => ").append(repeatInterval)
        .append(", capture_option => '").append(captureOption.getName())
        .append("', basic_filter => 'module = ''").append(InitTab.getInstance().getProduct().getProductName()).append("'' ')}");

    // The long-running capture call runs on its own thread, using its own reserved connection
    // handler.
    Thread t = new Thread(new Runnable() {
      public void run() {
        PLLoggerCategory.SERVER_DATABASE.info("Start " + sb.toString());
        try {
          // The reserve is paired with the release in finally, so the handler is released even
          // when the capture call throws; in that case the "End" line is not logged.
          ConnectionHandlerFactory.reserve();
          getDatabase().executeSingleStatementTransaction(sb.toString(), true);
        } finally {
          ConnectionHandlerFactory.release();
        }
        PLLoggerCategory.SERVER_DATABASE.info("End " + sb.toString());
      }
    }, "Ora sqlset");
    // As a daemon thread, it does not keep the JVM alive during shutdown.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Throws a user-displayable error if the set does not exist. Otherwise it creates a staging
   * table and packs the set into it, then returns the table name.
   */
  public String storeSQLTuningSet(String sqlTuningSetName) {
    if (!tuningSetExists(sqlTuningSetName)) {
      throw new UserDisplayableException(PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_InvalidSQLTuningSetError, sqlTuningSetName);
    }

    String dateString = new SimpleDateFormat("yyyyMMddHHmm").format(DateTimeUtil.getNow());
    String twoLetterProductCode = InitTab.getInstance().getProduct().getProductCode().toUpperCase();
    // The table name is the upper-cased product code, then _STS_, then a twelve-digit yyyyMMddHHmm
    // timestamp of the current time.
    String createdTableName = twoLetterProductCode + "_STS_" + dateString;

    String physicalTablespaceName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPhysicalTablespaceName(Tablespace.ADMIN.getName());

    StringBuilder sb = new StringBuilder();
    sb.append("{CALL DBMS_SQLTUNE.CREATE_STGTAB_SQLSET(table_name  => '").append(createdTableName)
        .append("', tablespace_name => '").append(physicalTablespaceName).append("')}");
    // The staging table must exist before PACK_STGTAB_SQLSET can copy the set into it.
    getDatabase().executeSingleStatementTransaction(sb.toString(), true);

    sb = new StringBuilder();
    sb.append("{CALL DBMS_SQLTUNE.PACK_STGTAB_SQLSET(sqlset_name => '").append(escapeLiteral(sqlTuningSetName))
        .append("', staging_table_name => '").append(createdTableName).append("')}");
    getDatabase().executeSingleStatementTransaction(sb.toString(), true);

    return createdTableName;
  }

  private boolean tuningSetExists(String sqlTuningSetName) {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COUNT(*) FROM dba_sqlset WHERE name = '").append(escapeLiteral(sqlTuningSetName)).append("' AND owner = '")
        .append(DatabaseDependencies.getDatabase().getSchemaName()).append("'");
    // Counts dba_sqlset rows for this name that are owned by the current schema.
    Integer count = getDatabase().selectInteger(sb.toString());
    return count > 0;
  }

  // Doubles single quotes so the value can be embedded in a SQL string literal
  private static String escapeLiteral(String value) {
    // Null passes through unchanged; it's becomes it''s.
    return value == null ? null : value.replace("'", "''");
  }

  private StandardDatabase getDatabase() {
    // Casts to StandardDatabase; any other Database implementation raises ClassCastException here.
    return (StandardDatabase) DatabaseDependencies.getDatabase();
  }
}
