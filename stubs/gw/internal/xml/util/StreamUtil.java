// Stand-in for the scripting-language runtime's gw.internal.xml.util.StreamUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers; readers and writers are UTF-8.
 */
public class StreamUtil {

  private StreamUtil() {
  }

  public static Reader getInputStreamReader(InputStream in) {
    return new InputStreamReader(in, StandardCharsets.UTF_8);
  }

  public static Writer getOutputStreamWriter(OutputStream out) {
    return new OutputStreamWriter(out, StandardCharsets.UTF_8);
  }

  /** Reads the reader to its end. */
  public static String getContent(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    return sb.toString();
  }

  /** Copies the stream to its end; neither stream is closed. */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
  }
}
