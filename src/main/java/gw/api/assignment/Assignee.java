package gw.api.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import entity.Assignable;

import gw.lang.PublishInGosu;

/**
 * Something an assignable can be assigned to. AssigneePicker passes UserAssignee wrappers, Group
 * and AssignableQueue objects to setSelection as Assignees.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface Assignee {

  /**
   * Assigns the supplied assignableBean parameter to this Assignee.  This is the method to call if you want
   * to set the assignment to a particular User or Group.
   *
   * @param assignableBean the Assignable bean to assign
   */
  void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException;
}
