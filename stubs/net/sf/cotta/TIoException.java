// Stand-in for the open-source file library Cotta's net.sf.cotta.TIoException (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.io.IOException;

/**
 * An I/O failure on a path.
 */
public class TIoException extends IOException {

  private final TPath _path;

  public TIoException(TPath path, String message) {
    super(message + ": " + path);
    _path = path;
  }

  public TIoException(TPath path, String message, Throwable cause) {
    super(message + ": " + path, cause);
    _path = path;
  }

  public TPath getPath() {
    return _path;
  }
}
