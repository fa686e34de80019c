package gw.api.web.tools;

/**
 * Work item counters and elapsed times (in milliseconds) of instrumented worker tasks, summed over
 * an executor, a host or an hour. A new summary has every field at zero; append adds another
 * summary into this one.
 */
public class WorkItemProcessingSummary {
  private int _checkedOut;
  private int _processed;
  private int _exceptions;
  private int _skipped;
  private int _orphansReclaimed;
  private int _failed;
  private int _cdcs;
  private int _processedAfterError;
  private int _processedAfterCdc;
  private long _workElapsed;
  private long _managementElapsed;

  public int getCheckedOut() { return _checkedOut; }
  public void setCheckedOut(int checkedOut) { _checkedOut = checkedOut; }

  public int getProcessed() { return _processed; }
  public void setProcessed(int processed) { _processed = processed; }

  public int getExceptions() { return _exceptions; }
  public void setExceptions(int exceptions) { _exceptions = exceptions; }

  public int getSkipped() { return _skipped; }
  public void setSkipped(int skipped) { _skipped = skipped; }

  public int getOrphansReclaimed() { return _orphansReclaimed; }
  public void setOrphansReclaimed(int orphansReclaimed) { _orphansReclaimed = orphansReclaimed; }

  public int getFailed() { return _failed; }
  public void setFailed(int failed) { _failed = failed; }

  public int getCdcs() { return _cdcs; }
  public void setCdcs(int cdcs) { _cdcs = cdcs; }

  public int getProcessedAfterError() { return _processedAfterError; }
  public void setProcessedAfterError(int processedAfterError) { _processedAfterError = processedAfterError; }

  public int getProcessedAfterCdc() { return _processedAfterCdc; }
  public void setProcessedAfterCdc(int processedAfterCdc) { _processedAfterCdc = processedAfterCdc; }

  public long getWorkElapsed() { return _workElapsed; }
  public void setWorkElapsed(long workElapsed) { _workElapsed = workElapsed; }

  public long getManagementElapsed() { return _managementElapsed; }
  public void setManagementElapsed(long managementElapsed) { _managementElapsed = managementElapsed; }

  /**
   * Adds every counter and elapsed time of the other summary to this one.
   */
  public void append(WorkItemProcessingSummary other) {
    _checkedOut += other._checkedOut;
    _processed += other._processed;
    _exceptions += other._exceptions;
    _skipped += other._skipped;
    _orphansReclaimed += other._orphansReclaimed;
    _failed += other._failed;
    _cdcs += other._cdcs;
    _processedAfterError += other._processedAfterError;
    _processedAfterCdc += other._processedAfterCdc;
    _workElapsed += other._workElapsed;
    _managementElapsed += other._managementElapsed;
  }
}
