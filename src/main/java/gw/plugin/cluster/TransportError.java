/*
 * Immutable record of one transport error, holding a time, a message and a throwable, each set at
 * construction and returned unchanged.
 */
package gw.plugin.cluster;

public class TransportError {

  private final long _time;
  private final String _message;
  private final Throwable _throwable;

  public TransportError(long time, String message, Throwable throwable) {
    _time = time;
    _message = message;
    _throwable = throwable;
  }

  public long getTime() {
    return _time;
  }

  public String getMessage() {
    return _message;
  }

  public Throwable getThrowable() {
    return _throwable;
  }

}
