/*
 * Holds the state of one rule execution: a lazily created attribute map, the running rule set's
 * display name and the type of the running rule. The current session is not stored in this class
 * but read reflectively from the CurrentSession property of the Gosu type gw.rules.RuleSetBase.
 * getContextualLogger uses that session to pick a logger category per rule set.
 */
package gw.rules;

import com.elnovio.logging.LoggerFactory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.ILogger;

import java.util.HashMap;
import java.util.List;

@PublishInGosu
public class ExecutionSession {

  /**
   * Stays null until the first setAttribute, so get and remove treat a null map as empty and
   * return null.
   */
  private HashMap<String, Object> _session;
  private IRunningRuleSetInfo _runningRuleSet;
  private IType _runningRuleType;
  private static final String LOGGER_HIERARCHY_ROOT_RULES = "RuleExecution";
  private static final String LOGGER_HIERARCHY_ROOT_OTHER = "GeneralExecution";
  private static final String UI_CONTEXT = "UI";

  @Scriptable
  public static ExecutionSession getCurrent() {
    IType type = TypeSystem.getByFullName("gw.rules.RuleSetBase");
    // Passing null as the receiver reads the property statically; a value that is not an
    // ExecutionSession makes the cast throw ClassCastException.
    return (ExecutionSession) type.getTypeInfo().getProperty("CurrentSession").getAccessor().getValue(null);
  }

  @Scriptable
  public ExecutionSession() {
  }

  @Scriptable
  public Object setAttribute(String attribute, Object value) {
    if(_session == null) {
      _session = new HashMap<>();
    }
    // Returns the value previously mapped to the attribute, or null if there was none; HashMap
    // accepts null keys and values.
    return _session.put(attribute, value);
  }

  @Scriptable
  public Object getAttribute(String attribute) {
    if(_session == null) {
      return null;
    }
    return _session.get(attribute);
  }

  @Scriptable
  public Object removeAttribute(String attribute) {
    if(_session == null) {
      return null;
    }
    return _session.remove(attribute);
  }

  @Scriptable
  public IRunningRuleSetInfo getRunningRuleSet() {
    return _runningRuleSet;
  }

  @Scriptable
  public String getRuleSetName() {
    return _runningRuleSet == null ? null : _runningRuleSet.getDisplayName();
  }

  @Scriptable
  public void setRuleSetName(final String ruleSetName) {
    // Only the name is kept, wrapped in a new anonymous IRunningRuleSetInfo; a null name still
    // yields a non-null info whose display name is null.
    _runningRuleSet = new IRunningRuleSetInfo() {
      @Scriptable
      public String getDisplayName() {
        return ruleSetName;
      }
    };
  }

  @Scriptable
  public IRunningRuleInfo getRunningRule() {
    if (_runningRuleType == null) {
      return null;
    }

    IType ruleNameType = TypeSystem.get(RuleName.class);
    List<IAnnotationInfo> ruleNameAnnotation = _runningRuleType.getTypeInfo().getAnnotation(ruleNameType);
    // Uses the first RuleName annotation on the rule type; if the list is empty, get(0) throws
    // IndexOutOfBoundsException, so a rule type set here must carry @RuleName.
    RuleName value = (RuleName) ruleNameAnnotation.get(0).getValue();

    final String name = value.getName();

    // Each call builds a new info object, and toString returns the name so it prints readably.
    return new IRunningRuleInfo() {
      @Scriptable
      public String getDisplayName() {
        return name;
      }

      public String toString() {
        return this.getDisplayName();
      }
    };
  }

  @Scriptable
  public IType getRunningRuleType() {
    return _runningRuleType;
  }
  @Scriptable
  public void setRunningRuleType(IType runningRule) {
    _runningRuleType = runningRule;
  }

  public static ILogger getContextualLogger() {
    ExecutionSession session = getCurrent();
    if (session != null) {
      String strContext = session.getRuleSetName();
      // Example: with rule set name Preupdate, messages go to the category
      // RuleExecution.Preupdate.
      return LoggerFactory.getInstance().getLogger(LOGGER_HIERARCHY_ROOT_RULES + "." + strContext);
    } else {
      // With no session, every message shares the single category GeneralExecution.UI.
      return LoggerFactory.getInstance().getLogger(LOGGER_HIERARCHY_ROOT_OTHER + "." + UI_CONTEXT);
    }
  }
}
