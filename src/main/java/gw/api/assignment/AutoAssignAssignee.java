/*
 * Assignee that has the assignable pick its own owner by calling autoAssign on it. A single shared
 * instance exists, and the constructor is private.
 */
package gw.api.assignment;

import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Assignable;

import gw.lang.PublishInGosu;

@PublishInGosu 
public class AutoAssignAssignee implements Assignee {
  public static final AutoAssignAssignee INSTANCE = new AutoAssignAssignee();

  private AutoAssignAssignee(){}

  @Override
  public void assignToThis(Assignable assignableBean) {
    // A false result from autoAssign becomes a NoAssignmentFoundException, which AssignmentPopup
    // records as a failed assignable.
    if (!assignableBean.autoAssign()) {
      throw new NoAssignmentFoundException(assignableBean, new DisplayKey("Java.Assign.UnableToFindAssignment"));
    }
  }

  @Override
  public String toString() {
    return gw.api.locale.DisplayKey.get("Java.Assign.AssignByRules");
  }
}
