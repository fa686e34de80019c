/*
 * Immutable summary over a set of cache entries: an entry count, the ranges of creation and
 * last-execution dates, three maximum time gaps and an execution count. Every value is set once in
 * the constructor and returned unchanged by its getter.
 */
package com.elnovio.pl.system.database.dmv;

import java.util.Date;

public class DMVProcedureCacheAggregatedAnalysis
{
	private final int _numEntries;
	private final Date _minCreationTime;
	private final Date _maxCreationTime;
	private final Date _minLastExecutionTime;
	private final Date _maxLastExecutionTime;
	/**
	 * These boxed Longs may be null, unlike the int count, and are passed on unchanged in whatever
	 * unit the caller supplies.
	 */
	private final Long _maxTimeBetweenCreationAndLastExecution;
	private final Long _maxTimeBetweenCreationAndSnapshot;
	private final Long _maxTimeBetweenLastExecutionAndSnapshot;
	private final Long _executionCount;

	/**
	 * Stores the Date objects by reference, so the final fields fix which Date is held but not its
	 * value.
	 */
	public DMVProcedureCacheAggregatedAnalysis(int numEntries, Date minCreationTime, Date maxCreationTime, Date minLastExecutionTime, Date maxLastExecutionTime, Long maxTimeBetweenCreationAndLastExecution, Long maxTimeBetweenCreationAndSnapshot, Long maxTimeBetweenLastExecutionAndSnapshot, Long executionCount)
	{
		_numEntries = numEntries;
		_minCreationTime = minCreationTime;
		_maxCreationTime = maxCreationTime;
		_minLastExecutionTime = minLastExecutionTime;
		_maxLastExecutionTime = maxLastExecutionTime;
		_maxTimeBetweenCreationAndLastExecution = maxTimeBetweenCreationAndLastExecution;
		_maxTimeBetweenCreationAndSnapshot = maxTimeBetweenCreationAndSnapshot;
		_maxTimeBetweenLastExecutionAndSnapshot = maxTimeBetweenLastExecutionAndSnapshot;
		_executionCount = executionCount;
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

	public Date getMinLastExecutionTime()
	{
		return _minLastExecutionTime;
	}

	public Date getMaxLastExecutionTime()
	{
		return _maxLastExecutionTime;
	}

	public Long getMaxTimeBetweenCreationAndLastExecution()
	{
		return _maxTimeBetweenCreationAndLastExecution;
	}

	public Long getMaxTimeBetweenCreationAndSnapshot()
	{
		return _maxTimeBetweenCreationAndSnapshot;
	}

	public Long getMaxTimeBetweenLastExecutionAndSnapshot()
	{
		return _maxTimeBetweenLastExecutionAndSnapshot;
	}

	public Long getExecutionCount()
	{
		return _executionCount;
	}
}
