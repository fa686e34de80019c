/*
 * Holds the state of one rule-set run: a map of named attributes, the display name of the running
 * rule set, and the type of the rule now running. The current session is read through the type
 * system from the CurrentSession property of the RuleSetBase type. A shared static logger picks
 * its target again on every call: it uses the current session's rule set name to find a logger in
 * a bounded cache. If there is no session or no name, it falls back to the UI context category.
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

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PublishInGosu
public class ExecutionSession {
  private HashMap <String, Object> _session;
  private IRunningRuleSetInfo _runningRuleSet;
  private IType _runningRuleType;

  /**
   * Invokes the property accessor with a null instance and casts the result. The result can be
   * null when no session is active, and the contextual logger checks for that.
   */
  public static ExecutionSession getCurrent(){
    return ((ExecutionSession)
        TypeSystem.getByFullName("gw.rules.RuleSetBase").
        getTypeInfo().
        getProperty("CurrentSession").
        getAccessor().
        getValue(null));
  }

  /**
   * The map is created only on the first write, so reads and removals before any write return null
   * without allocating. Returns the value previously stored under the key, or null.
   */
  public Object setAttribute(String attribute, Object value) {
    if (_session == null) {
      _session = new HashMap <String, Object>();
    }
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

  /**
   * Replaces any running rule set info with an anonymous one that only reports the given name. A
   * null name makes getRuleSetName return null, and the logger then falls back.
   */
  public void setRuleSetName(final String ruleSetName) {
    _runningRuleSet = new IRunningRuleSetInfo() {
      public String getDisplayName() {
        return ruleSetName;
      }
    };
  }

  /**
   * Builds a new info object on each call. The running rule type is expected to carry a RuleName
   * annotation, and the first one found supplies the display name.
   */
  public IRunningRuleInfo getRunningRule() {
    if (_runningRuleType == null) {
      return null;
    }
    IType ruleNameType = TypeSystem.get(RuleName.class);

    final List<IAnnotationInfo> ruleNameAnnotation = _runningRuleType.getTypeInfo().getAnnotationsOfType(ruleNameType);
    final RuleName value = (RuleName) ruleNameAnnotation.get(0).getInstance();
    final String name = value.Name();

    return new IRunningRuleInfo() {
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

  public void setRunningRuleType(IType runningRule) {
    _runningRuleType = runningRule;
  }

  /**
   * Because delegate is resolved per call, this single static logger writes under whichever rule
   * set is current at the moment of logging.
   */
  final static private Logger _contextualLogger=new ForwardingLogger(){
    final private LoadingCache <String, Logger> _cache= CacheBuilder.newBuilder().maximumSize(100L).build(new CacheLoader<String, Logger>() {
      @Override
      public Logger load(String rulesetName) throws IllegalArgumentException {
        // Spaces become underscores, then non-word characters are removed. For example, "My
        // Rules-2" becomes "My_Rules2", giving a logger named after the root category plus
        // ".My_Rules2". The cache holds at most 100 names, and evicted ones are reloaded on their
        // next use.
        String simplifiedName=rulesetName.replaceAll(" ","_").replaceAll("\\W","");
        return LoggerFactory.getLogger(PLLoggerCategory.RULE_HIERARCHY_ROOT.getName()+"."+simplifiedName);
      }
    });

    @Override
    protected Logger delegate(){
      ExecutionSession session=getCurrent();
      if(session!=null && session.getRuleSetName()!=null){
        String ruleName=session.getRuleSetName();
        return _cache.getUnchecked(ruleName);
      }else{
        // Outside a rule session, or before a rule set name is set, output goes to the UI context logger.
        return PLLoggerCategory.RULE_HIERARCHY_UI_CONTEXT;
      }
    }
};
  public static Logger getContextualLogger(){
    return _contextualLogger;
  }
}
