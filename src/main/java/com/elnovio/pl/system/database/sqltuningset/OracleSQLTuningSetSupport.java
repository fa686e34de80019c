/*
 * Manages Oracle SQL tuning sets by building calls to DBMS_SQLTUNE procedures and running each in
 * its own single-statement transaction. Creating a set replaces any set of the same name.
 * Capturing creates the set when it is absent, then runs the capture on a background thread so the
 * caller returns at once. Storing packs an existing set into a new staging table and returns that
 * table's name. All three entry points rely on tuningSetExists, and every set name and description
 * goes through escapeLiteral.
 */
package com.elnovio.pl.system.database.sqltuningset;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import typekey.OraSQLTuningSetCaptureOpt;

import java.text.SimpleDateFormat;

public class OracleSQLTuningSetSupport implements DBSQLTuningSetSupport {

  public boolean supportsSQLTuningSets() {
    return true;
  }

  public void createSQLTuningSet(String sqlTuningSetName, String description) {
    // Dropping first makes this act as a replace, so an existing set of the same name is discarded
    // rather than reused.
    if (tuningSetExists(sqlTuningSetName)) {
      final StringBuilder sb = new StringBuilder();
      sb.append("{CALL DBMS_SQLTUNE.DROP_SQLSET('").append(escapeLiteral(sqlTuningSetName)).append("')}");
      DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sb.toString(), true);
    }
    StringBuilder sb = new StringBuilder();
    sb.append("{CALL DBMS_SQLTUNE.CREATE_SQLSET('")
            .append(escapeLiteral(sqlTuningSetName))
            .append("', '")
            .append(escapeLiteral(description))
            .append("')}");
    DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sb.toString(), true);
  }

  public void captureCursorCache(final String sqlTuningSetName, final int timeLimit, final int repeatInterval, final OraSQLTuningSetCaptureOpt captureOption) {
    // create tuning set if needed
    if (!tuningSetExists(sqlTuningSetName)) {
      // The set is created here only when absent, so repeated captures add to the same set instead
      // of replacing it.
      createSQLTuningSet(sqlTuningSetName, "Automatically created by " + getDatabase().getDBSupport().getModuleName());
    }

    final StringBuilder sb = new StringBuilder();
    // The basic_filter limits capture to statements whose module equals the configured module
    // name; its quotes are doubled inside the outer literal, so a module named X yields 'module =
    // ''X'' '.
    sb.append("{CALL DBMS_SQLTUNE.CAPTURE_CURSOR_CACHE_SQLSET(sqlset_name => '")
            .append(escapeLiteral(sqlTuningSetName))
            .append("', time_limit => ")
            .append(timeLimit)
            .append(", repeat_interval => ")
            .append(repeatInterval)
            .append(", capture_option => '")
            .append(captureOption.getName())
            .append("', basic_filter => 'module = ''").append(getDatabase().getDBSupport().getModuleName()).append("'' ')}");

    // execute in separate thread
    final Thread t = new Thread(new Runnable() {
      public void run() {
        PLLoggerCategory.SERVER_DATABASE.info("Start "+ sb.toString());
        try {
          // The new thread reserves its own connection handler, and the finally block releases it
          // even when the call throws. In that case the End line is not logged.
          ConnectionHandlerFactory.reserve();
          DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sb.toString(), true);
        } finally {
          ConnectionHandlerFactory.release();
        }
        PLLoggerCategory.SERVER_DATABASE.info("End "+sb.toString());
      }
    }, "Ora sqlset");
    // As a daemon, this thread does not keep the JVM alive while a capture of up to timeLimit
    // runs.
    t.setDaemon(true);
    t.start();
  }

  public String storeSQLTuningSet(final String sqlTuningSetName) {
    if (!tuningSetExists(sqlTuningSetName)) {
      throw new UserDisplayableException(DisplayKey.get("Web.InternalTools.InfoPages.OracleSQLTuningSets.InvalidSQLTuningSetError", sqlTuningSetName));
    }

    // The yyyyMMddHHmm pattern gives 12 digits, so the name is the upper-cased app code, then
    // _STS_, then those digits. It has minute resolution only.
    final String dateString = new SimpleDateFormat("yyyyMMddHHmm").format(DateTimeUtil.getNow());
    final String twoLetterProductCode = Version.getAppCode().toUpperCase();

    final String createdTableName = twoLetterProductCode + "_STS_" + dateString;
    final String tablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getAdminDataspace();

    StringBuilder sb = new StringBuilder();
    // The staging table must exist before PACK_STGTAB_SQLSET can copy the set into it, which is
    // why the two calls run in this order.
    sb.append("{CALL DBMS_SQLTUNE.CREATE_STGTAB_SQLSET(table_name  => '")
            .append(createdTableName)
            .append("', tablespace_name => '")
            .append(tablespace)
            .append("')}");
    DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sb.toString(), true);


    sb = new StringBuilder();
    sb.append("{CALL DBMS_SQLTUNE.PACK_STGTAB_SQLSET(sqlset_name => '")
            .append(escapeLiteral(sqlTuningSetName))
            .append("', staging_table_name => '")
            .append(createdTableName)
            .append("')}");
    DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sb.toString(), true);

    return createdTableName;
  }

  private boolean tuningSetExists(final String sqlTuningSetName) {
    StringBuilder sb = new StringBuilder();
    // Matching on owner limits the check to sets owned by the current schema.
    sb.append("SELECT COUNT(*) FROM dba_sqlset WHERE name = '").append(escapeLiteral(sqlTuningSetName)).append("' AND owner = '").append(DatabaseDependencies.getDatabase().getSchemaName()).append("'");
    final Integer count = getDatabase().selectInteger(sb.toString());
    return count > 0;
  }

  // Doubles single quotes so the value stays inside its SQL string literal.
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private StandardDatabase getDatabase() {
    return (StandardDatabase) DatabaseDependencies.getDatabase();
  }
}
