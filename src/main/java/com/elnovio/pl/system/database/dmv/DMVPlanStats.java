/*
 * Holds execution statistics for one cached query plan: an execution count and the total, last,
 * minimum and maximum of worker time, elapsed time, physical reads, logical reads and logical
 * writes, plus creation and last-execution timestamps. Derived getters compute plain and trimmed
 * per-execution means from these values. They also turn raw times into BigDecimal values through
 * getTimeInMilliseconds. addStats merges another instance into this one in place: it sums totals,
 * widens min and max, and takes the last values from the later run. Copying a source with the copy
 * constructor before merging leaves that source unchanged.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
* Execution statistics of a cached query plan.
*/
public class DMVPlanStats
{
	/**
	 * Counters and times are raw longs as supplied; times become BigDecimal only through
	 * getTimeInMilliseconds, which divides them by 1000.
	 */
	private long _executionCount;
	private long _totalWorkerTime;
	private long _lastWorkerTime;
	private long _minWorkerTime;
	private long _maxWorkerTime;
	private long _totalElapsedTime;
	private long _lastElapsedTime;
	private long _minElapsedTime;
	private long _maxElapsedTime;
	private long _totalPhysicalReads;
	private long _lastPhysicalReads;
	private long _minPhysicalReads;
	private long _maxPhysicalReads;
	private long _totalLogicalReads;
	private long _lastLogicalReads;
	private long _minLogicalReads;
	private long _maxLogicalReads;
	private long _totalLogicalWrites;
	private long _lastLogicalWrites;
	private long _minLogicalWrites;
	private long _maxLogicalWrites;
	/**
	 * Dates are held by reference, so a caller that later mutates the Date it passed in also
	 * changes this object; addStats dereferences both dates without a null check.
	 */
	private Date _creationTime;
	private Date _lastExecutionTime;

	/**
	 * Every value goes through its setter with no validation, so a min above max or a zero count
	 * with nonzero totals is accepted as given.
	 */
	public DMVPlanStats(
			long executionCount,
			long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime,
			long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime,
			long totalPhysicalReads, long lastPhysicalReads, long minPhysicalReads, long maxPhysicalReads,
			long totalLogicalReads, long lastLogicalReads, long minLogicalReads, long maxLogicalReads,
			long totalLogicalWrites, long lastLogicalWrites, long minLogicalWrites, long maxLogicalWrites,
			Date creationTime, Date lastExecutionTime)
	{
		setExecutionCount(executionCount);
		setTotalWorkerTime(totalWorkerTime);
		setLastWorkerTime(lastWorkerTime);
		setMinWorkerTime(minWorkerTime);
		setMaxWorkerTime(maxWorkerTime);
		setTotalElapsedTime(totalElapsedTime);
		setLastElapsedTime(lastElapsedTime);
		setMinElapsedTime(minElapsedTime);
		setMaxElapsedTime(maxElapsedTime);
		setTotalPhysicalReads(totalPhysicalReads);
		setLastPhysicalReads(lastPhysicalReads);
		setMinPhysicalReads(minPhysicalReads);
		setMaxPhysicalReads(maxPhysicalReads);
		setTotalLogicalReads(totalLogicalReads);
		setLastLogicalReads(lastLogicalReads);
		setMinLogicalReads(minLogicalReads);
		setMaxLogicalReads(maxLogicalReads);
		setTotalLogicalWrites(totalLogicalWrites);
		setLastLogicalWrites(lastLogicalWrites);
		setMinLogicalWrites(minLogicalWrites);
		setMaxLogicalWrites(maxLogicalWrites);
		setCreationTime(creationTime);
		setLastExecutionTime(lastExecutionTime);
	}

