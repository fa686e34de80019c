// Stand-in for the scripting-language runtime's gw.util.ILogger (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * A logger of one category.
 */
public interface ILogger {

  void debug(Object message);

  void debug(Object message, Throwable t);

  boolean isDebugEnabled();

  void trace(Object message);

  void trace(Object message, Throwable t);

  boolean isTraceEnabled();

  void info(Object message);

  void info(Object message, Throwable t);

  boolean isInfoEnabled();

  void warn(Object message);

  void warn(Object message, Throwable t);

  void error(Object message);

  void error(Object message, Throwable t);
}
