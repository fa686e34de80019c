package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.GroupBase;

import java.util.Set;

/**
 * The three methods are steps of one selection: getCandidateGroups gives the candidates,
 * getLocksForAssignable gives the locks for them, and findGroupToAssign receives both candidates
 * and locks.
 */
public interface DynamicGroupAssignmentStrategy extends DynamicAssignmentStrategy {
  /**
   * Find the set of groups that are candidates for assignment. May return an empty set.
   * @param assignable highest level parent of the object to be assigned
   * @param defaultGroup the initial group chosen for the assignment
   * @param usePatterns for the findCandidateGroups method
   * @return the set of groups to consider for assignment.
   */
  public Set getCandidateGroups(Assignable assignable, GroupBase defaultGroup, boolean usePatterns);

  /**
   * Get the locks to quiesce in order to make a selection. May throw an exception if the parent object has been de-assigned.
   * @param assignable highest level parent of the object to be assigned
   * @return the set of locks that need to be held to make an assignment
   */
  public Set getLocksForAssignable(Assignable assignable, Set candidates);

  /**
   * Find the group to be assigned. May return null in which case assignment should be nulled out for all concerned
   * @param assignable the Assignable to assign
   * @param locks the locks that have been held
   * @return the group to which to assign the entity
   */
  public GroupBase findGroupToAssign(Assignable assignable, Set candidates, Set locks);
}
