// Stand-in for the scripting-language runtime's gw.logging.LogAppender (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

/**
 * Receives the events logged to the loggers it is added to.
 */
public interface LogAppender {

  void append(LogRecord record);
}
