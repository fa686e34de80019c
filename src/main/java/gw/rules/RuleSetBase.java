/*
 * Runs a tree of rule classes against one root object. _invoke pushes an ExecutionSession onto a
 * per-thread stack, opens a profiler frame and sets the thread-local bundle provider, then
 * executeRules walks the tree depth-first through a RuleIterator. For each rule, the static
 * doCondition method is found by reflection and called; when it returns true, doAction runs and
 * then the rule's children. Actions steer the walk by throwing AbortExecutionException with an
 * ExitCode, and StopExecutionException ends the whole run. The finally block in _invoke undoes the
 * setup, and debug log lines record entry, each rule and exit.
 */
package gw.rules;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ProfilerConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.upgrade.Coercions;
import gw.internal.gosu.ir.transform.statement.SwitchStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import manifold.internal.runtime.Bootstrap;

public class RuleSetBase implements IGosuClassObject {
  /**
   * A stack per thread lets a rule set invoked while another runs on the same thread put its own
   * session on top; the outer session is current again once the inner run pops.
   */
  static ThreadLocal<Stack<ExecutionSession>> _currentSession = new ThreadLocal<Stack<ExecutionSession>>();
  /**
   * When false, _invoke returns null without touching the session, profiler or bundle.
   */
  static boolean _shouldRunRules = true;

  protected RuleSetBase() {
  }

  /**
   * executeCondition and executeAction dereference this result without a null check, so they may
   * only run while _invoke has a session pushed.
   */
  public static ExecutionSession getCurrentSession() {
    return _currentSession.get() == null || _currentSession.get().isEmpty() ? null : _currentSession.get().peek();
  }

  /**
   * Uses the shared RuleSetCache as the expander that supplies each node's child rules.
   */
  protected static ExecutionSession _invoke(ExecutionSession session, Object root, String ruleSetName, IType ruleTreeRoot) {
    return _invoke(session, root, ruleSetName, ruleTreeRoot, RuleSetCache.getInstance());
  }

  /**
   * Returns the same session it was given, or null when rules are switched off; any exception
   * other than StopExecutionException propagates after the finally block has restored the thread
   * state.
   */
  protected static ExecutionSession _invoke(ExecutionSession session, Object root, String ruleSetName, IType ruleTreeRoot, IRuleTreeExpander ruleTreeExpander) {
    if (!_shouldRunRules) {
      return null;
    }
    if (_currentSession.get() == null) {
      _currentSession.set(new Stack<ExecutionSession>());
    }

    session.setRuleSetName(ruleSetName);
    boolean stopped = false;
    _currentSession.get().push(session);
    ProfilerFrame setframe = Profiler.push(ProfilerTag.EXECUTE_RULES_TAG);
    setframe.setPropertyValue(ProfilerConstants.RULE_NAME, ruleSetName);
    setThreadLocalBundle(root);
    try {
      RuleIterator iterator = new RuleIterator(ruleTreeRoot, ruleTreeExpander);
      // A one-element array acts as a mutable flag shared by every recursion level:
      // EXIT_TO_NEXT_ROOT sets it below the root, and the root level clears it.
      boolean[] leavingRootLevelGroup = {false};
      executeRules(root, iterator, leavingRootLevelGroup);
    } catch (StopExecutionException e) {
      PLLoggerCategory.RULE_ENGINE.debug(e.toString());
      stopped = true;
    } finally {
      clearThreadLocalBundle();
      Profiler.pop(setframe);
      _currentSession.get().pop();
      // Dropping the ThreadLocal after the outermost run leaves no empty stack attached to the
      // thread.
      if (_currentSession.get() != null && _currentSession.get().isEmpty()) {
        _currentSession.set(null);
      }
      logRulesetExit(ruleTreeRoot, root, stopped);
    }
    return session;
  }

  /**
   * The rule class must declare a static doCondition taking the root, since it is invoked with a
   * null receiver; its result is coerced to a primitive boolean, and the running rule is reset
   * even when the call fails.
   */
  static boolean executeCondition(Object root, IGosuClass curRule) {
    try {
      getCurrentSession().setRunningRuleType(curRule);
      Method ruleInvokeMethod = findMethod(curRule == null ? null : curRule.getBackingClass(), "doCondition");
      if (ruleInvokeMethod == null) {
        throw new EvaluationException("Could not find doCondition on type " + curRule);
      }
      boolean satisfied = false;
      try {
        satisfied = Coercions.makePBooleanFrom(ruleInvokeMethod.invoke(null, new Object[]{root}));
      } catch (InvocationTargetException e) {
        // Unwrap nested reflection wrappers to surface the rule's own exception
        Throwable cause = e;
        // Peels InvocationTargetException layers; for example, a wrapper around a wrapper around
        // IllegalArgumentException yields the IllegalArgumentException itself.
        while (cause != null && GosuRuntimeMethods.typeof(cause).equals(TypeSystem.get(InvocationTargetException.class))) {
          cause = cause.getCause();
        }
        // rethrow$ throws the cause unchanged, checked or not, so callers see exactly what the
        // rule threw.
        throw rethrow$(cause);
      }
      return satisfied;
    } catch (IllegalAccessException e) {
      throw rethrow$(e);
    } finally {
      getCurrentSession().setRunningRuleType(null);
    }
  }

