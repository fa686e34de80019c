/*
 * A single shared instance gives rules their control and lookup actions. Each exit method throws
 * AbortExecutionException carrying an ExitCode, so the rule engine can tell how far to unwind. The
 * getters read the running rule set and rule from the current ExecutionSession. The deprecated log
 * methods forward to the session's contextual logger, which picks a category for each rule set.
 */
package gw.rules;

import gw.lang.PublishInGosu;

@PublishInGosu
public class Action {
  private static Action _INSTANCE = new Action();

  public static Action getInstance() {
    return _INSTANCE;
  }

  private Action() {

  }

  @Deprecated
  public void logInfo(String message) {
    ExecutionSession.getContextualLogger().info(message);
  }

  @Deprecated
  public void logTrace(String message) {
    ExecutionSession.getContextualLogger().trace(message);
  }

  @Deprecated
  public void logDebug(String message) {
    ExecutionSession.getContextualLogger().debug(message);
  }

  @Deprecated
  public void logError(String message) {
    ExecutionSession.getContextualLogger().error(message);
  }

  /**
   * Never returns normally; control passes to whatever catches AbortExecutionException.
   */
  public void exit() throws gw.rules.AbortExecutionException {
    throw new AbortExecutionException( ExitCode.EXIT );
  }

  public void exitAfter() throws gw.rules.AbortExecutionException {
    throw new AbortExecutionException( ExitCode.EXIT_AFTER );
  }

  public void exitToNext() throws gw.rules.AbortExecutionException {
    throw new AbortExecutionException( ExitCode.EXIT_TO_NEXT );
  }

  public void exitToNextParent() throws gw.rules.AbortExecutionException {
    throw new AbortExecutionException( ExitCode.EXIT_TO_NEXT_PARENT );
  }

  public void exitToNextRoot() throws gw.rules.AbortExecutionException {
    throw new AbortExecutionException( ExitCode.EXIT_TO_NEXT_ROOT );
  }

  public IRunningRuleSetInfo getRuleSet() {
    // Returns null when no session is current instead of failing.
    return ExecutionSession.getCurrent() == null ? null : ExecutionSession.getCurrent().getRunningRuleSet();
  }
  public IRunningRuleInfo getRule() {
    return ExecutionSession.getCurrent() == null ? null : ExecutionSession.getCurrent().getRunningRule();
  }
}
