/*
 * Operator for the log_fdw extension. Setup grants rds_superuser, and rights mean current_user is
 * a direct member of that role. Listing and table creation go through the extension's
 * list_postgres_log_files and create_foreign_table_for_log_file functions.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LogFdwOperator extends FdwOperatorBase {
    LogFdwOperator(PDQueryExecutor queryExecutor, String productCode) {
        super(FdwExtension.log_fdw, queryExecutor, productCode);
    }

    @Override
    protected void runExtensionSpecificSetup(String dbUser) {
        _queryExecutor.executeDDL("GRANT rds_superuser TO " + dbUser);
    }

    @Override
    public boolean hasFdwRights() {
        final boolean[] hasSuperUser = {false};
        // Checks direct membership only; a role that gets rds_superuser through another role reads
        // as false, as does no matching row.
        _queryExecutor.executeQuery("SELECT true FROM pg_auth_members am " +
                        "INNER JOIN pg_roles r ON r.oid = am.roleid " +
                        "INNER JOIN pg_roles m ON m.oid = am.member " +
                        "WHERE r.rolname = 'rds_superuser' AND m.rolname = current_user;",
                Collections.emptyList(),
                rs -> hasSuperUser[0] = rs.getBoolean(1));
        return hasSuperUser[0];
    }

    @Override
    public List<String> listAvailableLogFiles() {
        List<String> availableLogFiles = new ArrayList<>();
        // Filtered in SQL to .csv names, then sorted lexically.
        _queryExecutor.executeQuery("SELECT file_name FROM list_postgres_log_files() WHERE file_name LIKE '%.csv'",
                Collections.emptyList(),
                rs -> availableLogFiles.add(rs.getString(1)));
        Collections.sort(availableLogFiles);
        return availableLogFiles;
    }

    @Override
    protected void createFDWTable(String logTableName, String logFileName) {
        // Sent through executeDDL although it is a SELECT; all three arguments go through
        // quoteLiteral, so a name containing a quote stays one literal.
        _queryExecutor.executeDDL("SELECT create_foreign_table_for_log_file(" +
                quoteLiteral(logTableName) + ", " + quoteLiteral(LOG_SERVER_NAME) + ", " +
                quoteLiteral(logFileName) + ")");
    }

    /**
     * Doubles backslashes and quotes for an E'' literal, e.g. x'y becomes E'x''y'.
     */
    private static String quoteLiteral(String value) {
        return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    protected void dropTableIfExists(String tableName) {
        _queryExecutor.executeDDL("DROP FOREIGN TABLE IF EXISTS " + tableName);
    }
}
