/*
 * Keeps DBMS report files from a zip in memory, keyed by entry name, and hands each one out as a
 * DbmsReportZipProvider. addReport must be called while the ZipInputStream is positioned on the
 * given entry.
 */
package gw.api.profiler;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DbmsReportBuffer {
  private final Map<String, byte[]> _buffer = new HashMap<String, byte[]>();

  public DbmsReportBuffer() {
  }

  /**
   * A later entry with a name already stored replaces the earlier bytes.
   */
  public void addReport(ZipEntry ze, ZipInputStream zis) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    StreamUtil.copy(zis, bos);
    _buffer.put(ze.getName(), bos.toByteArray());
  }

  public DbmsReportZipProvider getReportZipProvider(final String reportName) {
    final byte[] bytes = _buffer.get(reportName);

    if (bytes != null) {
      // Each call to getZipFileContents opens a fresh stream over the same array, so the report
      // can be read more than once; getSize is its byte count.
      return new DbmsReportZipProvider() {
        public InputStream getZipFileContents() throws IOException {
          return new ByteArrayInputStream(bytes);
        }

        public long getSize() {
          return bytes.length;
        }

        public String getName() {
          return reportName;
        }
      };
    } else {
      // A name that was never added yields null.
      return null;
    }
  }
}
