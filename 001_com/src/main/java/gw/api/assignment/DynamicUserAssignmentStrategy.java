package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;

import java.util.Set;

/**
 * The three methods are steps of one selection: getCandidateUsers gives the candidates,
 * getLocksForAssignable gives the locks for them, and findUserToAssign receives both and returns a
 * group membership rather than a bare user.
 */
public interface DynamicUserAssignmentStrategy extends DynamicAssignmentStrategy {
  /**
   * Find the set of users that are candidates for assignment. May return an empty set.
   * @param assignable highest level parent of the object to be assigned
   * @param assignedGroup the initial group chosen for the assignment
   * @param usePatterns for the findCandidateGroups method
   * @return the set of users to consider for assignment.
   */
  public Set getCandidateUsers(Assignable assignable, GroupBase assignedGroup, boolean usePatterns);

  /**
   * Get the locks to quiesce in order to make a selection. May throw an exception if the parent object has been de-assigned.
   * @param assignable highest level parent of the object to be assigned
   * @return the set of locks that need to be held to make an assignment
   */
  public Set getLocksForAssignable(Assignable assignable, Set candidates);

  /**
   * Find the user to be assigned. May return null in which case assignment should be nulled out for all concerned
   * @param assignable the Assignable to assign
   * @param locks the locks that have been held
   * @return the user to whom to assign the entity
   */
  public GroupUser findUserToAssign(Assignable assignable, Set candidates, Set locks);
}
