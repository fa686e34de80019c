/*
 * Serves a database consistency-check run, found by public ID, as a zip stream.
 * ConsistencyChecksRunsPagePrinter prints the run into a directory, ZipFileDownloadAction packs
 * that directory into a zip file, and the base class's convertToInMemoryInputStream turns the file
 * into the returned stream.
 */
package com.elnovio.pl.system.database.report;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.DBConsistCheckRun;

import gw.api.tools.ConsistencyChecksRunsPagePrinter;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import net.sf.cotta.TDirectory;

public class ConsistencyCheckRunZippedReportViewHandler extends ZippedReportWithIDViewHandlerBase
{
  /**
   * Returned by getName as this handler's report name.
   */
  public static final String REPORT_NAME = "DBCCRun";

  public String getName()
  {
    return REPORT_NAME;
  }

  @Override
  protected ZipInputStream getZip(String uniqueID)
  {
    final DBConsistCheckRun dbConsistCheckRun = (DBConsistCheckRun) PLDependencies.getCoreFinder().baseFindByPublicId(DBConsistCheckRun.TYPE.get(), uniqueID);

    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("ConsistencyCheckRun");

    File zip = zipFileDownloadAction.getZipFile(new DirectoryPopulator()
    {
      public void populate( final TDirectory dir) throws IOException {
        // The printer takes an array, so the single run is wrapped in a one-element array and
        // printed into the directory that getZipFile supplies.
        new ConsistencyChecksRunsPagePrinter(new DBConsistCheckRun[]{dbConsistCheckRun}, dir).print(false);
      }
    });
    return convertToInMemoryInputStream(zip);
  }

}
