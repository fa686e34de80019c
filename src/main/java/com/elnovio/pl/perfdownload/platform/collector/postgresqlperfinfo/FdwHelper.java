/*
 * Detects which log-reading foreign data wrapper the database offers or has installed, and builds
 * the matching FdwOperator. Both detectors query catalog views through the shared executor and map
 * the names found to FdwExtension. createFdwOperator falls back to the available extension when
 * none is given.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FdwHelper {

    private final PDQueryExecutor _queryExecutor;
    private final String _productCode;

    public FdwHelper(PDQueryExecutor queryExecutor, String productCode) {
        _queryExecutor = queryExecutor;
        _productCode = productCode;
    }

    /**
     * Collects every available *_fdw name first, so log_fdw wins even when file_fdw is also
     * listed; e.g. {file_fdw, postgres_fdw} gives file_fdw, and no rows give none.
     */
    public FdwExtension getAvailableFdwExtension() {
        final Set<String> fdwExtensions = new HashSet<>();
        _queryExecutor.executeQuery("SELECT name FROM pg_available_extensions WHERE name LIKE '%_fdw'",
                Collections.emptyList(),
                rs -> fdwExtensions.add(rs.getString(1)));
        if (fdwExtensions.contains("log_fdw")) {
            return FdwExtension.log_fdw;
        } else if (fdwExtensions.contains("file_fdw")) {
            return FdwExtension.file_fdw;
        } else {
            return FdwExtension.none;
        }
    }

    public FdwExtension getInstalledFdwExtension() {
        // Keeps only the last row returned, so with several installed wrappers the result follows
        // row order; an unrecognized name such as postgres_fdw maps to none.
        final String[] fdwExtension = {null};
        _queryExecutor.executeQuery("SELECT extname FROM pg_extension WHERE extname LIKE '%_fdw'",
                Collections.emptyList(),
                rs -> fdwExtension[0] = rs.getString(1));
        if (fdwExtension[0] == null) {
            return FdwExtension.none;
        } else if (fdwExtension[0].equals("log_fdw")) {
            return FdwExtension.log_fdw;
        } else if (fdwExtension[0].equals("file_fdw")) {
            return FdwExtension.file_fdw;
        } else {
            return FdwExtension.none;
        }
    }

    /**
     * Null means auto-detect through the available extensions, not the installed ones; none throws
     * IllegalStateException, so a database offering neither wrapper cannot get an operator.
     */
    public FdwOperator createFdwOperator(FdwExtension fdwExtension) {
        if (fdwExtension == null) {
            fdwExtension = getAvailableFdwExtension();
        }
        switch (fdwExtension) {
            case file_fdw: return new FileFdwOperator(_queryExecutor, _productCode);
            case log_fdw: return new LogFdwOperator(_queryExecutor, _productCode);
            case none: throw new IllegalStateException("No known FDW extension were found");
            default: throw new IllegalStateException("Unknown FDW extension: " + fdwExtension);
        }
    }
}
