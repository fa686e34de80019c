/*
 * Operator for file_fdw, which reads a CSV server log by file path. Setup makes the database user
 * a superuser, and rights mean current_user has rolsuper. Listing returns sorted .csv names from
 * the log_directory setting. Each read builds a foreign table with the CSV log column layout over
 * log_directory/file.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FileFdwOperator extends FdwOperatorBase {
    FileFdwOperator(PDQueryExecutor queryExecutor, String productCode) {
        super(FdwExtension.file_fdw, queryExecutor, productCode);
    }
    @Override
    protected void runExtensionSpecificSetup(String dbUser) {
        _queryExecutor.executeDDL("ALTER USER " + dbUser + " WITH SUPERUSER");
    }

    @Override
    public boolean hasFdwRights() {
        final boolean[] hasSuperUser = {false};
        // No matching row leaves the result false.
        _queryExecutor.executeQuery("SELECT rolsuper FROM pg_roles where rolname = current_user",
                Collections.emptyList(),
                rs -> hasSuperUser[0] = rs.getBoolean(1));
        return hasSuperUser[0];
    }

    @Override
    public List<String> listAvailableLogFiles() {
        final String[] logDirectory = {null};
        _queryExecutor.executeQuery("show log_directory",
                Collections.emptyList(),
                rs -> logDirectory[0] = rs.getString(1));
        // A null setting yields an empty list rather than an error.
        if (logDirectory[0] == null) {
            return Collections.emptyList();
        }

        List<String> availableCsvLogFiles = new ArrayList<>();
        // pg_ls_dir arguments are missing_ok true and include_dot_dirs false, so a missing
        // directory gives no rows instead of an error.
        _queryExecutor.executeQuery("select pg_ls_dir('" + logDirectory[0] + "', true, false)",
                Collections.emptyList(),
                rs -> {
                    String fileName = rs.getString(1);
                    if (fileName.endsWith(".csv")) {
                        availableCsvLogFiles.add(fileName);
                    }
                });
        // Sorting is lexical, e.g. postgresql-10.csv comes before postgresql-9.csv.
        Collections.sort(availableCsvLogFiles);
        return availableCsvLogFiles;
    }

    @Override
    protected void createFDWTable(String logTableName, String logFileName) {
        // Null names and names with either slash are rejected, so the path cannot point into
        // another directory.
        if (logFileName == null || logFileName.indexOf('/') >= 0 || logFileName.indexOf('\\') >= 0) {
            throw new IllegalArgumentException("Invalid log file name: " + logFileName);
        }
        final String[] logDir = {""};
        _queryExecutor.executeQuery("SHOW log_directory",
                Collections.emptyList(),
                rs -> logDir[0] = rs.getString(1));
        // file_fdw maps CSV fields by position, so these columns must keep the CSV log order; only
        // log_time, session_id, message and detail are read later.
        _queryExecutor.executeDDL("CREATE FOREIGN TABLE " + logTableName + " (" +
                "  log_time timestamp(3) with time zone," +
                "  user_name text," +
                "  database_name text," +
                "  process_id integer," +
                "  connection_from text," +
                "  session_id text," +
                "  session_line_num bigint," +
                "  command_tag text," +
                "  session_start_time timestamp with time zone," +
                "  virtual_transaction_id text," +
                "  transaction_id bigint," +
                "  error_severity text," +
                "  sql_state_code text," +
                "  message text," +
                "  detail text," +
                "  hint text," +
                "  internal_query text," +
                "  internal_query_pos integer," +
                "  context text," +
                "  query text," +
                "  query_pos integer," +
                "  location text," +
                "  application_name text) SERVER " + LOG_SERVER_NAME +
                " OPTIONS ( filename " + quoteLiteral(logDir[0] + "/" + logFileName) + ", format 'csv' )");
    }

    private static String quoteLiteral(String value) {
        // Escape-string literal: backslashes are doubled for E'' syntax and quotes doubled, e.g.
        // a\b'c becomes E'a\\b''c'.
        return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    protected void dropTableIfExists(String tableName) {
        // IF EXISTS lets the base class call this both before creation and in its finally block
        // without failing.
        _queryExecutor.executeDDL("DROP FOREIGN TABLE IF EXISTS " + tableName);
    }
}
