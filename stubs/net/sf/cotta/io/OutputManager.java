// Stand-in for the open-source file library Cotta's net.sf.cotta.io.OutputManager (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Opens the output of one file in a fixed mode (text as UTF-8); {@link #close()} closes all it
 * opened.
 */
public class OutputManager implements Closeable {

  private final IoManager _io;
  private final OutputMode _mode;

  public OutputManager(StreamSource source, OutputMode mode) {
    _io = new IoManager(source);
    _mode = mode;
  }

  public OutputStream outputStream() throws IOException {
    return _io.outputStream(_mode);
  }

  public Writer writer() throws IOException {
    return _io.register(new OutputStreamWriter(outputStream(), StandardCharsets.UTF_8));
  }

  public void close() throws IOException {
    _io.close();
  }
}
