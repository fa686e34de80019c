/*
 * Holds one row of resource-usage statistics for a SQL statement and plan child, read from V$
 * data, and derives per-execution averages from it. The constructor fixes every value, and the
 * plain getters return those values unchanged. All PerExecution getters go through
 * getPerExecutionStatistic, which divides a total by the stored execution count. The time-based
 * getters then scale that quotient by one thousand.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Resource usage information for a particular SQL_ID from V$
 */
public class SQLIDVDollarResourceUsage {
    /**
     * Each field is final and set once by the constructor; any of them may be null, because
     * nothing checks the arguments.
     */
    private final OracleQuery _query;
    private final BigDecimal _planHashValue;
    private final Integer _planChildNumber;
    private final BigDecimal _bufferGets;
    private final BigDecimal _diskReads;
    private final BigDecimal _directWrites;
    private final BigDecimal _rowsProcessed;
    private final BigDecimal _cpuTime;
    private final BigDecimal _elapsedTime;
    private final BigDecimal _concurrencyWaitTime;
    private final BigDecimal _clusterWaitTime;
    private final BigDecimal _userIOWaitTime;
    private final BigDecimal _javaExecTime;
    private final BigDecimal _plsqlExecTime;
    private final BigDecimal _optimizerCost;
    private final String _outlineCategory;
    private final BigDecimal _outlineSID;
    private final String _sqlProfile;
    private final Date _lastActiveTime;
    private final BigDecimal _numQueryExecutions;
    private final Integer _loadedVersions;
    private final Integer _loads;
    private final String _firstLoadTime;
    private final String _lastLoadTime;

    /**
     * Multiplier the InMilliseconds getters apply to the per-execution quotient after dividing.
     */
    private static BigDecimal ONE_THOUSAND = new BigDecimal(1000);

    /**
     * Arguments are stored in the order given, with no validation or conversion. Many share the
     * BigDecimal type, so two swapped arguments still compile and are stored without any error.
     */
    public SQLIDVDollarResourceUsage(final OracleQuery query, final BigDecimal planHashValue, final Integer planChildNumber,
			 final BigDecimal bufferGets, final BigDecimal diskReads, final BigDecimal directWrites,
			 final BigDecimal rowsProcessed, final BigDecimal cpuTime, final BigDecimal elapsedTime,
			 final BigDecimal concurrencyWaitTime, final BigDecimal clusterWaitTime, final BigDecimal userIOWaitTime,
			 final BigDecimal javaExecTime, final BigDecimal plsqlExecTime, final BigDecimal optimizerCost,
			 final String outlineCategory, final BigDecimal outlineSID, final String sqlProfile,
			 final Date lastActiveTime, final BigDecimal numQueryExecutions, final Integer loadedVersions,
			 final Integer loads, final String firstLoadTime, final String lastLoadTime) {
        _query = query;
        _planHashValue = planHashValue;
        _planChildNumber = planChildNumber;
        _bufferGets = bufferGets;
        _diskReads = diskReads;
        _directWrites = directWrites;
        _rowsProcessed = rowsProcessed;
        _cpuTime = cpuTime;
        _elapsedTime = elapsedTime;
        _concurrencyWaitTime = concurrencyWaitTime;
        _clusterWaitTime = clusterWaitTime;
        _userIOWaitTime = userIOWaitTime;
        _javaExecTime = javaExecTime;
        _plsqlExecTime = plsqlExecTime;
        _optimizerCost = optimizerCost;
        _outlineCategory = outlineCategory;
        _outlineSID = outlineSID;
        _sqlProfile = sqlProfile;
        _lastActiveTime = lastActiveTime;
        _numQueryExecutions = numQueryExecutions;
        _loadedVersions = loadedVersions;
        _loads = loads;
        _firstLoadTime = firstLoadTime;
        _lastLoadTime = lastLoadTime;
    }

    public OracleQuery getQuery() {
	return _query;
    }

    public BigDecimal getPlanHashValue() {
	return _planHashValue;
    }

