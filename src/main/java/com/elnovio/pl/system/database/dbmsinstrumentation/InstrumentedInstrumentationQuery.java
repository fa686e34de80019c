/*
 * Holds the record of one timed query: start and end times, row count, SQL and description with
 * whitespace runs collapsed, thread name, and table names upper-cased and sorted. All fields are
 * set in the constructor except the query number, which is assigned later through setQueryNumber.
 * getDurationInSeconds derives seconds from the two times.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InstrumentedInstrumentationQuery {
    private Date _startTime;
    private Date _endTime;
    private int _numRowsReturned;
    private String _query;
    private String _description;
    private String _threadName;
    private List<String> _accessedTableNames;

    // assigned after construction
    private int _queryNumber;

    /**
     * Divisor that turns the millisecond difference into seconds.
     */
    private static BigDecimal DECIMAL_1000 = new BigDecimal(1000);

    public InstrumentedInstrumentationQuery(Date startTime, Date endTime, int numRowsReturned,
                                            String query, String description, String threadName,
                                            Collection<String> accessedTableNames) {
        // Names are copied into a fresh list, so later changes to the caller's collection do not
        // reach this record.
        _accessedTableNames = new ArrayList<String>();
        _startTime = startTime;
        _endTime = endTime;
        _numRowsReturned = numRowsReturned;
        // Every run of whitespace, including newlines and tabs, becomes one space, e.g. "SELECT\n
        // a" becomes "SELECT a"; a null query or description throws NullPointerException.
        _query = query.replaceAll("(\\s+)", " ");
        _description = description.replaceAll("(\\s+)", " ");
        _threadName = threadName;
        for (String tableName : accessedTableNames) {
            // Names are upper-cased here, while the context's tracker lower-cases them; duplicates
            // are kept.
            _accessedTableNames.add(tableName.toUpperCase());
        }
        Collections.sort(_accessedTableNames);
    }

    public Date getStartTime() {
        return _startTime;
    }

    public Date getEndTime() {
        return _endTime;
    }

    /**
     * Milliseconds divided by 1000, rounded half-up to two places: 1234 ms gives 1.23 and 1235 ms
     * gives 1.24.
     */
    public BigDecimal getDurationInSeconds() {
        return new BigDecimal((_endTime.getTime() - _startTime.getTime()))
                .divide(DECIMAL_1000, 2, RoundingMode.HALF_UP);
    }

    public int getNumRowsReturned() {
        return _numRowsReturned;
    }

    public String getQuery() {
        return _query;
    }

    public String getDescription() {
        return _description;
    }

    public String getThreadName() {
        return _threadName;
    }

    public List<String> getAccessedTableNames() {
        return _accessedTableNames;
    }

    public int getQueryNumber() {
        return _queryNumber;
    }

    public void setQueryNumber(int queryNumber) {
        _queryNumber = queryNumber;
    }
}
