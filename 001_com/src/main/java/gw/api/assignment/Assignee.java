/*
 * Declares what anything that can receive an Assignable must do; assignToThis performs the
 * assignment and can fail with a no-assignment-found or illegal-assignment exception.
 */
package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface Assignee {

  @Scriptable(ScriptabilityModifier.UI)
  void assignToThis(Assignable assignable) throws NoAssignmentFoundException, IllegalAssignmentException;

}
