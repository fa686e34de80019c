package gw.api.profiler;

import java.io.IOException;
import java.io.InputStream;

/**
 * A database performance report captured by the profiler, as a zip file.
 */
public interface DbmsReportZipProvider {

  InputStream getZipFileContents() throws IOException;

  /**
   * The size of the zip file in bytes.
   */
  long getSize();

  String getName();
}