	public DMVPlanStats(DMVPlanStats planStats)
	{
		// Copies all 23 values, with the Date objects shared by reference; the elapsed total is
		// read through its getter and the rest straight from the fields, which yields the same
		// values here.
		this(planStats._executionCount, planStats._totalWorkerTime, planStats._lastWorkerTime, planStats._minWorkerTime, planStats._maxWorkerTime,
				planStats.getTotalElapsedTime(), planStats._lastElapsedTime, planStats._minElapsedTime, planStats._maxElapsedTime,
				planStats._totalPhysicalReads, planStats._lastPhysicalReads, planStats._minPhysicalReads, planStats._maxPhysicalReads,
				planStats._totalLogicalReads, planStats._lastLogicalReads, planStats._minLogicalReads, planStats._maxLogicalReads,
				planStats._totalLogicalWrites, planStats._lastLogicalWrites, planStats._minLogicalWrites, planStats._maxLogicalWrites,
				planStats._creationTime, planStats._lastExecutionTime);
	}

	public Date getCreationTime()
	{
		return _creationTime;
	}

	public void setCreationTime(Date creationTime)
	{
		_creationTime = creationTime;
	}

	public Date getLastExecutionTime()
	{
		return _lastExecutionTime;
	}

	public void setLastExecutionTime(Date lastExecutionTime)
	{
		_lastExecutionTime = lastExecutionTime;
	}

	public long getExecutionCount()
	{
		return _executionCount;
	}

	public void setExecutionCount(long executionCount)
	{
		_executionCount = executionCount;
	}

	public long getTotalWorkerTime()
	{
		return _totalWorkerTime;
	}

