/*
 * Base for row consumers of CSVResultSetHandler: registration stores the handler, then calls
 * buildHeaderIndexes so subclasses can look up column positions before processRow runs.
 */
package com.elnovio.pl.system.database.csv;

import java.io.IOException;

public abstract class CSVResultSetListener {

    protected CSVResultSetHandler _csvResultSetHandler;

    public void setCsvResultSetHandler(CSVResultSetHandler csvResultSetHandler) {
        _csvResultSetHandler = csvResultSetHandler;
        buildHeaderIndexes();
    }

    public abstract void buildHeaderIndexes();

    public abstract void processRow(String[] row);

    public abstract void close() throws IOException;
}
