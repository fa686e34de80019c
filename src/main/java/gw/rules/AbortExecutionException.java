package gw.rules;

/**
 * Thrown by Action's exit methods to leave a rule's action; unchecked, so it passes through the
 * reflective rule call to RuleSetBase, which reads the exit code.
 */
public class AbortExecutionException extends RuntimeException {
  private final ExitCode _exitCode;

  public AbortExecutionException(ExitCode exitCode) {
    _exitCode = exitCode;
  }

  public ExitCode getExitCode() {
    return _exitCode;
  }
}
