/*
 * Singleton facade published to Gosu. Rule code uses it to log through ExecutionSession's
 * contextual logger, to stop execution by throwing AbortExecutionException with a chosen ExitCode,
 * and to read the running rule set and rule of the current session.
 */
package gw.rules;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class Action {

  /**
   * Created eagerly, and the private constructor blocks other instances, so getInstance always
   * returns this object.
   */
  private static Action _INSTANCE = new Action();

  private Action() {
  }

  @Scriptable
  public static Action getInstance() {
    return _INSTANCE;
  }

  @Scriptable
  public void logInfo(String message) {
    // The logger is looked up on every call, so a message goes to a category named after the
    // current rule set, or to the general UI category when there is no session.
    ExecutionSession.getContextualLogger().info(message);
  }

  @Scriptable
  public void logTrace(String message) {
    ExecutionSession.getContextualLogger().trace(message);
  }

  @Scriptable
  public void logDebug(String message) {
    ExecutionSession.getContextualLogger().debug(message);
  }

  @Scriptable
  public void logError(String message) {
    ExecutionSession.getContextualLogger().error(message);
  }

  /**
   * Each exit method always throws and never returns normally; they differ only in the ExitCode
   * carried by the exception.
   */
  @Scriptable
  public void exit() throws AbortExecutionException {
    throw new AbortExecutionException(ExitCode.EXIT);
  }

  @Scriptable
  public void exitAfter() throws AbortExecutionException {
    throw new AbortExecutionException(ExitCode.EXIT_AFTER);
  }

  @Scriptable
  public void exitToNext() throws AbortExecutionException {
    throw new AbortExecutionException(ExitCode.EXIT_TO_NEXT);
  }

  @Scriptable
  public void exitToNextParent() throws AbortExecutionException {
    throw new AbortExecutionException(ExitCode.EXIT_TO_NEXT_PARENT);
  }

  @Scriptable
  public void exitToNextRoot() throws AbortExecutionException {
    throw new AbortExecutionException(ExitCode.EXIT_TO_NEXT_ROOT);
  }

  @Scriptable
  public IRunningRuleSetInfo getRuleSet() {
    // getCurrent is called twice, and a null session yields null here instead of an exception.
    return ExecutionSession.getCurrent() == null ? null : ExecutionSession.getCurrent().getRunningRuleSet();
  }

  @Scriptable
  public IRunningRuleInfo getRule() {
    return ExecutionSession.getCurrent() == null ? null : ExecutionSession.getCurrent().getRunningRule();
  }

}
