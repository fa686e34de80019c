package gw.api.util;

import org.apache.commons.io.output.DeferredFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An output stream that keeps its contents in memory up to a threshold, then moves them to a
 * temporary file with the given suffix.
 */
public class TempDeferredOutputStream extends DeferredFileOutputStream {

  public TempDeferredOutputStream(int threshold, String suffix) {
    super(threshold, "tmpdoc", suffix, null);
  }

  /**
   * Closes this stream and returns what was written to it. A temporary file, if one was made, is
   * deleted when the returned stream is closed.
   */
  public InputStream consumeContents() throws IOException {
    close();
    if (isInMemory()) {
      return new ByteArrayInputStream(getData());
    }
    final File file = getFile();
    return new FileInputStream(file) {
      @Override
      public void close() throws IOException {
        try {
          super.close();
        } finally {
          file.delete();
        }
      }
    };
  }
}
