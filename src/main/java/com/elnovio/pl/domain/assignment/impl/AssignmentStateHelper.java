/*
 * Declares undoing an assignment and returning the entity that was assigned.
 */
package com.elnovio.pl.domain.assignment.impl;

public interface AssignmentStateHelper
{  
  public boolean rollbackAssignment();
  
  public Object getAssignedEntity();

}
