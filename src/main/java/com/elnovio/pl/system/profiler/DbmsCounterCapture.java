/*
 * Captures DBMS counter activity over a time window and saves it as a DbmsReport linked to a
 * profiler frame. A start call records the frame, an optional initial counter snapshot, the start
 * time and a threshold, keyed by the current thread's parent profiler stack. A later stop call on
 * the same key does nothing until the threshold has elapsed. After that, it fetches
 * instrumentation pages for the window, commits them as a report in a new bundle and appends the
 * report's file name to the frame's "_DbmsCounters" property. It then drops the entry so a new
 * capture can start.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.profiler.CaptureTimeProfilerStack;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;

import entity.DbmsReport;

import gw.api.profiler.ProfilerFrame;
import gw.api.util.DateUtil;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Capture the DBMS counters over a time range
 */
class DbmsCounterCapture
{
    /**
     * The map is keyed by the parent profiler stack, and being concurrent it tolerates several
     * threads starting and stopping at once.
     */
    private static final Map<CaptureTimeProfilerStack, DbmsCounterCaptureInfo> _thread =
        new ConcurrentHashMap<CaptureTimeProfilerStack, DbmsCounterCaptureInfo>();

    public static void startCaptureIfNotAlreadyStarted(ProfilerFrame frame, int thresholdMs, boolean diffDbmsCounters)
    {
        CaptureTimeProfilerStack parentStack = Profiler.getParentStackForCurrentThread();
        DbmsCounterCaptureInfo dccInfo = _thread.get(parentStack);
        // A start on a key that already has an entry is ignored, so the first frame, start time
        // and threshold stay in force.
        if(dccInfo == null)
        {
            DBMSCounters initialCounters = null;
            if(diffDbmsCounters)
            {
                initialCounters = DbmsCounterCaptureInfo.captureCounters();
            }
            dccInfo = new DbmsCounterCaptureInfo(frame, initialCounters, System.currentTimeMillis(), thresholdMs, diffDbmsCounters);
            _thread.put(parentStack, dccInfo);
        }
    }

    public static void possiblyStopCaptureIfAlreadyStarted()
    {
        // The lookup uses the parent stack, the same key the start uses.
        CaptureTimeProfilerStack parentStack = Profiler.getParentStackForCurrentThread();
        DbmsCounterCaptureInfo dccInfo = _thread.get(parentStack);
        if(dccInfo != null)
        {
            // With a start at 1000 ms and a 500 ms threshold, a stop at 1400 leaves the entry in
            // place, while a stop at 1500 or later captures and removes it.
            long minSnapshotTime = dccInfo.getStartTime() + dccInfo.getThresholdMs();

            if (System.currentTimeMillis() >= minSnapshotTime)
            {
                dccInfo.captureDiffAndSave();
                // Removing only after saving lets the next start on this stack begin a fresh
                // window.
                _thread.remove(parentStack);
            }
        }
    }

    private static class DbmsCounterCaptureInfo
    {
        ProfilerFrame _frame;
        long _startTime;
        private final int _thresholdMs;
        private final boolean _diffDbmsCounters;
        DBMSCounters _initialCounters;


        public DbmsCounterCaptureInfo(ProfilerFrame frame, DBMSCounters initialCounters, long startTime, int thresholdMs, boolean diffDbmsCounters)
        {
            _frame = frame;
            _initialCounters = initialCounters;
            _startTime = startTime;
            _thresholdMs = thresholdMs;
            _diffDbmsCounters = diffDbmsCounters;
        }

        public long getStartTime()
        {
            return _startTime;
        }

        public int getThresholdMs()
        {
            return _thresholdMs;
        }

        public boolean isDiffDbmsCounters()
        {
            return _diffDbmsCounters;
        }


        public static DBMSCounters captureCounters()
        {
            return DatabaseDependencies.getDatabase().getDBCatalogSupport().getDBMSCounters(true);
        }

        public void captureDiffAndSave()
        {
            long endTime = System.currentTimeMillis();
            byte[] zipBytes = getInstrumentationPages(_startTime, _initialCounters, endTime);
            // When no pages come back, nothing is saved and the frame is left unchanged.
            if (zipBytes != null)
            {
                Blob instrumentationBlob = new Blob(zipBytes);
                Bundle bundle = new EntityBundleImpl();
                DbmsReport report = new DbmsReport(bundle);
                report.setCaptureDate(DateUtil.currentDate());
                report.setZippedReport(instrumentationBlob);
                // The file name built below uses the report's capture date and ID, which are read
                // after this commit.
                bundle.commit();

                String reportShortNames = "";
                if (_frame.hasProperty("_DbmsCounters"))
                {
                    // Names accumulate as a comma-separated list: an existing "report-a-1.zip"
                    // becomes "report-a-1.zip,report-b-2.zip".
                    reportShortNames = _frame.getPropertyValue("_DbmsCounters") + ",";
                }
                reportShortNames = reportShortNames + DatabaseDbmsReportZipProvider.constructZipFileNameFromReport(report);
                // A closed frame still gets its report saved, but the report's name is not
                // recorded on it.
                if (!_frame.isClosed()) {
                    _frame.setPropertyValue("_DbmsCounters", reportShortNames);
                }
            }
        }


        private byte[] getInstrumentationPages(long startTime, DBMSCounters initialCounters, long endTime)
        {
            // The window runs from the start time to the end time, both converted to Date, and the
            // initial counters are passed along as captured, possibly null.
            return DatabaseDependencies.getDatabase().getDBCatalogSupport().getInstrumentationPagesCore(new Date(startTime), new Date(endTime), initialCounters);
        }

    }
}
