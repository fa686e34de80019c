/*
 * Holds a fixed summary over a number of entries: the creation-date range, the largest
 * creation-to-snapshot gap, the totals and maxima of elapsed and worker time, and the totals and
 * maxima of logical and physical reads. The constructor is the only place where work happens. It
 * divides each of the four time arguments by 1000 to three decimals before storing them, and every
 * getter returns a stored value unchanged. It keeps its own private divisor rather than reading
 * DMVPlanStats.DECIMAL_1000.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DMVProcedureCacheSingleExecutionAggregatedAnalysis
{
	private final int _numEntries;
	private final Date _minCreationTime;
	private final Date _maxCreationTime;
	private final Long _maxTimeBetweenCreationAndSnapshot;
	private final BigDecimal _totalElapsedTimeInSeconds;
	private final BigDecimal _maxElapsedTimeInSeconds;
	private final BigDecimal _totalWorkerTimeInSeconds;
	private final BigDecimal _maxWorkerTimeInSeconds;
	private final Long _totalLogicalReads;
	private final Long _maxLogicalReads;
	private final Long _totalPhysicalReads;
	private final Long _maxPhysicalReads;

	/**
	 * Counts and read values are stored as passed, nulls included; only the four BigDecimal times
	 * are transformed.
	 */
	public DMVProcedureCacheSingleExecutionAggregatedAnalysis(int numEntries, Date minCreationTime, Date maxCreationTime, Long maxTimeBetweenCreationAndSnapshot,
															  BigDecimal totalElapsedTimeInMilliseconds, BigDecimal maxElapsedTimeInMilliseconds,
															  BigDecimal totalWorkerTimeInSeconds, BigDecimal maxWorkerTimeInSeconds,
															  Long totalLogicalReads, Long maxLogicalReads,
															  Long totalPhysicalReads, Long maxPhysicalReads)
	{
		_numEntries = numEntries;
		_minCreationTime = minCreationTime;
		_maxCreationTime = maxCreationTime;
		_maxTimeBetweenCreationAndSnapshot = maxTimeBetweenCreationAndSnapshot;

		// Each time is divided by 1000 at scale 3 with HALF_UP, so 1234567 becomes 1234.567 and
		// 0.5 rounds up to 0.001 while 0.4 gives 0.000; a null time argument throws
		// NullPointerException here.
		_totalElapsedTimeInSeconds = totalElapsedTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
		_maxElapsedTimeInSeconds = maxElapsedTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
		_totalWorkerTimeInSeconds = totalWorkerTimeInSeconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
		_maxWorkerTimeInSeconds = maxWorkerTimeInSeconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
		// Read counts are not scaled, unlike the times just above them.
		_totalLogicalReads = totalLogicalReads;
		_maxLogicalReads = maxLogicalReads;
		_totalPhysicalReads = totalPhysicalReads;
		_maxPhysicalReads = maxPhysicalReads;
	}

	public int getNumEntries()
	{
		return _numEntries;
	}

	public Date getMinCreationTime()
	{
		return _minCreationTime;
	}

	public Date getMaxCreationTime()
	{
		return _maxCreationTime;
	}

	public Long getMaxTimeBetweenCreationAndSnapshot()
	{
		return _maxTimeBetweenCreationAndSnapshot;
	}

	public BigDecimal getTotalElapsedTimeInSeconds()
	{
		return _totalElapsedTimeInSeconds;
	}

	public BigDecimal getMaxElapsedTimeInSeconds()
	{
		return _maxElapsedTimeInSeconds;
	}

	public BigDecimal getTotalWorkerTimeInSeconds()
	{
		return _totalWorkerTimeInSeconds;
	}

	public BigDecimal getMaxWorkerTimeInSeconds()
	{
		return _maxWorkerTimeInSeconds;
	}

	public Long getTotalLogicalReads()
	{
		return _totalLogicalReads;
	}

	public Long getMaxLogicalReads()
	{
		return _maxLogicalReads;
	}

	public Long getTotalPhysicalReads()
	{
		return _totalPhysicalReads;
	}

	public Long getMaxPhysicalReads()
	{
		return _maxPhysicalReads;
	}

	private static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);
}
