/*
 * Gives Gosu scripts a set of fixed logger categories, ad-hoc categories by name, and level
 * methods that write to whichever logger the current rule ExecutionSession supplies. Every log and
 * level-check call looks up that contextual logger afresh, so output follows the active session
 * rather than a logger fixed when the class loads.
 */
package gw.api.util;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.rules.ExecutionSession;
import gw.util.ILogger;

@PublishInGosu
public class Logger {
  /**
   * These constants are the platform's shared category loggers, exposed so scripts can log to
   * those categories directly.
   */
  @Scriptable public static final ILogger ASSIGNMENT = PLLoggerCategory.ASSIGNMENT;
  @Scriptable public static final ILogger GEODATA = PLLoggerCategory.GEODATA;
  @Scriptable public static final ILogger DOCUMENT = PLLoggerCategory.DOCUMENT;
  @Scriptable public static final ILogger ARCHIVING = PLLoggerCategory.ARCHIVING;
  
  @Scriptable
  public static ILogger forCategory(String strCategory) {
    // Builds a new LoggerCategory on each call, so repeated calls with the same name give separate
    // objects.
    return new LoggerCategory(strCategory);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logInfo(String strMessage) {
    ExecutionSession.getContextualLogger().info(strMessage);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isInfoEnabled() {
    // Checking this first lets scripts skip building costly messages when info output is off.
    return ExecutionSession.getContextualLogger().isInfoEnabled();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logTrace(String strMessage) {
    ExecutionSession.getContextualLogger().trace(strMessage);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isTraceEnabled() {
    return ExecutionSession.getContextualLogger().isTraceEnabled();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logDebug(String strMessage) {
    ExecutionSession.getContextualLogger().debug(strMessage);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isDebugEnabled() {
    return ExecutionSession.getContextualLogger().isDebugEnabled();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logWarning(String strMessage) {
    ExecutionSession.getContextualLogger().warn(strMessage);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logError(String strMessage) {
    // Goes to the same contextual logger as the other methods, at error level.
    ExecutionSession.getContextualLogger().error(strMessage);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void logError(String strMessage, Throwable throwable) {
    ExecutionSession.getContextualLogger().error(strMessage, throwable);
  }

}
