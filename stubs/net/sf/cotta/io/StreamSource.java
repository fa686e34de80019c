// Stand-in for the open-source file library Cotta's the stream source behind net.sf.cotta.io managers (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the streams of one file.
 */
public interface StreamSource {

  InputStream inputStream() throws IOException;

  OutputStream outputStream(OutputMode mode) throws IOException;
}
