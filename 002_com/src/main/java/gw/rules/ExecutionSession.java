/*
 * Holds per-execution state for a rule run: a lazily created attribute map, the running rule set's
 * display name and the running rule's type. It also exposes one shared logger that sends each
 * message to a category for the rule set that is running. The current session is read reflectively
 * from the static CurrentSession property of the RuleSetBase type. The contextual logger looks up
 * that session again on every call, so the same static logger object writes to different
 * categories depending on which rule set is active at that moment.
 */
package gw.rules;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.system.logging.ForwardingLogger;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerFactory;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;

@PublishInGosu
public class ExecutionSession {

  private HashMap<String, Object> _session;
  private IRunningRuleSetInfo _runningRuleSet;
  private IType _runningRuleType;
  /**
   * Its delegate is chosen anew for each logging call, and category loggers are cached by rule set
   * name, holding at most 100 of them.
   */
  private final static org.slf4j.Logger _contextualLogger = new ForwardingLogger() {
    private final LoadingCache<String, org.slf4j.Logger> _cache =
      CacheBuilder.newBuilder().maximumSize(100).build(new CacheLoader<String, org.slf4j.Logger>() {
        @Override
        public org.slf4j.Logger load(String rulesetName) throws IllegalArgumentException {
          // Spaces become underscores, then every remaining non-word character is dropped; for
          // example "Pre Update: Claim" becomes "Pre_Update:_Claim" and then "Pre_Update_Claim".
          String simplifiedName = rulesetName.replaceAll(" ", "_").replaceAll("\\W", "");
          return LoggerFactory.getLogger(PLLoggerCategory.RULE_HIERARCHY_ROOT, simplifiedName);
        }
      });

    @Override
    protected org.slf4j.Logger delegate() {
      ExecutionSession session = ExecutionSession.getCurrent();
      if (session != null && session.getRuleSetName() != null) {
        String ruleName = session.getRuleSetName();
        // getUnchecked wraps any loader exception in an unchecked one instead of declaring it.
        return _cache.getUnchecked(ruleName);
      } else {
        // With no current session or rule set name, messages go to the UI context category.
        return PLLoggerCategory.RULE_HIERARCHY_UI_CONTEXT;
      }
    }
  };

  public static ExecutionSession getCurrent() {
    // The property is static, so it is read with a null target; a null result means no session is
    // current, which callers such as the logger check for.
    IType type = TypeSystem.getByFullName("gw.rules.RuleSetBase");
    return (ExecutionSession) type.getTypeInfo().getProperty("CurrentSession").getAccessor().getValue(null);
  }

  public Object setAttribute(String attribute, Object value) {
    // The map is created on the first write only, so reads and removes on a fresh session return
    // null without allocating it.
    if (_session == null) {
      _session = new HashMap<String, Object>();
    }
    // Returns the value previously stored under the key, or null if there was none.
    return _session.put(attribute, value);
  }

  public Object getAttribute(String attribute) {
    if (_session == null) {
      return null;
    }
    return _session.get(attribute);
  }

  public Object removeAttribute(String attribute) {
    if (_session == null) {
      return null;
    }
    return _session.remove(attribute);
  }

  public IRunningRuleSetInfo getRunningRuleSet() {
    return _runningRuleSet;
  }

  public String getRuleSetName() {
    return _runningRuleSet == null ? null : _runningRuleSet.getDisplayName();
  }

  public void setRuleSetName(final String ruleSetName) {
    // Replaces any earlier running rule set info with a new wrapper around just the name; a null
    // name makes getRuleSetName return null, which sends log output to the UI context category.
    _runningRuleSet = new IRunningRuleSetInfo() {
      @Override
      public String getDisplayName() {
        return ruleSetName;
      }
    };
  }

  public IRunningRuleInfo getRunningRule() {
    if (_runningRuleType == null) {
      return null;
    }
    IType ruleNameType = TypeSystem.get(RuleName.class);
    // The rule type must carry a RuleName annotation; only the first one found is used.
    List<IAnnotationInfo> ruleNameAnnotation = _runningRuleType.getTypeInfo().getAnnotationsOfType(ruleNameType);
    RuleName value = (RuleName) ruleNameAnnotation.get(0).getInstance();
    final String name = value.getName();
    // A new info object is built on each call, holding the name read from the annotation.
    return new IRunningRuleInfo() {
      @Override
      public String getDisplayName() {
        return name;
      }

      @Override
      public String toString() {
        return getDisplayName();
      }
    };
  }

  public IType getRunningRuleType() {
    return _runningRuleType;
  }

  public void setRunningRuleType(final IType runningRule) {
    _runningRuleType = runningRule;
  }

  public static org.slf4j.Logger getContextualLogger() {
    return _contextualLogger;
  }
}