  /**
   * Same pattern as executeCondition, but calls the static doAction with the root and the Action
   * instance; an AbortExecutionException thrown by the action reaches executeRules through the
   * unwrapping below.
   */
  static void executeAction(Object root, Action action, IGosuClass curRule) {
    try {
      getCurrentSession().setRunningRuleType(curRule);
      Method ruleInvokeMethod = findMethod(curRule == null ? null : curRule.getBackingClass(), "doAction");
      if (ruleInvokeMethod == null) {
        throw new EvaluationException("Could not find doAction on type " + curRule);
      }
      try {
        ruleInvokeMethod.invoke(null, new Object[]{root, action});
      } catch (InvocationTargetException e) {
        // Unwrap nested reflection wrappers to surface the rule's own exception
        Throwable cause = e;
        while (cause != null && GosuRuntimeMethods.typeof(cause).equals(TypeSystem.get(InvocationTargetException.class))) {
          cause = cause.getCause();
        }
        throw rethrow$(cause);
      }
    } catch (IllegalAccessException e) {
      throw rethrow$(e);
    } finally {
      getCurrentSession().setRunningRuleType(null);
    }
  }

  /**
   * Matches by name only, among methods declared on the class itself and not inherited; the first
   * match is made accessible and returned, and null comes back for a null class or no match.
   */
  static Method findMethod(Class<Object> aClass, String methodName) {
    if (aClass != null) {
      for (Method method : aClass.getDeclaredMethods()) {
        if (method.getName().equals(methodName)) {
          method.setAccessible(true);
          return method;
        }
      }
    }
    return null;
  }

  /**
   * Visits one sibling level; for every rule whose condition holds, it runs the action, then
   * recurses into that rule's children before moving on.
   */
  static void executeRules(Object root, RuleIterator iterator, boolean[] leavingRootLevelGroup) {
    logRuleGroupExecution(iterator == null ? null : iterator.getRuleTree(), root);

    while (iterator.hasNextSibling()) {
      IGosuClass curRule = iterator.nextSibling();

      ProfilerFrame setframe = Profiler.push(ProfilerTag.EXECUTE_RULE_TAG);
      try {
        setframe.setPropertyValue(ProfilerConstants.RULE_NAME, curRule == null ? null : curRule.getName());
        boolean satisfied = executeCondition(root, curRule);
        setframe.setPropertyValue(ProfilerConstants.RULE_SATISFIED, satisfied ? "true" : "false");

        logRuleExecution(curRule, root, satisfied);

        if (satisfied) {
          boolean stopExecution = false;
          Action action = Action.getInstance();
          AbortExecutionException abort = null;
          try {
            executeAction(root, action, curRule);
          } catch (AbortExecutionException e) {
            abort = e;
          }
          // Exit codes: EXIT stops at once; EXIT_AFTER still runs the children, then stops;
          // EXIT_TO_NEXT skips the children and moves to the next sibling; EXIT_TO_NEXT_PARENT
          // returns to the caller's level; EXIT_TO_NEXT_ROOT acts like EXIT_TO_NEXT at root level,
          // otherwise it flags and returns.
          ExitCode exitCode = abort == null ? null : abort.getExitCode();
          if (exitCode != null) {
            if (SwitchStatementTransformer.areEqual(exitCode, ExitCode.EXIT)) {
              throw new StopExecutionException();
            } else if (SwitchStatementTransformer.areEqual(exitCode, ExitCode.EXIT_AFTER)) {
              stopExecution = true;
            } else if (SwitchStatementTransformer.areEqual(exitCode, ExitCode.EXIT_TO_NEXT)) {
              continue;
            } else if (SwitchStatementTransformer.areEqual(exitCode, ExitCode.EXIT_TO_NEXT_PARENT)) {
              return;
            } else if (SwitchStatementTransformer.areEqual(exitCode, ExitCode.EXIT_TO_NEXT_ROOT)) {
              if (iterator.isRoot()) {
                continue;
              } else {
                leavingRootLevelGroup[0] = true;
                return;
              }
            } else {
              throw new IllegalStateException("Enum constant unhandled, recompile with new version of enum class");
            }
          }

          if (iterator.hasChildren()) {
            executeRules(root, iterator.children(), leavingRootLevelGroup);
            // Example: a depth-two rule exits to next root, so its level sets the flag and
            // returns; depth one sees the flag and returns; the root level clears it and continues
            // with the next root rule.
            if (leavingRootLevelGroup != null && leavingRootLevelGroup[0]) {
              if (iterator.isRoot()) {
                leavingRootLevelGroup[0] = false;
                continue;
              } else {
                return;
              }
            }
          }

          // EXIT_AFTER stops only here, after the children have run.
          if (stopExecution) {
            throw new StopExecutionException();
          }
        }
      } finally {
        // Pops on every exit from the iteration, including continue, return and thrown exceptions.
        Profiler.pop(setframe);
      }
    }
  }

