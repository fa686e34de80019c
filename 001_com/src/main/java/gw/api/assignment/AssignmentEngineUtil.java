/*
 * Reads the group key stored under the currentGroupID attribute of the current rules execution
 * session, and can also load that group. Each getter returns null when no session is active or the
 * attribute is unset, and the ES-named methods give the same results as the longer-named ones.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.rules.ExecutionSession;

@PublishInGosu
public class AssignmentEngineUtil {

  public static final String DEFAULT_GROUPID = "currentGroupID";

  @Scriptable(ScriptabilityModifier.RULES)
  public static GroupBase getDefaultGroupFromExecutionSession() {
    Key id = getDefaultGroupIDFromExecutionSession();
    // A null key returns null without touching the entity source; otherwise the key is loaded
    // through the common entity source and cast to GroupBase.
    return (id != null) ? (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id) : null;
  }

  @Scriptable(ScriptabilityModifier.RULES)
  public static Key getDefaultGroupIDFromExecutionSession() {
    ExecutionSession session = ExecutionSession.getCurrent();
    if (session != null) {
      return (Key) session.getAttribute(DEFAULT_GROUPID);
    }
    return null;
  }

  @Scriptable(ScriptabilityModifier.RULES)
  public static GroupBase getCurrentGroupFromES() {
    return getDefaultGroupFromExecutionSession();
  }  
  
  @Scriptable(ScriptabilityModifier.RULES)  
  public static Key getCurrentGroupIDFromES() {
    ExecutionSession session = ExecutionSession.getCurrent();
    if (session != null) {
      return (Key) session.getAttribute(DEFAULT_GROUPID);
    }
    return null;
  }
}
