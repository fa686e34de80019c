package gw.api.assignment;

import entity.Assignable;
import entity.Group;
import entity.KeyableBean;

import java.util.Set;

/**
 * This is an API for defining a dynamic group assignment.
 */
public interface DynamicGroupAssignmentStrategy extends DynamicAssignmentStrategy {

  /**
   * Returns the groups this Assignable can be assigned to.
   *
   * @param assignable Logical object to assign
   * @param owningGroup Owning group or null
   * @param includeRootGroups Whether or not to include the root groups
   * @return the set of eligible groups that can own this Assignable
   */
  Set<Group> getCandidateGroups(Assignable assignable, Group owningGroup, boolean includeRootGroups);

  /**
   * Returns the entities to lock while this strategy assigns the Assignable.
   *
   * @param assignable                 Logical object to assign
   * @param candidateGroups a list of candidate groups already chosen ahead of time
   * @return the set of entities that needs to be locked
   */
  Set<KeyableBean> getLocksForAssignable(Assignable assignable, Set<Group> candidateGroups);

  /**
   * Chooses the group to assign from the candidate groups.
   *
   * @param assignable                 Logical object to assign
   * @param candidateGroups a list of candidate groups already chosen ahead of time
   * @param locksHeld entities that are currently locked
   * @return group owner to be assigned
   */
  Group findGroupToAssign(Assignable assignable, Set<Group> candidateGroups, Set<? extends KeyableBean> locksHeld);
}
