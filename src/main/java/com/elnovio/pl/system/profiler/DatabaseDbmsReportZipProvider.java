/*
 * Serves a stored DbmsReport's zipped bytes, size and file name to the profiler, with the report
 * chosen by an ID taken from a short name. The ID is parsed once in the constructor; the report
 * itself is queried lazily on the first call to getZipFileContents, getSize or getName and cached
 * in _report. When no report has that ID, the three methods return an empty stream, a size of 0
 * and a name built from the ID alone. The static helpers build and parse the same "report-<short
 * name>.zip" names used elsewhere.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.DbmsReport;
import entity.KeyableBean;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.util.StringUtil;
import gw.pl.persistence.core.Key;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Zip File based DbmsReport Provider
 */
public class DatabaseDbmsReportZipProvider
        implements DbmsReportZipProvider
{
    public static final String REPORT_PREFIX = "report-";
    public static final String REPORT_SUFFIX = ".zip";

    // Empty zip contents, used for reports that could not be found
    private static final ByteArrayInputStream EMPTY_BYTE_ARRAY_INPUT_STREAM = new ByteArrayInputStream(new byte[0]);

    private final long _reportId;
    private DbmsReport _report;

    public DatabaseDbmsReportZipProvider(String reportShortName)
    {
        int lastIndexOfDash = reportShortName.lastIndexOf('-');
        int lastIndexOfDot = reportShortName.lastIndexOf('.');
        // The ID sits between the last dash and the last dot: "report-20x-42.zip" yields "42". A
        // name without a dot makes substring throw, and a non-numeric part makes parseLong throw
        // NumberFormatException.
        _reportId = Long.parseLong(reportShortName.substring(lastIndexOfDash + 1, lastIndexOfDot));
        _report = null;
    }

    private void retrieveDbmsCounterReport()
    {
        // When no row matches, _report stays null, so the query runs again on every later call.
        if (_report == null)
        {
            Query<DbmsReport> q = new QueryImpl<DbmsReport>(DbmsReport.TYPE.get());
            q.getPrimaryTableObject().getRestriction()
                    .compareEquals(KeyableBean.ID_DYNPROP.get(DbmsReport.TYPE.get()), new Key(DbmsReport.TYPE.get(), _reportId), true);
            _report = q
                    .getProcessor()
                    .getAtMostOneRow();
        }
    }

    /**
     * Implements method expected by the interface
     */
    @Override
    public InputStream getZipFileContents() throws IOException
    {
        retrieveDbmsCounterReport();

        if (_report == null)
        {
            // A missing report reads as zero bytes, matching the 0 that getSize returns.
            return EMPTY_BYTE_ARRAY_INPUT_STREAM;
        }
        return _report.getZippedReport().toInputStream();
    }

    /**
     * Implements method expected by the interface
     */
    @Override
    public long getSize()
    {
        retrieveDbmsCounterReport();

        if (_report == null)
        {
            return 0;
        }
        return _report.getZippedReport().length();
    }

    public long getReportId()
    {
        return _reportId;
    }

    /**
     * Implements method expected by the interface
     */
    @Override
    public String getName()
    {
        retrieveDbmsCounterReport();

        if (_report == null)
        {
            // Without a report there is no capture date; the name still carries the ID.
            return constructZipFileNameFromReportShortName(String.valueOf(_reportId));
        }
        return constructZipFileNameFromReport(_report);
    }

    public static String constructZipFileNameFromReport(DbmsReport report)
    {
        // The date pattern uses dashes and colons but no dot, so the dash before the ID is always
        // the last one and getReportIdFromReportShortName recovers the ID.
        return constructZipFileNameFromReportShortName(StringUtil.formatDate(report.getCaptureDate(), "yyyyMMdd-HH:mm:ss") + "-" + report.getID().getValue());
    }

    public static long getReportIdFromReportShortName(String shortName)
    {
        int lastIndexOfDash = shortName.lastIndexOf('-');
        int lastIndexOfDot = shortName.lastIndexOf('.');
        // Same parsing as the constructor, with the same exceptions on malformed names.
        return Long.parseLong(shortName.substring(lastIndexOfDash + 1, lastIndexOfDot));
    }

    public static String constructZipFileNameFromReportShortName(String shortName)
    {
        return REPORT_PREFIX + shortName + REPORT_SUFFIX;
    }
}
