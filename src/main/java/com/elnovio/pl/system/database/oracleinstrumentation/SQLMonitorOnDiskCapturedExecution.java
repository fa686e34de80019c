/*
 * Holds a SQL monitor report captured on disk for one execution of a query. It adds report
 * metadata to what the superclass stores: the report ID, session ID, monitoring period, generation
 * time and report parameters. The length of the period in seconds is computed once, in the
 * constructor. Equality and hashing rest on the report ID alone, so records with the same ID are
 * equal whatever their other fields hold.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class SQLMonitorOnDiskCapturedExecution
extends SQLMonitorCapturedExecutionCore
{
  private String _key3;
  private BigDecimal _reportID;
  private Integer _sessionID;
  private Date _periodStartTime;
  private Date _periodEndTime;
  private Date _generationTime;
  private String _reportParameters;
  private BigDecimal _durationInSeconds;

  public SQLMonitorOnDiskCapturedExecution( OracleQuery oracleQuery,
                                            String report,
                                            String sqlExecID,
                                            String key3,
                                            BigDecimal reportID,
                                            Integer sessionID,
                                            Date periodStartTime,
                                            Date periodEndTime,
                                            Date generationTime,
                                            String reportParameters )
  {
    super( oracleQuery, report, sqlExecID );

    _key3 = key3;
    _reportID = reportID;
    _sessionID = sessionID;
    _periodStartTime = periodStartTime;
    _periodEndTime = periodEndTime;
    _generationTime = generationTime;
    _reportParameters = reportParameters;

    // The duration stays null when either end of the period is missing.
    if ( _periodStartTime != null &&
         _periodEndTime != null )
    {
      // Milliseconds are divided by 1000 to three decimals: a start of 10:00:00.000 and an end of
      // 10:01:30.250 give 90250 ms, or 90.250 seconds. An end before the start gives a negative
      // value.
      _durationInSeconds = new BigDecimal( _periodEndTime.getTime() - _periodStartTime.getTime() )
                               .divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );
    }
  }

  public String getKey3()
  {
    return _key3;
  }

  public BigDecimal getReportID()
  {
    return _reportID;
  }

  public Integer getSessionID()
  {
    return _sessionID;
  }

  public Date getPeriodStartTime()
  {
    return _periodStartTime;
  }

  public Date getPeriodEndTime()
  {
    return _periodEndTime;
  }

  public BigDecimal getDurationInSeconds()
  {
    return _durationInSeconds;
  }

  public Date getGenerationTime()
  {
    return _generationTime;
  }

  public String getReportParameters()
  {
    return _reportParameters;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    SQLMonitorOnDiskCapturedExecution that = (SQLMonitorOnDiskCapturedExecution) o;

    // Two records whose report IDs are both null count as equal.
    if ( _reportID != null ? !_reportID.equals( that._reportID ) : that._reportID != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // A null report ID hashes to 0, which keeps the hash consistent with equals.
    return _reportID != null ? _reportID.hashCode() : 0;
  }
}
