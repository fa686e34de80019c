package com.elnovio.pl.system.profiler;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides the zipped contents of a DbmsReport stored in the database.
 */
public class DatabaseDbmsReportZipProvider implements DbmsReportZipProvider {

    /**
     * File names look like "report-<yyyyMMdd>-<HH:mm:ss>-<id>.zip". The date format contains a
     * dash and no dot, so the id is the text between the last '-' and the last '.'.
     */
    public static final String REPORT_PREFIX = "report-";
    public static final String REPORT_SUFFIX = ".zip";
    
    // this is an empty inputStream
    private static final ByteArrayInputStream EMPTY_BYTE_ARRAY_INPUT_STREAM = new ByteArrayInputStream(new byte[0]);

    private final int _reportId;
    /**
     * Loaded lazily on first use and kept after that; it stays null if no row has the id.
     */
    private DbmsReport _report;

    public DatabaseDbmsReportZipProvider(String reportShortName) {
        int lastIndexOfDash = reportShortName.lastIndexOf('-');
        int lastIndexOfDot = reportShortName.lastIndexOf('.');
        // For "report-<date>-<time>-42.zip" this yields 42. A name without a dash, without a dot
        // or with a non-numeric id throws here.
        _reportId = Integer.parseInt(reportShortName.substring(lastIndexOfDash + 1, lastIndexOfDot));
        _report = null;
    }

    /**
     * Helper function that tries to retrieve the DbmsCounterReport based on the file name
     * If a report with a id identified by the given short filename is not found,
     * then the report stays null.
     */
    private void retrieveDbmsCounterReport() {
        if( _report == null ) {
            Query q = new QueryImpl<DbmsReport>(DbmsReport.TYPE.get());
            // Matches on the entity key built from the parsed id.
            q.getPrimaryTableObject().getRestriction().compareEquals(Keyable.ID_DYNPROP.get(DbmsReport.TYPE.get()), new Key(DbmsReport.TYPE.get(), StaticInt.get(_reportId)), true);
            _report = (DbmsReport) q.getProcessor().getOnlyResult();
        }
    }

    public InputStream getZipFileContents() throws IOException {

        retrieveDbmsCounterReport();

        if( _report == null )
        {
            // A missing report reads as an empty stream rather than an error. The same stream
            // instance is returned for every missing report.
            return EMPTY_BYTE_ARRAY_INPUT_STREAM;
        }

        return _report.getZippedReport().toInputStream();
    }

    public long getSize() {
        retrieveDbmsCounterReport();
        if( _report == null )
        {
            // Reports 0 bytes for a missing report, consistent with the empty stream.
            return 0;
        }
        return _report.getZippedReport().length();
    }
    
    public int getReportId() {
        return _reportId;
    }

    public String getName() {
        retrieveDbmsCounterReport();
        if( _report == null )
        {
            // Without a report there is no capture date; the name still carries the id.
            return constructZipFileNameFromReportShortName(String.valueOf(_reportId));
        }
        return constructZipFileNameFromReport(_report);
    }
    
    public static String constructZipFileNameFromReport(DbmsReport report) {
         // The capture date is joined to the report id, giving the short name that
         // getReportIdFromReportShortName parses back.
         return constructZipFileNameFromReportShortName( StringUtil.formatDate(report.getCaptureDate(), "yyyyMMdd-HH:mm:ss") + "-" + report.getId().getValue());
    }
    
    public static int getReportIdFromReportShortName(String reportShortName) {
        int lastIndexOfDash = reportShortName.lastIndexOf('-');
        int lastIndexOfDot = reportShortName.lastIndexOf('.');
        return Integer.parseInt(reportShortName.substring(lastIndexOfDash + 1, lastIndexOfDot));
    }

    /**
     * 
     * @param reportShortName The short name of the report consisting of just $date-$id.
     * @return The full file name of the zip file including the 'report-' prefix and the '.zip' suffix.
     */
    public static String constructZipFileNameFromReportShortName(String reportShortName) {
      return REPORT_PREFIX + reportShortName + REPORT_SUFFIX;
    }
}