	/**
	 * Converts the stored total; see getTimeInMilliseconds for the scale of the result and the
	 * handling of zero.
	 */
	public BigDecimal getTotalWorkerTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_totalWorkerTime);
	}

	public void setTotalWorkerTime(long totalWorkerTime)
	{
		_totalWorkerTime = totalWorkerTime;
	}

	public long getLastWorkerTime()
	{
		return _lastWorkerTime;
	}

	public void setLastWorkerTime(long lastWorkerTime)
	{
		_lastWorkerTime = lastWorkerTime;
	}

	public BigDecimal getLastWorkerTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_lastWorkerTime);
	}

	public long getMinWorkerTime()
	{
		return _minWorkerTime;
	}

	public BigDecimal getMinWorkerTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_minWorkerTime);
	}

	public void setMinWorkerTime(long minWorkerTime)
	{
		_minWorkerTime = minWorkerTime;
	}

	public long getMaxWorkerTime()
	{
		return _maxWorkerTime;
	}

	public BigDecimal getMaxWorkerTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_maxWorkerTime);
	}

	public void setMaxWorkerTime(long maxWorkerTime)
	{
		_maxWorkerTime = maxWorkerTime;
	}

	/**
	 * Integer mean that truncates: a total of 7 over 2 executions gives 3; a count of zero returns
	 * 0 instead of dividing.
	 */
	public long getAvgWorkerTime()
	{
		if (_executionCount != 0)
		{
			return _totalWorkerTime / _executionCount;
		}
		else
		{
			return 0;
		}
	}

	// Mean without the single minimum and maximum execution.
	public long getTrimmedMeanWorkerTime()
	{
		// Needs at least three executions so that one remains after dropping both extremes; with
		// total 100, max 40, min 10 and count 5 this gives 50 / 3 = 16.
		if (_executionCount > 2)
		{
			return (_totalWorkerTime - _maxWorkerTime - _minWorkerTime) / (_executionCount - 2);
		}
		else
		{
			// With two or fewer executions nothing is trimmed, and the zero-count guard of the
			// plain mean applies.
			return getAvgWorkerTime();
		}
	}

	public BigDecimal getAvgWorkerTimeInMilliseconds()
	{
		// The mean is truncated to whole raw units before conversion, so any fraction below one
		// raw unit is lost.
		return getTimeInMilliseconds(getAvgWorkerTime());
	}

	public BigDecimal getTrimmedMeanWorkerTimeInMilliseconds()
	{
		return getTimeInMilliseconds(getTrimmedMeanWorkerTime());
	}

	public BigDecimal getTotalWaitTimeInMilliseconds()
	{
		// Wait time is elapsed minus worker time; with elapsed 10000 and worker 4000 this converts
		// 6000 to 6.000.
		return getTimeInMilliseconds(_totalElapsedTime - _totalWorkerTime);
	}

	public BigDecimal getAverageWaitTimeInMilliseconds()
	{
		// Zero executions return ZERO, because dividing by zero would throw ArithmeticException.
		if (_executionCount == 0)
		{
			return BigDecimal.ZERO;
		}

		// Divides the already converted total rather than raw units, keeping three decimals with
		// banker's rounding: 6.000 over 4 executions gives 1.500.
		return getTotalWaitTimeInMilliseconds().divide(new BigDecimal(_executionCount), 3, RoundingMode.HALF_EVEN);
	}

	public long getTotalElapsedTime()
	{
		return _totalElapsedTime;
	}

	public void setTotalElapsedTime(long totalElapsedTime)
	{
		_totalElapsedTime = totalElapsedTime;
	}

	public BigDecimal getTotalElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_totalElapsedTime);
	}

	public long getLastElapsedTime()
	{
		return _lastElapsedTime;
	}

	public void setLastElapsedTime(long lastElapsedTime)
	{
		_lastElapsedTime = lastElapsedTime;
	}

	public BigDecimal getLastElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_lastElapsedTime);
	}

	public long getMinElapsedTime()
	{
		return _minElapsedTime;
	}

	public void setMinElapsedTime(long minElapsedTime)
	{
		_minElapsedTime = minElapsedTime;
	}

	public BigDecimal getMinElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_minElapsedTime);
	}

	public long getMaxElapsedTime()
	{
		return _maxElapsedTime;
	}

	public void setMaxElapsedTime(long maxElapsedTime)
	{
		_maxElapsedTime = maxElapsedTime;
	}

	public BigDecimal getMaxElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(_maxElapsedTime);
	}

	public long getAvgElapsedTime()
	{
		// Same truncating mean as for worker time; the read and write averages below follow this
		// pattern, and each returns 0 when there are no executions.
		if (_executionCount != 0)
		{
			return _totalElapsedTime / _executionCount;
		}
		else
		{
			return 0;
		}
	}

	public long getTrimmedMeanElapsedTime()
	{
		if (_executionCount > 2)
		{
			return (_totalElapsedTime - _maxElapsedTime - _minElapsedTime) / (_executionCount - 2);
		}
		else
		{
			return getAvgElapsedTime();
		}
	}

	public BigDecimal getAvgElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(getAvgElapsedTime());
	}

	public BigDecimal getTrimmedMeanElapsedTimeInMilliseconds()
	{
		return getTimeInMilliseconds(getTrimmedMeanElapsedTime());
	}

	public long getTotalPhysicalReads()
	{
		return _totalPhysicalReads;
	}

	public void setTotalPhysicalReads(long totalPhysicalReads)
	{
		_totalPhysicalReads = totalPhysicalReads;
	}

	public long getLastPhysicalReads()
	{
		return _lastPhysicalReads;
	}

	public void setLastPhysicalReads(long lastPhysicalReads)
	{
		_lastPhysicalReads = lastPhysicalReads;
	}

	public long getMinPhysicalReads()
	{
		return _minPhysicalReads;
	}

	public void setMinPhysicalReads(long minPhysicalReads)
	{
		_minPhysicalReads = minPhysicalReads;
	}

	public long getMaxPhysicalReads()
	{
		return _maxPhysicalReads;
	}

	public void setMaxPhysicalReads(long maxPhysicalReads)
	{
		_maxPhysicalReads = maxPhysicalReads;
	}

	public long getAvgPhysicalReads()
	{
		if (_executionCount != 0)
		{
			return _totalPhysicalReads / _executionCount;
		}
		else
		{
			return 0;
		}
	}

	public long getTrimmedMeanPhysicalReads()
	{
		if (_executionCount > 2)
		{
			// Trimming physical reads works as for worker time: with total 60, max 30, min 0 and
			// count 4 the result is 30 / 2 = 15.
			return (_totalPhysicalReads - _maxPhysicalReads - _minPhysicalReads) / (_executionCount - 2);
		}
		else
		{
			return getAvgPhysicalReads();
		}
	}

	public long getTotalLogicalReads()
	{
		return _totalLogicalReads;
	}

	public void setTotalLogicalReads(long totalLogicalReads)
	{
		_totalLogicalReads = totalLogicalReads;
	}

	public long getLastLogicalReads()
	{
		return _lastLogicalReads;
	}

	public void setLastLogicalReads(long lastLogicalReads)
	{
		_lastLogicalReads = lastLogicalReads;
	}

	public long getMinLogicalReads()
	{
		return _minLogicalReads;
	}

	public void setMinLogicalReads(long minLogicalReads)
	{
		_minLogicalReads = minLogicalReads;
	}

	public long getMaxLogicalReads()
	{
		return _maxLogicalReads;
	}

	public void setMaxLogicalReads(long maxLogicalReads)
	{
		_maxLogicalReads = maxLogicalReads;
	}

	public long getAvgLogicalReads()
	{
		if (_executionCount != 0)
		{
			return _totalLogicalReads / _executionCount;
		}
		else
		{
			return 0;
		}
	}

	public long getTrimmedMeanLogicalReads()
	{
		if (_executionCount > 2)
		{
			return (_totalLogicalReads - _maxLogicalReads - _minLogicalReads) / (_executionCount - 2);
		}
		else
		{
			return getAvgLogicalReads();
		}
	}

	public long getTotalLogicalWrites()
	{
		return _totalLogicalWrites;
	}

	public void setTotalLogicalWrites(long totalLogicalWrites)
	{
		_totalLogicalWrites = totalLogicalWrites;
	}

	public long getLastLogicalWrites()
	{
		return _lastLogicalWrites;
	}

	public void setLastLogicalWrites(long lastLogicalWrites)
	{
		_lastLogicalWrites = lastLogicalWrites;
	}

	public long getMinLogicalWrites()
	{
		return _minLogicalWrites;
	}

	public void setMinLogicalWrites(long minLogicalWrites)
	{
		_minLogicalWrites = minLogicalWrites;
	}

	public long getMaxLogicalWrites()
	{
		return _maxLogicalWrites;
	}

	public void setMaxLogicalWrites(long maxLogicalWrites)
	{
		_maxLogicalWrites = maxLogicalWrites;
	}

	public long getAvgLogicalWrites()
	{
		if (_executionCount != 0)
		{
			return _totalLogicalWrites / _executionCount;
		}
		else
		{
			return 0;
		}
	}

	public long getTrimmedMeanLogicalWrites()
	{
		if (_executionCount > 2)
		{
			// The subtraction and division run on longs, so the result always truncates: 11 over 2
			// remaining executions gives 5.
			return (_totalLogicalWrites - _maxLogicalWrites - _minLogicalWrites) / (_executionCount - 2);
		}
		else
		{
			return getAvgLogicalWrites();
		}
	}

	public void addStats(DMVPlanStats dmvPlan)
	{
		// Counts are added, so the averages derived afterwards divide the merged totals by this
		// merged count.
		this.setExecutionCount(this.getExecutionCount() + dmvPlan.getExecutionCount());

		this.setTotalWorkerTime(this.getTotalWorkerTime() + dmvPlan.getTotalWorkerTime());
		// Min and max widen to cover both plans, so mins 5 and 3 give 3 and maxes 9 and 12 give
		// 12; the last values are not changed here.
		this.setMinWorkerTime(Math.min(this.getMinWorkerTime(), dmvPlan.getMinWorkerTime()));
		this.setMaxWorkerTime(Math.max(this.getMaxWorkerTime(), dmvPlan.getMaxWorkerTime()));

		this.setTotalElapsedTime(this.getTotalElapsedTime() + dmvPlan.getTotalElapsedTime());
		this.setMinElapsedTime(Math.min(this.getMinElapsedTime(), dmvPlan.getMinElapsedTime()));
		this.setMaxElapsedTime(Math.max(this.getMaxElapsedTime(), dmvPlan.getMaxElapsedTime()));

		this.setTotalPhysicalReads(getTotalPhysicalReads() + dmvPlan.getTotalPhysicalReads());
		this.setMinPhysicalReads(Math.min(this.getMinPhysicalReads(), dmvPlan.getMinPhysicalReads()));
		this.setMaxPhysicalReads(Math.max(this.getMaxPhysicalReads(), dmvPlan.getMaxPhysicalReads()));

		this.setTotalLogicalReads(getTotalLogicalReads() + dmvPlan.getTotalLogicalReads());
		this.setMinLogicalReads(Math.min(this.getMinLogicalReads(), dmvPlan.getMinLogicalReads()));
		this.setMaxLogicalReads(Math.max(this.getMaxLogicalReads(), dmvPlan.getMaxLogicalReads()));

		this.setTotalLogicalWrites(getTotalLogicalWrites() + dmvPlan.getTotalLogicalWrites());
		this.setMinLogicalWrites(Math.min(this.getMinLogicalWrites(), dmvPlan.getMinLogicalWrites()));
		this.setMaxLogicalWrites(Math.max(this.getMaxLogicalWrites(), dmvPlan.getMaxLogicalWrites()));

		// Keeps the earlier creation time; both creation times must be non-null, or this
		// comparison throws NullPointerException.
		if (dmvPlan.getCreationTime().before(getCreationTime()))
		{
			setCreationTime(dmvPlan.getCreationTime());
		}

		// The "last" values come from whichever plan ran most recently.
		if (dmvPlan.getLastExecutionTime().after(getLastExecutionTime()))
		{
			// Only a strictly later execution replaces the last values, so on equal timestamps
			// this object's values stay; all five are taken together so they describe the same
			// run.
			setLastExecutionTime(dmvPlan.getLastExecutionTime());
			this.setLastWorkerTime(dmvPlan.getLastWorkerTime());
			this.setLastElapsedTime(dmvPlan.getLastElapsedTime());
			this.setLastPhysicalReads(dmvPlan.getLastPhysicalReads());
			this.setLastLogicalReads(dmvPlan.getLastLogicalReads());
			this.setLastLogicalWrites(dmvPlan.getLastLogicalWrites());
		}
	}

	// Raw times are divided by 1000, rounded to three decimals.
	private BigDecimal getTimeInMilliseconds(Long ours)
	{
		// The Long parameter receives boxed long arguments; zero returns BigDecimal.ZERO at scale
		// 0, while other values come back at scale 3.
		if (ours == null || ours == 0)
		{
			return BigDecimal.ZERO;
		}

		// A whole number divided by 1000 has at most three decimals, so HALF_UP never actually
		// rounds here: 1234567 becomes 1234.567 and 1500 becomes 1.500.
		return new BigDecimal(ours).divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
	}

	private BigDecimal getTimeInMilliseconds(BigDecimal ours)
	{
		// BigDecimal.equals also compares scale, so a zero such as 0.000 fails this test and is
		// divided to 0.000 instead of returning ZERO.
		if (ours == null || ours.equals(BigDecimal.ZERO))
		{
			return BigDecimal.ZERO;
		}

		return ours.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
	}

	public BigDecimal getStatementSubTreeCost()
	{
		return null;
	}

	public BigDecimal getTotalEstimatedCPUCost()
	{
		return null;
	}

	public BigDecimal getTotalEstimatedIOCost()
	{
		return null;
	}

	public BigDecimal getEstimatedRowCount()
	{
		return null;
	}

	/**
	 * Static and final but public, so other code can read the same divisor.
	 */
	public static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);
}
