/*
 * Serves a stored database performance report, found by public ID, as a zip stream read directly
 * from its stored download.
 */
package com.elnovio.pl.system.database.report;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.DBPerfReport;

import java.util.zip.ZipInputStream;

final class PerfReportZippedReportViewHandler extends ZippedReportWithIDViewHandlerBase
{
  public static final String PERF_REPORT_NAME = "PerfReport";

  public String getName()
  {
    return PERF_REPORT_NAME;
  }

  @Override
  protected ZipInputStream getZip( final String uniqueID )
  {
    final DBPerfReport dbPerfReport = (DBPerfReport) PLDependencies.getCoreFinder().baseFindByPublicId(DBPerfReport.TYPE.get(), uniqueID );
    // Returns null when no report has that public ID.
    if ( dbPerfReport == null ) {
      return null;
    }

    return new ZipInputStream( dbPerfReport.getPerfDownload().toInputStream() );
  }

}
