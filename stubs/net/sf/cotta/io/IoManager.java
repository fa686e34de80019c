// Stand-in for the open-source file library Cotta's net.sf.cotta.io.IoManager (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens streams on one file and remembers them, so that {@link #close()} closes
 * every one, newest first.
 */
public class IoManager implements Closeable {

  private final StreamSource _source;
  private final List<Closeable> _opened = new ArrayList<Closeable>();

  public IoManager(StreamSource source) {
    _source = source;
  }

  <T extends Closeable> T register(T closeable) {
    _opened.add(closeable);
    return closeable;
  }

  public InputStream inputStream() throws IOException {
    return register(_source.inputStream());
  }

  public OutputStream outputStream(OutputMode mode) throws IOException {
    return register(_source.outputStream(mode));
  }

  /** Closes every stream opened here, newest first; the first failure is thrown at the end. */
  public void close() throws IOException {
    IOException failure = null;
    for (int i = _opened.size() - 1; i >= 0; i--) {
      try {
        _opened.get(i).close();
      } catch (IOException e) {
        if (failure == null) {
          failure = e;
        }
      }
    }
    _opened.clear();
    if (failure != null) {
      throw failure;
    }
  }
}
