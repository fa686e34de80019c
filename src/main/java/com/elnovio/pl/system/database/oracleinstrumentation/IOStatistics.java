/*
 * Holds six I/O counters for one set of database statistics, each paired with a share-of-instance
 * percentage that the class never computes itself. Callers set the percentages through the
 * setters, and they stay zero until then. The counters are protected so subclasses can grow them
 * in place, and aggregate folds another object's counters into this one. Because aggregate
 * replaces this object's counter values, merging without altering a source needs a fresh object,
 * which the subclasses' getCopy methods supply. The logical-to-physical read ratio is derived from
 * the current counters on each call rather than stored.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IOStatistics
{
  // ----------------------------------------------------------------------
  // Member Variables
  // ----------------------------------------------------------------------
  protected BigDecimal _logicalReads;
  /**
   * Starts at zero rather than null, so a row built before any percentage is set still holds a
   * number; the other five percentage fields start the same way.
   */
  protected BigDecimal _percentageLogicalReads = BigDecimal.ZERO;           // % of total logical reads for instance

  protected BigDecimal _physicalReads;
  protected BigDecimal _percentagePhysicalReads = BigDecimal.ZERO;          // % of total physical reads for instance

  protected BigDecimal _physicalWrites;
  protected BigDecimal _percentagePhysicalWrites = BigDecimal.ZERO;         // % of total physical writes for instance

  protected BigDecimal _physicalReadsDirect;
  protected BigDecimal _percentagePhysicalReadsDirect = BigDecimal.ZERO;    // % of total physical reads (direct) for instance

  protected BigDecimal _physicalWritesDirect;
  protected BigDecimal _percentagePhysicalWritesDirect = BigDecimal.ZERO;   // % of total physical writes (direct) for instance

  protected BigDecimal _itlWaits;
  protected BigDecimal _percentageITLWaits = BigDecimal.ZERO;               // % of ITL waits for instance

  // ----------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------
  public IOStatistics( BigDecimal logicalReads, BigDecimal physicalReads, BigDecimal physicalWrites, BigDecimal physicalReadsDirect, BigDecimal physicalWritesDirect, BigDecimal itlWaits )
  {
    // The counters are stored as given, with no null check; a null counter fails only later, when
    // aggregate, an add method or a ratio calls a method on it.
    _logicalReads = logicalReads;
    _physicalReads = physicalReads;
    _physicalWrites = physicalWrites;
    _physicalReadsDirect = physicalReadsDirect;
    _physicalWritesDirect = physicalWritesDirect;
    _itlWaits = itlWaits;
  }

  // ----------------------------------------------------------------------
  // Public API
  // ----------------------------------------------------------------------
  public BigDecimal getLogicalReads()
  {
    return _logicalReads;
  }

  public BigDecimal getPercentageLogicalReads()
  {
    return _percentageLogicalReads;
  }

  public void setPercentageLogicalReads( BigDecimal percentageLogicalReads )
  {
    _percentageLogicalReads = percentageLogicalReads;
  }

  public BigDecimal getPhysicalReads()
  {
    return _physicalReads;
  }

  public BigDecimal getPercentagePhysicalReads()
  {
    return _percentagePhysicalReads;
  }

  public void setPercentagePhysicalReads( BigDecimal percentagePhysicalReads )
  {
    _percentagePhysicalReads = percentagePhysicalReads;
  }

  public BigDecimal getPhysicalWrites()
  {
    return _physicalWrites;
  }

  public BigDecimal getPercentagePhysicalWrites()
  {
    return _percentagePhysicalWrites;
  }

  public void setPercentagePhysicalWrites( BigDecimal percentagePhysicalWrites )
  {
    _percentagePhysicalWrites = percentagePhysicalWrites;
  }

  public BigDecimal getPhysicalReadsDirect()
  {
    return _physicalReadsDirect;
  }

  public BigDecimal getPercentagePhysicalReadsDirect()
  {
    return _percentagePhysicalReadsDirect;
  }

  public void setPercentagePhysicalReadsDirect( BigDecimal percentagePhysicalReadsDirect )
  {
    _percentagePhysicalReadsDirect = percentagePhysicalReadsDirect;
  }

  public BigDecimal getPhysicalWritesDirect()
  {
    return _physicalWritesDirect;
  }

  public BigDecimal getPercentagePhysicalWritesDirect()
  {
    return _percentagePhysicalWritesDirect;
  }

  public void setPercentagePhysicalWritesDirect( BigDecimal percentagePhysicalWritesDirect )
  {
    _percentagePhysicalWritesDirect = percentagePhysicalWritesDirect;
  }

  public BigDecimal getItlWaits()
  {
    return _itlWaits;
  }

  public BigDecimal getPercentageITLWaits()
  {
    return _percentageITLWaits;
  }

  public void setPercentageITLWaits( BigDecimal percentageITLWaits )
  {
    _percentageITLWaits = percentageITLWaits;
  }

  /**
   * Adds the counters of the other statistics to these. The percentages are not recomputed.
   */
  public void aggregate( IOStatistics other )
  {
    // Each add returns a new BigDecimal that replaces the field, so any object still holding the
    // old value, such as the source of a copy, keeps its totals. A null counter in either object
    // throws NullPointerException.
    _logicalReads = _logicalReads.add( other.getLogicalReads() );
    _physicalReads = _physicalReads.add( other.getPhysicalReads() );
    _physicalWrites = _physicalWrites.add( other.getPhysicalWrites() );
    _physicalReadsDirect = _physicalReadsDirect.add( other.getPhysicalReadsDirect() );
    _physicalWritesDirect = _physicalWritesDirect.add( other.getPhysicalWritesDirect() );
    _itlWaits = _itlWaits.add( other.getItlWaits() );
  }

  public BigDecimal getRatioOfLogicalReadsToPhysicalReads()
  {
    // signum treats every zero scale alike, so both 0 and 0.00 take this branch, where the logical
    // read count itself is returned unchanged in place of a ratio.
    if ( _physicalReads.signum() == 0 )
    {
      // would otherwise be "divide by 0"
      return _logicalReads;
    }
    else
    {
      // The result always has two decimal places, with ties going to the even digit: 1000 / 300
      // gives 3.33, and 1 / 8, exactly 0.125, gives 0.12.
      return _logicalReads.divide( _physicalReads, 2, RoundingMode.HALF_EVEN );
    }
  }
}