    public Integer getPlanChildNumber() {
	return _planChildNumber;
    }

    public BigDecimal getBufferGets() {
	return _bufferGets;
    }

    /**
     * Averages the buffer-get total over executions: 1000 gets over 3 executions gives 333.333.
     */
    public BigDecimal getBufferGetsPerExecution() {
	return getPerExecutionStatistic(_bufferGets);
    }

    public BigDecimal getDiskReads() {
	return _diskReads;
    }

    public BigDecimal getDiskReadsPerExecution() {
	return getPerExecutionStatistic(_diskReads);
    }

    public BigDecimal getDirectWrites() {
	return _directWrites;
    }

    public BigDecimal getDirectWritesPerExecution() {
	return getPerExecutionStatistic(_directWrites);
    }

    public BigDecimal getRowsProcessed() {
	return _rowsProcessed;
    }

    public BigDecimal getRowsProcessedPerExecution() {
	return getPerExecutionStatistic(_rowsProcessed);
    }

    public BigDecimal getCpuTime() {
	return _cpuTime;
    }

    /**
     * Divides first, rounding to three places, and only then multiplies by 1000, so the result
     * holds whole thousandths at most. For example, cpuTime 2.5 over 4 executions gives 0.625 and
     * then 625.000, while 1 over 3 gives 0.333 and then 333.000.
     */
    public BigDecimal getCpuTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_cpuTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getElapsedTime() {
	return _elapsedTime;
    }

    /**
     * Uses the same divide-then-scale order as the CPU getter, so 0.0004 per execution rounds to
     * 0.000 before scaling and reports 0.
     */
    public BigDecimal getElapsedTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_elapsedTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getConcurrencyWaitTime() {
	return _concurrencyWaitTime;
    }

    public BigDecimal getConcurrencyWaitTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_concurrencyWaitTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getClusterWaitTime() {
	return _clusterWaitTime;
    }

    public BigDecimal getClusterWaitTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_clusterWaitTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getUserIOWaitTime() {
	return _userIOWaitTime;
    }

    public BigDecimal getUserIOWaitTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_userIOWaitTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getJavaExecTime() {
	return _javaExecTime;
    }

    public BigDecimal getJavaExecTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_javaExecTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getPlsqlExecTime() {
	return _plsqlExecTime;
    }

    public BigDecimal getPlsqlExecTimeInMillisecondsPerExecution() {
	return getPerExecutionStatistic(_plsqlExecTime).multiply(ONE_THOUSAND);
    }

    public BigDecimal getOptimizerCost() {
	return _optimizerCost;
    }

    public String getOutlineCategory() {
	return _outlineCategory;
    }

    public BigDecimal getOutlineSID() {
	return _outlineSID;
    }

    public String getSqlProfile() {
	return _sqlProfile;
    }

    public Date getLastActiveTime() {
	return _lastActiveTime;
    }

    /**
     * This count is the divisor for every per-execution getter; when it is zero, those getters
     * report zero instead of dividing.
     */
    public BigDecimal getNumQueryExecutions() {
	return _numQueryExecutions;
    }

    public Integer getLoadedVersions() {
	return _loadedVersions;
    }

    public Integer getLoads() {
	return _loads;
    }

    public String getFirstLoadTime() {
	return _firstLoadTime;
    }

    public String getLastLoadTime() {
	return _lastLoadTime;
    }

    /**
     * Divides the statistic by the execution count to three decimal places with HALF_EVEN
     * rounding, so 5 over 2000 (0.0025) becomes 0.002 while 7 over 2000 (0.0035) becomes 0.004. A
     * zero count returns BigDecimal.ZERO without dividing or reading the statistic, which avoids
     * ArithmeticException. With a non-zero count, a null statistic throws NullPointerException.
     */
    private BigDecimal getPerExecutionStatistic(final BigDecimal statistic) {
        return !BigDecimalUtil.isZero(_numQueryExecutions) ? statistic.divide(_numQueryExecutions, 3, RoundingMode.HALF_EVEN)
                : BigDecimal.ZERO;
    }
}
