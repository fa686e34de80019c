/*
 * Summarises the execution times of one SQL ID. The constructor takes the count, the raw minimum,
 * maximum and average, five bucket counts and details of the longest execution, then derives
 * three-decimal rounded values and six bucket end points from them. Every field except the
 * surrounding interval is set once in the constructor and only read afterwards. The surrounding
 * AWR snapshot interval stays null until calculateSurroundingAWRIntervalForMaxExecutionTime is
 * called with an AWRContext.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;

import gw.api.database.DatabaseSnapshotInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * ASHQueryExecutionHistogram represents the statistics of query executions found within the ASH reports collected.
 * <p/>
 */
public class ASHQueryExecutionHistogram {
  private Integer _count;
  private BigDecimal _rawMin;
  private BigDecimal _roundedMin;
  private BigDecimal _rawMax;
  private BigDecimal _roundedMax;
  private BigDecimal _rawAvg;
  private BigDecimal _roundedAvg;
  private BigDecimal _rawBucketWidth;
  private BigDecimal _roundedBucketWidth;
  /**
   * Six end points bound five buckets: index 0 is the rounded minimum and index 5 the rounded
   * maximum.
   */
  private BigDecimal[] _bucketEndPoints = new BigDecimal[6];
  private Date _maxStartTime;
  private Date _maxEndTime;
  private String _maxSQLExecID;
  private String _maxSQLExecIDAction;
  private String _maxSQLExecIDClientID;
  private Integer _numBucket1;
  private Integer _numBucket2;
  private Integer _numBucket3;
  private Integer _numBucket4;
  private Integer _numBucket5;
  private String _sqlid;
  private DatabaseSnapshotInfo[] _surroundingInterval;
  private static final BigDecimal DECIMAL_5 = new BigDecimal( 5 );

  /**
   * rawMin, rawMax and rawAvg must be non-null, because setScale and subtract are called on them.
   * The exact divide by 5 cannot throw, since dividing by 5 always gives a terminating decimal.
   */
  public ASHQueryExecutionHistogram(String sqlid, Integer count, BigDecimal rawMin, BigDecimal rawMax, BigDecimal rawAvg,
                                    Date maxStartTime, Date maxEndTime, String maxSQLExecID, String maxSQLExecIDAction, String maxSQLExecIDClientID,
                                    Integer numBucket1, Integer numBucket2, Integer numBucket3, Integer numBucket4, Integer numBucket5 ) {
    this._sqlid = sqlid;
    this._count = count;
    this._rawMin = rawMin;
    this._rawMax = rawMax;
    this._rawAvg = rawAvg;
    this._maxStartTime = maxStartTime;
    this._maxEndTime = maxEndTime;
    this._maxSQLExecID = maxSQLExecID;
    this._maxSQLExecIDAction = maxSQLExecIDAction;
    this._maxSQLExecIDClientID = maxSQLExecIDClientID;
    this._numBucket1 = numBucket1;
    this._numBucket2 = numBucket2;
    this._numBucket3 = numBucket3;
    this._numBucket4 = numBucket4;
    this._numBucket5 = numBucket5;

    // Set rounded values
    _roundedMin = _rawMin.setScale( 3, RoundingMode.HALF_DOWN );
    // The minimum is rounded half-down and the maximum half-up, so for positive values a tie moves
    // each bound outward: 0.1005 becomes 0.100 and 2.3505 becomes 2.351.
    _roundedMax = _rawMax.setScale( 3, RoundingMode.HALF_UP );
    _roundedAvg = _rawAvg.setScale( 3, RoundingMode.HALF_UP );

    // calculate histogram binWidth using rawMin and rawMax values
    _rawBucketWidth = _rawMax.subtract( _rawMin ).divide( DECIMAL_5 );
    // The raw width is the exact value of (max - min) / 5. For example, max
    // 2.35 and min 0.10 give 2.25 / 5 = 0.45, which is then rounded to 0.450.
    _roundedBucketWidth = _rawBucketWidth.setScale( 3, RoundingMode.HALF_DOWN );

    _bucketEndPoints[0] = _roundedMin;
    // Each inner end point adds the rounded width to the one before it; with a minimum of 0.100
    // and a width of 0.450 the points are 0.100, 0.550, 1.000, 1.450 and 1.900.
    for ( int ctr = 1; ctr < 5; ctr++ ) {
      _bucketEndPoints[ctr] = _bucketEndPoints[ctr - 1].add( _roundedBucketWidth );
    }
    // The last point is the rounded maximum rather than one more width step, so any rounding drift
    // in the width lands in the fifth bucket; for 0.10 to 2.35 both give 2.350.
    _bucketEndPoints[5] = _roundedMax;
  }

  public String getSqlid() {
    return _sqlid;
  }

  public Integer getCount() {
    return _count;
  }

  public BigDecimal getRawMin() {
    return _rawMin;
  }

  public BigDecimal getRoundedMin() {
    return _roundedMin;
  }

  public BigDecimal getRawMax() {
    return _rawMax;
  }

  public BigDecimal getRoundedMax() {
    return _roundedMax;
  }

  public BigDecimal getRawAvg() {
    return _rawAvg;
  }

  public BigDecimal getRoundedAvg() {
    return _roundedAvg;
  }

  public BigDecimal getRawBucketWidth() {
    return _rawBucketWidth;
  }

  public BigDecimal getRoundedBucketWidth() {
    return _roundedBucketWidth;
  }

  public BigDecimal[] getBucketEndPoints() {
    return _bucketEndPoints;
  }

  public Date getMaxStartTime() {
    return _maxStartTime;
  }

  public Date getMaxEndTime() {
    return _maxEndTime;
  }

  public String getMaxSQLExecID() {
    return _maxSQLExecID;
  }

  public String getMaxSQLExecIDAction() {
    return _maxSQLExecIDAction;
  }

  public String getMaxSQLExecIDClientID() {
    return _maxSQLExecIDClientID;
  }

  public Integer getNumBucket1() {
    return _numBucket1;
  }

  public Integer getNumBucket2() {
    return _numBucket2;
  }

  public Integer getNumBucket3() {
    return _numBucket3;
  }

  public Integer getNumBucket4() {
    return _numBucket4;
  }

  public Integer getNumBucket5() {
    return _numBucket5;
  }

  /**
   * Asks the context for the snapshots around the longest execution's start and end times and
   * keeps them for getSurroundingInterval.
   */
  public void calculateSurroundingAWRIntervalForMaxExecutionTime(AWRContext context) {
    _surroundingInterval = context.getSurroundingInterval( _maxStartTime, _maxEndTime );
  }

  public DatabaseSnapshotInfo[] getSurroundingInterval() {
    return _surroundingInterval;
  }
}
