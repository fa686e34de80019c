/*
 * Reads the group for the current rule execution from the "currentGroupID" attribute of the
 * current ExecutionSession, returning either the key or the loaded Group. Every method returns
 * null when no session is active or the attribute is unset.
 */
package gw.api.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.rules.ExecutionSession;

@PublishInGosu
public class AssignmentEngineUtil {
  public static Group getDefaultGroupFromExecutionSession() {
    Key id = getDefaultGroupIDFromExecutionSession();
    // The entity source is asked to load the bean only when a key was found.
    return id != null
      ? (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id)
      : null;
  }

  public static Key getDefaultGroupIDFromExecutionSession() {
    ExecutionSession session = ExecutionSession.getCurrent();
    return session != null
      ? (Key) session.getAttribute("currentGroupID")
      : null;
  }

  public static Group getCurrentGroupFromES() {
    return getDefaultGroupFromExecutionSession();
  }

  public static Key getCurrentGroupIDFromES() {
    ExecutionSession session = ExecutionSession.getCurrent();
    return session != null
      ? (Key) session.getAttribute("currentGroupID")
      : null;
  }
}
