package com.elnovio.pl.system.profiler;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.profiler.CaptureTimeProfilerStack;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;

import gw.api.profiler.ProfilerFrame;
import gw.api.util.DateUtil;
import gw.lang.Blob;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Captures DBMS counter reports for profiler frames.
 * Strongly dependent on the system profiler framework.
 */
class DbmsCounterCapture {


  /**
   * Since we are capturing per thread information
   * here we need thread to be based on the parent thread.
   * We want to know the counters available for the set of queries made
   * on a given thread that exceed a certain threshold of amount of time.
   */
  private static final Map<CaptureTimeProfilerStack, DbmsCounterCaptureInfo> _thread = new ConcurrentHashMap<CaptureTimeProfilerStack, DbmsCounterCaptureInfo>();

  /**
   * If there is no current counter active for the given thread then
   * start tracking the counters for the current thread.
   * @param frame The frame where we should store the information about the counter.
   * @param thresholdMs Do not track counters for frames for which the query runs/stops before a certain threshold of time is reached.
   * @param diffDbmsCounters Whether the initial counters should be captured to diff against.
   */
  public static void startCaptureIfNotAlreadyStarted(final ProfilerFrame frame,
                                                     final int thresholdMs,
                                                     final boolean diffDbmsCounters) {

    // Only the first call for a stack starts a capture; later calls leave the running capture and
    // its frame as they are.
    CaptureTimeProfilerStack parentStack = Profiler.getParentStackForCurrentThread();
    DbmsCounterCaptureInfo dccInfo = _thread.get(parentStack);

    if (dccInfo == null) {
      DBMSCounters initialCounters = null;
      if (diffDbmsCounters) {
        // The starting counters are captured only when diffing, otherwise they stay null.
        initialCounters = DbmsCounterCaptureInfo.captureCounters();
      }

      dccInfo = new DbmsCounterCaptureInfo(frame, initialCounters, System.currentTimeMillis(), thresholdMs, diffDbmsCounters);
      _thread.put(parentStack, dccInfo);
    }
  }


  /**
   * If there is an active capture information for the current thread
   * and the current time stamp is past a given threshold then
   * do the capture. 
   */
  public static void possiblyStopCaptureIfAlreadyStarted() {
    // Nothing is saved until the threshold has elapsed. An earlier call keeps the entry, so a
    // later call can still save it.
    CaptureTimeProfilerStack parentStack = Profiler.getParentStackForCurrentThread();
    DbmsCounterCaptureInfo dccInfo = _thread.get(parentStack);

    if (dccInfo != null) {
      // A start at 1000 ms with a 500 ms threshold saves only at or after 1500 ms.
      long minSnapshotTime = dccInfo.getStartTime() + dccInfo.getThresholdMs();
      if (System.currentTimeMillis() >= minSnapshotTime) {
        dccInfo.captureDiffAndSave();
        // The entry is removed only after the save, letting the next start call begin a new
        // capture.
        _thread.remove(parentStack);
      }



    }
  }


  /**
   * Information about the current capture.
   */
  private static class DbmsCounterCaptureInfo {
    ProfilerFrame _frame;
    long _startTime;
    private final int _thresholdMs;
    private final boolean _diffDbmsCounters;
    DBMSCounters _initialCounters;

    public DbmsCounterCaptureInfo(final ProfilerFrame frame,
                                  final DBMSCounters initialCounters,
                                  final long startTime,
                                  final int thresholdMs,
                                  final boolean diffDbmsCounters) {
      _frame = frame;
      _initialCounters = initialCounters;
      _startTime = startTime;
      _thresholdMs = thresholdMs;
      _diffDbmsCounters = diffDbmsCounters;
    }


    public long getStartTime() {
      return _startTime;
    }

    public int getThresholdMs() {
      return _thresholdMs;
    }

    public boolean isDiffDbmsCounters() {
      return _diffDbmsCounters;
    }

    public DBMSCounters getInitialCounters() {
      return _initialCounters;
    }

    public static DBMSCounters captureCounters() {
      return DatabaseDependencies.getDatabase().getDBCatalogSupport().getDBMSCounters(true);
    }

    /**
     * Capture the diff between startTime and all current values of the counter
     * and save the diff into the database in a Blob. Add information about the report onto the frame.
     */
    public void captureDiffAndSave() {
      long endTime = System.currentTimeMillis();
      byte[] zipBytes = getInstrumentationPages(_startTime, _initialCounters, endTime);
      if (zipBytes != null) {

        Blob instrumentationBlob = new Blob(zipBytes);
        EntityBundle bundle = new EntityBundleImpl();

        DbmsReport report = DbmsReport.TYPE.newInstance(bundle);
        report.setCaptureDate(DateUtil.currentDate());
        report.setZippedReport(instrumentationBlob);
        // The commit comes before the file name is built, and that name includes the report id.
        bundle.commit();

        String reportShortNames = "";

        // send information about this report onto the profiler frame
        if (_frame.hasProperty("_DbmsCounters")) {
          // Earlier report names on the frame are kept; the new one is added after a comma.
          reportShortNames = _frame.getPropertyValue("_DbmsCounters") + ",";
        }

        reportShortNames += DatabaseDbmsReportZipProvider.constructZipFileNameFromReport(report);

        // A closed frame does not get the new name, although the report is still saved.
        if (!_frame.isClosed()) {
          _frame.setPropertyValue("_DbmsCounters", reportShortNames);
        }
      }
    }

    /**
     * Get the zipped instrumentation pages for the given interval.
     * @param startTime The start time of the capture
     * @param initialCounters The initial values of the counter
     * @param endTime The end time of the capture -- which is essentially the current time.
     * @return The zipped instrumentation pages.
     */
    private byte[] getInstrumentationPages(long startTime, DBMSCounters initialCounters, long endTime) {
      return DatabaseDependencies.getDatabase().getDBCatalogSupport()
          .getInstrumentationPages(new Date(startTime), new Date(endTime), initialCounters, -1);
    }
  }
}
