package com.elnovio.pl.system.database.report;

import com.elnovio.pl.perfdownload.platform.analyzer.reportview.ReportViewHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.reportview.ZippedReportView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Serves one zipped report per unique ID, under the sub path "<uniqueID>/<path in the zip>". Each
 * report's zip is built on its first request and kept until clear().
 */
abstract class ZippedReportWithIDViewHandlerBase implements ReportViewHandler
{
  private final Map<String, ZippedReportView> _viewsByID = new ConcurrentHashMap<>();

  /**
   * @return the zip of the report with the given unique ID
   */
  protected abstract ZipInputStream getZip(String uniqueID);

  public void clear()
  {
    _viewsByID.clear();
  }

  public void handleRequest(String subPath, HttpServletResponse response) throws IOException
  {
    int slash = subPath.indexOf('/');
    String uniqueID = slash == -1 ? subPath : subPath.substring(0, slash);
    String pathInZip = slash == -1 ? "" : subPath.substring(slash + 1);
    ZippedReportView view = _viewsByID.get(uniqueID);
    if (view == null) {
      view = new ZippedReportView(getZip(uniqueID));
      _viewsByID.put(uniqueID, view);
    }
    view.handleRequest(pathInZip, response);
  }

  /**
   * Reads the zip file into memory, so the file may go away once this returns.
   */
  protected ZipInputStream convertToInMemoryInputStream(File zip)
  {
    try {
      return new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip.toPath())));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
