package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;

/**
 * A data structure to hold query matches corresponding to equivalent query plan hashes.
 *
 */
public class DMVQueryPlanHashMatch {
    private final DMVHandle _queryPlanHashHandle;
    private final DMVHandle _sqlHandle;
    private final String _text;
    private Integer _executionCount;
    private BigDecimal _elapsedTimeInMillis;
    private Long _logicalReads;
    private Long _physicalReads;
    private Long _logicalWrites;
    private Integer _numInstances;
    /**
     * The comparator holds no state, so one shared instance serves every caller.
     */
    private static final Comparator<DMVQueryPlanHashMatch> ELAPSED_TIME_DESC_COMPARATOR = new ElapsedTimeDescComparator();

    public DMVQueryPlanHashMatch(DMVHandle queryPlanHashHandle,
            DMVHandle sqlHandle,
            String text,
            Integer executionCount,
            BigDecimal elapsedTimeInMillis,
            Long logicalReads,
            Long physicalReads,
            Long logicalWrites,
            Integer numInstances) {
        _queryPlanHashHandle = queryPlanHashHandle;
        _sqlHandle = sqlHandle;
        _text=text;
        _executionCount=executionCount;
        _elapsedTimeInMillis=elapsedTimeInMillis;
        _logicalReads=logicalReads;
        _physicalReads=physicalReads;
        _logicalWrites=logicalWrites;
        _numInstances=numInstances;
    }


    /**
     * Get a copy of the query plan hash match that is ready for aggregation.  The copy holds
     * all the values of this match.
     * @return The copy to use in a map to aggregate matches
     */
    public DMVQueryPlanHashMatch getDMVQueryPlanHashMatchForAggregation() {
        // aggregate replaces fields in place. Aggregating into this copy therefore leaves the
        // original match unchanged. The shared values are immutable BigDecimal and boxed numbers.
        return new DMVQueryPlanHashMatch(_queryPlanHashHandle,
                _sqlHandle,
                _text,
                _executionCount,
                _elapsedTimeInMillis,
                _logicalReads,
                _physicalReads,
                _logicalWrites,
                _numInstances);
    }

    /**
     * Merge the values of another query plan match into this one.
     * @param match The match to aggregate
     */
    public void aggregate(DMVQueryPlanHashMatch match) {
        // All six values must be non-null on both sides, because unboxing a null throws
        // NullPointerException. Integer and Long sums wrap silently on overflow.
        _executionCount += match.getExecutionCount();
        _elapsedTimeInMillis = _elapsedTimeInMillis.add(match.getElapsedTimeInMillis());
        _logicalReads += match.getLogicalReads();
        _physicalReads += match.getPhysicalReads();
        _logicalWrites += match.getLogicalWrites();
        _numInstances += match.getNumInstances();
    }

    // ------------------------------------------------------------------------

    /**
     * @return The query plan hash handle
     */
    public DMVHandle getQueryPlanHashHandle() {
        return _queryPlanHashHandle;
    }

    /**
     * @return The Sql handle
     */
    public DMVHandle getSqlHandle() {
        return _sqlHandle;
    }

    /**
     * @return the text of the query
     */
    public String getText() {
        return _text;
    }

    /**
     * @return the total execution count
     */
    public Integer getExecutionCount() {
        return _executionCount;
    }

    /**
     * @return the total elapsed time in milliseconds
     */
    public BigDecimal getElapsedTimeInMillis() {
        return _elapsedTimeInMillis;
    }

    /**
     * @return the total elapsed time in seconds.
     */
    public BigDecimal getElapsedTimeInSeconds() {
        // The result is rounded half-up to three decimal places. A null elapsed time throws here.
        return _elapsedTimeInMillis.divide(DMVPlanStats.DECIMAL_1000, 3, RoundingMode.HALF_UP);
    }

    /**
     * @return the accumulated logical reads.
     */
    public Long getLogicalReads() {
        return _logicalReads;
    }

    /**
     * @return the accumulated physical reads.
     */
    public Long getPhysicalReads() {
        return _physicalReads;
    }

    /**
     * @return the accumulated logical writes.
     */
    public Long getLogicalWrites() {
        return _logicalWrites;
    }

    /**
     * @return the aggregated number of instances
     */
    public Integer getNumInstances() {
        return _numInstances;
    }

    // ------------------------------------------------------------------------

    /**
     * @return a reusable singleton comparator ordering query plan hash matches by descending elapsed time.
     */
    public static Comparator<DMVQueryPlanHashMatch> getElapsedTimeDescComparator() {
        return ELAPSED_TIME_DESC_COMPARATOR;
    }

    private static class ElapsedTimeDescComparator implements Comparator<DMVQueryPlanHashMatch> {
        @Override
        public int compare(DMVQueryPlanHashMatch o1, DMVQueryPlanHashMatch o2) {
            // Arguments are swapped to sort largest first. A null elapsed time on either side
            // throws NullPointerException.
            return o2.getElapsedTimeInMillis().compareTo(o1.getElapsedTimeInMillis());
        }
    }
}
