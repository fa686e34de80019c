/*
 * Writes the rows of a JDBC result set to a CSV file and hands each row to registered listeners.
 * The constructor opens the file and writes the header line. readRow turns each row into strings,
 * writes them through writeLine, then passes the same array to every listener while adding the
 * clock time each one takes to a total per listener class. close shuts the writer and then each
 * listener.
 */
package com.elnovio.pl.system.database.csv;

import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.ArgCheck;
import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSVResultSetHandler extends ResultSetHandler {

    private final int _numColumns;
    private final CheckedPrintWriter _csvWriter;

    private int _numResults;

    private Map<String, Integer> _headerPositionsByName = new CiHashMap<String, Integer>();
    private List<CSVResultSetListener> _listeners = new ArrayList<CSVResultSetListener>();

    private String[] _headers;

    private Map<String, Long> _millisByListener = new HashMap<String, Long>();

    /**
     * The path is built by adding a separator and a ".csv" suffix only when they are absent, so
     * directory "out" with file "report" gives "out" + separator + "report.csv".
     */
    public CSVResultSetHandler(String directoryName, String fileName, String... headers) throws IOException {
        super();
        ArgCheck.nonNull(headers, "headers");
        _headers = headers;
        _numColumns = headers.length;

        if (!directoryName.endsWith(File.separator)) {
            directoryName += File.separator;
        }

        if (!fileName.toLowerCase().endsWith(".csv")) {
            fileName += ".csv";
        }

        final String fullFileName = directoryName + fileName;

        _csvWriter = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(new BufferedOutputStream(new FileOutputStream(fullFileName))));
        // The header row goes through the same width check as data rows, which relies on
        // _numColumns having been set above.
        writeLine(headers);

        // Each header maps to its zero-based column index; a repeated header name keeps the later
        // index.
        int ctr = 0;
        for (String header : headers) {
            _headerPositionsByName.put(header, ctr++);
        }
    }

    /**
     * The writer is closed before the listeners, and an IOException from one listener skips the
     * rest.
     */
    public void close() throws IOException {
        _csvWriter.close();
        for (CSVResultSetListener listener : _listeners) {
            listener.close();
        }
    }

    @Override
    public void readRow(ResultSet rs) throws SQLException {
        String[] row = new String[_numColumns];
        for (int ctr = 0; ctr < row.length; ctr++) {
            // JDBC columns are 1-based, hence ctr + 1; columns beyond the header count are
            // ignored, and SQL NULL stays a null entry.
            Object value = rs.getObject(ctr + 1);
            if (value != null) {
                row[ctr] = value.toString();
            }
        }
        try {
            writeLine(row);
        } catch (IOException e) {
            // readRow declares only SQLException, so write failures are wrapped unchecked.
            throw new UncheckedIOException(e);
        }
        for (CSVResultSetListener listener : _listeners) {
            Date lStartTime = PLDependencies.getSystemClock().getDateTime();
            listener.processRow(row);
            Date lEndTime = PLDependencies.getSystemClock().getDateTime();
            // Totals are keyed by simple class name, so two listeners of one class share one
            // total; addResultSetListener seeds the entry with 0.
            long millis = _millisByListener.get(listener.getClass().getSimpleName()) + (lEndTime.getTime() - lStartTime.getTime());
            _millisByListener.put(listener.getClass().getSimpleName(), millis);
        }
        _numResults++;
    }

    @Override
    public int getNumResults() {
        return _numResults;
    }

    public void addResultSetListener(CSVResultSetListener listener) {
        _listeners.add(listener);
        // The setter calls buildHeaderIndexes, so the listener can read this handler's header
        // positions at registration.
        listener.setCsvResultSetHandler(this);
        _millisByListener.put(listener.getClass().getSimpleName(), 0L);
    }

    public Map<String, Integer> getHeaderPositionsByName() {
        return _headerPositionsByName;
    }

    public String[] getHeaders() {
        return _headers;
    }

    public void writeLine(String... values) throws IOException {
        // Every line must have exactly one value per header column.
        if (_numColumns != values.length) {
            throw new IllegalStateException("Number of values (" + values.length + ") does not match number of header columns (" + _numColumns + ")");
        }
        boolean first = true;
        for (String value : values) {
            if (!first) {
                _csvWriter.print(",");
            }
            _csvWriter.print(quoteCsvValue(value));
            first = false;
        }
        _csvWriter.println();
    }

    private static String quoteCsvValue(String value) {
        // Values with a comma, quote, CR or LF are wrapped in quotes with inner quotes doubled, so
        // a"b,c becomes "a""b,c".
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
