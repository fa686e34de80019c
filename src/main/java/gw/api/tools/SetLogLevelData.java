package gw.api.tools;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.elnovio.logging.LoggingSystemProvider;

import gw.api.system.PLLoggerCategory;
import gw.logging.LogLevel;
import gw.pl.logging.LoggerCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class for setting the log levels on the slf4j logger factory.
 */
public class SetLogLevelData {

  private static final String ROOT_NAME = "Root";

  private final Set<String> _loggerNames;
  private final boolean _emptyRootName;

  public SetLogLevelData() {
    Set<String> allNames = new HashSet<>();
    Iterables.addAll(allNames, LoggingSystemProvider.get().getAllLoggerNames());
    allNames.addAll(LoggerCategory.getCategorySet());
    // The root logger's empty name is listed as "Root". Because of the &&, "Root" is added only
    // after "" is found. The flag stays false if a real logger already has the name "Root", and
    // that logger then keeps its own identity.
    _emptyRootName = allNames.remove("") && allNames.add(ROOT_NAME);
    // A sorted, immutable copy, so getLoggerNames returns the names in order and callers cannot
    // change them.
    _loggerNames = ImmutableSortedSet.copyOf(allNames);
  }

  /**
   * @return the list of all the logger category names.
   */
  public Collection<String> getLoggerNames() {
    return _loggerNames;
  }

  /**
   * Retrieve the LogLevel set on the given logger
   * @param loggerName the logger name. Use ROOT_NAME for getting the Root logger.
   * @return The level set on the logger, or null if loggerName is null
   */
  public LogLevel getLoggerLevel(final String loggerName) {
    if (loggerName == null) {
      return null;
    }
    return LoggingSystemProvider.get().getLevel(getLogger(loggerName));
  }

  /**
   * Unlike getLoggerLevel, this passes a null name straight to getLogger.
   */
  public LogLevel getActualLoggerLevel(final String loggerName) {
    return LogLevel.getActualLevel(getLogger(loggerName));
  }

  /**
   * Set the level on the given logger.
   * @param loggerName the logger name. Use ROOT_NAME for setting the root logger.
   * @param newLevel the new logger level to set.
   */
  public void updateLoggerLevel(final String loggerName, final LogLevel newLevel) {
    final Logger logger = getLogger(loggerName);
    LoggingSystemProvider.get().setLevel(logger, newLevel);

    // Also logs the effective level, which may differ from the level requested.
    PLLoggerCategory.CONFIG.info("Logging level for '{}' has been set to {}, the actual level is {}.",
        logger.getName(),
        newLevel != null ? newLevel.getName() : "<null>",
        LogLevel.getActualLevel(logger));
  }

  private Logger getLogger(final String loggerName) {
    // Maps "Root" back to the empty root name only when that substitution was made at
    // construction.
    return LoggerFactory.getLogger((_emptyRootName && ROOT_NAME.equals(loggerName)) ? "" : loggerName);
  }
}
