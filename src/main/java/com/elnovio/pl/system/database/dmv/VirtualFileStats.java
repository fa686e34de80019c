/*
 * Holds I/O counters for one database file and derives averages from them. The constructor turns
 * null counts into zero and converts byte totals to megabytes. `aggregate` adds another instance's
 * figures into this one in place, so repeated calls build a total over several files. Averages
 * divide by the read, write or combined I/O count and return zero when that count is zero.
 */
package com.elnovio.pl.system.database.dmv;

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
   * 1024 * 1024 = 1048576 bytes, so one megabyte here is a binary megabyte.
   */
  private static final BigDecimal DECIMAL_ONE_MEG = new BigDecimal(1024 * 1024);

  public VirtualFileStats (String databaseName, String fileName, String fileGroupName,
    Long numReads, Long ioStallReadMS, Long numWrites, Long ioStallWriteMS,
    BigDecimal sizeOnDiskBytes,
    BigDecimal numBytesRead, BigDecimal numBytesWritten)
  {
    _databaseName = databaseName;
    _fileName = fileName;
    _fileGroupName = fileGroupName;
    // Null counts and stall times become 0, so the arithmetic in `aggregate` and the averages can
    // unbox them without a null check.
    _numReads = numReads != null ? numReads : 0;
    _ioStallReadMS = ioStallReadMS != null ? ioStallReadMS : 0;
    _numWrites = numWrites != null ? numWrites : 0;
    _ioStallWriteMS = ioStallWriteMS != null ? ioStallWriteMS : 0;
    // Divided to 3 decimals with HALF_EVEN rounding: 5242880 bytes gives 5.000, and null gives
    // zero.
    _sizeOnDiskMegs = sizeOnDiskBytes != null ? sizeOnDiskBytes.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
    _numBytesRead = numBytesRead; //can be null
    // The raw byte total may stay null, but its megabyte form is always non-null, so the megabyte
    // fields can be added without checks.
    _numBytesReadMegs = _numBytesRead != null ? _numBytesRead.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
    _numBytesWritten = numBytesWritten;
    _numBytesWrittenMegs = _numBytesWritten != null ? _numBytesWritten.divide(DECIMAL_ONE_MEG, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
  }

  /**
   * The database, file and file-group names are kept from this instance. Counters, stall times and
   * megabyte figures are summed directly, because the constructor guarantees they are non-null.
   */
  public void aggregate(VirtualFileStats vfs){
    _numReads += vfs.getNumReads();
    _ioStallReadMS += vfs.getIoStallReadMS();
    _numWrites += vfs.getNumWrites();
    _ioStallWriteMS += vfs.getIoStallWriteMS();
    _sizeOnDiskMegs = _sizeOnDiskMegs.add(vfs.getSizeOnDiskMegs());
    // Null-aware sum: null plus x gives x, x plus null gives x, and two nulls stay null.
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

  /**
   * Rounded to 2 decimals with HALF_UP: 250 ms over 3 reads gives 83.33.
   */
  public BigDecimal getAvgIOStallReadMS()
  {
    return _numReads != 0
      ? new BigDecimal(_ioStallReadMS).divide(new BigDecimal(_numReads), 2, RoundingMode.HALF_UP)
      : BigDecimal.ZERO;
  }

  /**
   * A null byte total counts as zero, so reads without byte data average 0.00.
   */
  public BigDecimal getAvgBytesPerRead()
  {
    return _numReads != 0
      ? zeroIfNull(_numBytesRead).divide(new BigDecimal(_numReads), 2, RoundingMode.HALF_UP)
      : BigDecimal.ZERO;
  }


  public Long getNumWrites()
  {
    return _numWrites;
  }

  public Long getIoStallWriteMS()
  {
    return _ioStallWriteMS;
  }

  public BigDecimal getAvgIOStallWriteMS()
  {
    return _numWrites != 0
      ? new BigDecimal(_ioStallWriteMS).divide(new BigDecimal(_numWrites), 2, RoundingMode.HALF_UP)
      : BigDecimal.ZERO;
  }

  public BigDecimal getAvgBytesPerWrite()
  {
    return _numWrites != 0
      ? zeroIfNull(_numBytesWritten).divide(new BigDecimal(_numWrites), 2, RoundingMode.HALF_UP)
      : BigDecimal.ZERO;
  }

  /**
   * Uses total bytes over total I/Os. With 1000 bytes read, null bytes written, and 2 reads plus 2
   * writes, the result is 1000/4 = 250.00.
   */
  public BigDecimal getAvgBytesPerTransfer()
  {
    return _numReads == 0 && _numWrites == 0
      ? BigDecimal.ZERO
      : zeroIfNull(_numBytesRead).add(zeroIfNull(_numBytesWritten)).divide(new BigDecimal(_numReads + _numWrites), 2, RoundingMode.HALF_UP);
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
   * `new BigDecimal(0L)` has scale 0, so `equals` matches `BigDecimal.ZERO` and that zero is
   * returned. For 90 ms over 4 I/Os the result is 22.50.
   */
  public BigDecimal getAvgIOStallTotalMS()
  {
    BigDecimal divisor = new BigDecimal(getNumIOs());
    if (divisor.equals(BigDecimal.ZERO))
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