  static void logRuleGroupExecution(IType ruleNameBase, Object root) {
    if (PLLoggerCategory.RULE_ENGINE != null && PLLoggerCategory.RULE_ENGINE.isDebugEnabled()) {
      final String objectNameForLog = getObjectNameForLog(root);
      PLLoggerCategory.RULE_ENGINE.debug(objectNameForLog + " Executing rules in " + ruleNameBase);
    }
  }

  /**
   * Any failure while building the line is swallowed, so logging never changes the rule outcome; a
   * satisfied rule logs the marked line and then the bare prefix again.
   */
  static void logRuleExecution(IType curRule, Object root, boolean satisfied) {
    if (PLLoggerCategory.RULE_ENGINE != null && PLLoggerCategory.RULE_ENGINE.isDebugEnabled()) {
      try {
        StringBuffer logLine = new StringBuffer();
        logLine.append(getObjectNameForLog(root));
        logLine.append(" Rule [").append(curRule == null ? null : curRule.getName()).append("]");

        if (satisfied) {
          String repeatForRetry = logLine.toString();
          logLine.append(" satisfied");
          PLLoggerCategory.RULE_ENGINE.debug(logLine.toString());
          logLine.setLength(0);
          logLine.append(repeatForRetry);
          PLLoggerCategory.RULE_ENGINE.debug(logLine.toString());
        } else {
          logLine.append(" not satisfied");
          PLLoggerCategory.RULE_ENGINE.debug(logLine.toString());
        }
      } catch (Throwable t) {
        PLLoggerCategory.RULE_ENGINE.debug("Error logging debug info. This will not effect rule execution.", t);
      }
    }
  }

  static void logRulesetExit(IType ruleTreeRoot, Object root, boolean stopped) {
    if (PLLoggerCategory.RULE_ENGINE != null && PLLoggerCategory.RULE_ENGINE.isDebugEnabled()) {
      String objectNameForLog = getObjectNameForLog(root);
      if (stopped) {
        PLLoggerCategory.RULE_ENGINE.debug(objectNameForLog + " Stop " + (ruleTreeRoot == null ? null : ruleTreeRoot.getName()));
      } else {
        PLLoggerCategory.RULE_ENGINE.debug(objectNameForLog + " Rule execution finished " + (ruleTreeRoot == null ? null : ruleTreeRoot.getName()));
      }
    }
  }

  /**
   * Gives "[TypeName(ID)]" for keyable beans and "[TypeName]" otherwise; a null root is named
   * after the void type.
   */
  static String getObjectNameForLog(Object root) {
    if (root instanceof KeyableBean) {
      KeyableBean keyable = (KeyableBean) root;
      IType type = GosuRuntimeMethods.typeof(keyable);
      return "[" + (type == null ? null : type.getRelativeName()) + "(" + keyable.getID() + ")]";
    } else {
      IType type = root == null ? TypeSystem.get(void.class) : GosuRuntimeMethods.typeof(root);
      return "[" + (type == null ? null : type.getRelativeName()) + "]";
    }
  }

  /**
   * An unchecked exception without a message; it only signals the end of the whole run to _invoke.
   */
  public static class StopExecutionException extends RuntimeException implements IGosuClassObject {
    static {
      Bootstrap.init();
    }

    public StopExecutionException() {
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  /**
   * A Bean root whose bundle is null or writable becomes the thread's bundle provider, so such a
   * root must also be a BundleProvider; every other root clears the provider to null.
   */
  static void setThreadLocalBundle(Object root) {
    if (root instanceof Bean) {
      Bundle bundle = ((Bean) root).getBundle();
      if (bundle == null || !bundle.isReadOnly()) {
        ThreadLocalBundleProvider.set((BundleProvider) root);
        return;
      }
    }
    ThreadLocalBundleProvider.set((BundleProvider) null);
  }

  static {
    Bootstrap.init();
  }

  static void clearThreadLocalBundle() {
    ThreadLocalBundleProvider.clear();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  /**
   * Because T is erased, the cast is unchecked, so checked throwables escape undeclared; the
   * RuntimeException return type lets callers write "throw rethrow$(e)", although the method never
   * returns.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
