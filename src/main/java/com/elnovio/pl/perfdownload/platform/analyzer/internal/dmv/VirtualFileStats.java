/*
 * Holds I/O counters for one database file and derives per-operation averages from them. The
 * constructor replaces null counters with zero and converts byte sizes to megabytes at three
 * decimal places. It keeps the raw byte totals, which may stay null. aggregate adds another
 * instance's counters into this one, so a single instance can accumulate totals across many files
 * while keeping its own database, file and group names. Every average getter recomputes from the
 * current totals, so its result reflects all aggregation done before the call.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VirtualFileStats
{
  private String _databaseName;
  private String _fileName;
  private String _fileGroupName;
  private Long _numReads;
  private Long _ioStallReadMS;
  private Long _numWrites;
  private Long _ioStallWriteMS;
  private BigDecimal _sizeOnDiskMegs;
  private BigDecimal _numBytesRead;
  private BigDecimal _numBytesReadMegs;
  private BigDecimal _numBytesWritten;
  private BigDecimal _numBytesWrittenMegs;

  /**
   * Binary megabyte of 1,048,576 bytes, so 3,145,728 bytes becomes 3.000.
   */
  private static final BigDecimal DECIMAL_ONE_MEG = new BigDecimal(1024*1024);

  public VirtualFileStats(String databaseName,
                          String fileName,
                          String fileGroupName,
                          Long numReads,
                          Long ioStallReadMS,
                          Long numWrites,
                          Long ioStallWriteMS,
                          BigDecimal sizeOnDiskBytes,
                          BigDecimal numBytesRead,
                          BigDecimal numBytesWritten)
  {
    _databaseName = databaseName;
    _fileName = fileName;
    _fileGroupName = fileGroupName;

    // We are taking advantage of autoboxing here.  If the value from the DMV is null, we'll set the
    //    value to 0 instead!
    _numReads = (numReads != null) ? numReads : 0L;
    _ioStallReadMS = (ioStallReadMS != null) ? ioStallReadMS : 0L;
    _numWrites = (numWrites != null) ? numWrites : 0L;
    _ioStallWriteMS = (ioStallWriteMS != null) ? ioStallWriteMS : 0L;

    // HALF_EVEN at scale 3, so 1,572,864 bytes gives exactly 1.500, and a null size gives zero.
    _sizeOnDiskMegs = (sizeOnDiskBytes != null) ? sizeOnDiskBytes.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;

    // Unlike the counters, the raw byte totals keep a null input as null; the average getters pass
    // them through zeroIfNull before dividing.
    _numBytesRead = numBytesRead;
    _numBytesReadMegs = (_numBytesRead != null) ? _numBytesRead.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
    _numBytesWritten = numBytesWritten;
    _numBytesWrittenMegs = (_numBytesWritten != null) ? _numBytesWritten.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
  }

  /**
   * Requires a non-null argument, since its getters are called directly. Counters are summed by
   * unboxing. The megabyte fields add the other instance's already rounded values, so the
   * aggregated megabytes can differ slightly from converting the summed bytes.
   */
  public void aggregate(VirtualFileStats vfs)
  {
    _numReads += vfs.getNumReads();
    _ioStallReadMS += vfs.getIoStallReadMS();
    _numWrites += vfs.getNumWrites();
    _ioStallWriteMS += vfs.getIoStallWriteMS();

    _sizeOnDiskMegs = _sizeOnDiskMegs.add(vfs.getSizeOnDiskMegs());

    // Null-aware sum: if either side is null the other side is taken as is, and the result is null
    // only when both are null.
    _numBytesRead = _numBytesRead == null ? vfs.getNumBytesRead()
      : vfs.getNumBytesRead() == null ? _numBytesRead : _numBytesRead.add(vfs.getNumBytesRead());
    _numBytesReadMegs = _numBytesReadMegs.add(vfs.getNumBytesReadMegs());
    _numBytesWritten = _numBytesWritten == null ? vfs.getNumBytesWritten()
      : vfs.getNumBytesWritten() == null ? _numBytesWritten : _numBytesWritten.add(vfs.getNumBytesWritten());
    _numBytesWrittenMegs = _numBytesWrittenMegs.add(vfs.getNumBytesWrittenMegs());
  }

  public String getDatabaseName()
  {
    return _databaseName;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public String getFileGroupName()
  {
    return _fileGroupName;
  }

  public Long getNumReads()
  {
    return _numReads;
  }

  public Long getIoStallReadMS()
  {
    return _ioStallReadMS;
  }

  public BigDecimal getAvgBytesPerRead()
  {
    // Returns zero when there are no reads instead of dividing by zero; for example 819,200 bytes
    // over 100 reads gives 8192.00.
    return (_numReads != 0) ? zeroIfNull(_numBytesRead).divide(new BigDecimal(_numReads),
                                                   2,
                                                   RoundingMode.HALF_UP) : BigDecimal.ZERO;
  }

  public BigDecimal getAvgIOStallReadMS()
  {
    // Rounded HALF_UP to two places: 1,250 ms of stall over 400 reads is 3.125, shown as 3.13.
    return (_numReads != 0) ? new BigDecimal(_ioStallReadMS).divide(new BigDecimal(_numReads),
                                                                    2,
                                                                    RoundingMode.HALF_UP) : BigDecimal.ZERO;
  }

  public Long getNumWrites()
  {
    return _numWrites;
  }

  public Long getIoStallWriteMS()
  {
    return _ioStallWriteMS;
  }

  public BigDecimal getAvgBytesPerWrite()
  {
    return (_numWrites != 0) ? zeroIfNull(_numBytesWritten).divide(new BigDecimal(_numWrites),
                                                       2,
                                                       RoundingMode.HALF_UP) : BigDecimal.ZERO;
  }

  /**
   * Divides combined bytes by combined reads and writes, and is zero only when both counts are
   * zero; 3,000 read bytes plus 1,000 written over 4 operations gives 1000.00.
   */
  public BigDecimal getAvgBytesPerTransfer()
  {
    return ((_numReads == 0) && (_numWrites == 0)) ? BigDecimal.ZERO :
            zeroIfNull(_numBytesRead).add(zeroIfNull(_numBytesWritten)).divide(new BigDecimal(_numReads + _numWrites),
                                                       2,
                                                       RoundingMode.HALF_UP);
  }

  public BigDecimal getAvgIOStallWriteMS()
  {
    return (_numWrites != 0) ? new BigDecimal(_ioStallWriteMS).divide(new BigDecimal(_numWrites),
                                                                      2,
                                                                      RoundingMode.HALF_UP) : BigDecimal.ZERO;
  }

  public Long getNumIOs()
  {
    return _numReads + _numWrites;
  }

  public Long getIoStallTotalMS()
  {
    return _ioStallReadMS + _ioStallWriteMS;
  }

  public BigDecimal getSizeOnDiskMegs()
  {
    return _sizeOnDiskMegs;
  }

  public BigDecimal getNumBytesRead()
  {
    return _numBytesRead;
  }

  public BigDecimal getNumBytesWritten()
  {
    return _numBytesWritten;
  }

  public BigDecimal getNumBytesReadMegs()
  {
    return _numBytesReadMegs;
  }

  public BigDecimal getNumBytesWrittenMegs()
  {
    return _numBytesWrittenMegs;
  }

  /**
   * Uses the same reads-plus-writes total as getNumIOs. When BigDecimalUtil reports that total as
   * zero, the divisor itself is returned in place of a division.
   */
  public BigDecimal getAvgIOStallTotalMS()
  {
    BigDecimal divisor = new BigDecimal(getNumIOs());
    if (BigDecimalUtil.isZero(divisor))
    {
      return divisor;
    }
    BigDecimal dividend = new BigDecimal(getIoStallTotalMS());
    return dividend.divide(divisor, 2, RoundingMode.HALF_UP);
  }

  private static BigDecimal zeroIfNull(BigDecimal value)
  {
    return (value != null) ? value : BigDecimal.ZERO;
  }
}
