/*
 * Two methods are fixed here. Setup grants pg_monitor, creates the extension and the log_server
 * foreign server, then runs the per-wrapper grant. Reading builds a temporary foreign table over
 * one log file, streams its rows ordered by log_time into an AutoExplainLogProcessor, and drops
 * the table afterwards. Subclasses supply the table DDL, rights checks and file listing.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.AutoExplainLogProcessor;

import java.util.Collections;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Implements generic logic for postgres FDW operations.
 *
 */
abstract class FdwOperatorBase implements FdwOperator {

    /**
     * Its enum name serves as the SQL extension name in every statement below.
     */
    private final FdwExtension _fdwExtension;
    protected final PDQueryExecutor _queryExecutor;
    private final String _productCode;

    FdwOperatorBase(FdwExtension fdwExtension,
                    PDQueryExecutor queryExecutor,
                    String productCode) {
        _fdwExtension = fdwExtension;
        _queryExecutor = queryExecutor;
        // A null product code becomes gw, which only prefixes generated table names.
        _productCode = productCode == null ? "gw" : productCode;
    }

    @Override
    public final void setupExtension(String dbUser) {
        // Order matters: the server needs the extension, and the usage grant needs the server.
        _queryExecutor.executeDDL("GRANT pg_monitor TO " + dbUser);
        _queryExecutor.executeDDL("CREATE EXTENSION IF NOT EXISTS " + _fdwExtension);
        _queryExecutor.executeDDL("CREATE SERVER IF NOT EXISTS " + LOG_SERVER_NAME
                + " FOREIGN DATA WRAPPER " + _fdwExtension);
        _queryExecutor.executeDDL("GRANT USAGE ON FOREIGN SERVER " + LOG_SERVER_NAME
                + " TO " + dbUser);
        runExtensionSpecificSetup(dbUser);
    }

    protected abstract void runExtensionSpecificSetup(String dbUser);

    @Override
    public boolean isFdwExtensionInstalled() {
        // Stays false when no row matches, meaning the extension is not installed.
        final boolean[] installed = {false};
        _queryExecutor.executeQuery(
                "SELECT true FROM pg_extension WHERE extname = '" + _fdwExtension + "'",
                Collections.emptyList(),
                rs -> installed[0] = rs.getBoolean(1));
        return installed[0];
    }

    @Override
    public void readAutoExplainPlans(String logFileName,
                                     Consumer<AutoExplainRecord> consumer) {
        // Dropping first clears a leftover table of the same name; the finally block drops it
        // again even if creation or reading throws.
        String logTableName = generateProbablyUniqueTableName();
        try {
            dropTableIfExists(logTableName);
            createFDWTable(logTableName, logFileName);

            AutoExplainLogProcessor processor = new AutoExplainLogProcessor(consumer);

            String sql = "SELECT log_time, session_id, message, detail FROM " + logTableName + " ORDER BY log_time";
            _queryExecutor.executeQuery(sql, Collections.emptyList(),
                    rs -> processor.processLine(rs.getTimestamp(1), rs.getString(2), rs.getString(3), rs.getString(4)));
        } finally {
            dropTableIfExists(logTableName);
        }
    }

    private String generateProbablyUniqueTableName() {
        // Uses the high 64 UUID bits in hex, so names look like gw_fdw_error_log_ plus up to 16
        // hex digits (toHexString drops leading zeros); collisions are unlikely, not impossible.
        return _productCode + "_fdw_error_log_" + Long.toHexString(UUID.randomUUID().getMostSignificantBits());
    }

    protected abstract void dropTableIfExists(String tableName);

    protected abstract void createFDWTable(String logTableName, String logFileName);
}
