package gw.api.assignment;

import entity.Assignable;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.User;

import java.util.Set;

/**
 * This is an API for defining a dynamic user assignment.
 */
public interface DynamicUserAssignmentStrategy extends DynamicAssignmentStrategy {
  /**
   * Returns the users this Assignable can be assigned to.
   *
   * @param assignable Logical object to assign
   * @param owningGroup Owning group
   * @param includeRootGroup Whether or not to include the root group
   * @return the set of eligible users that can own this Assignable
   */
  Set<User> getCandidateUsers(Assignable assignable, Group owningGroup, boolean includeRootGroup);

  /**
   * Returns the entities to lock while this strategy assigns the Assignable.
   *
   * @param assignable                 Logical object to assign
   * @param candidateUsers a list of candidate users already chosen ahead of time
   * @return the set of entities that needs to be locked
   */
  Set<KeyableBean> getLocksForAssignable(Assignable assignable, Set<User> candidateUsers);

  /**
   * Chooses the user to assign from the candidate users.
   *
   * @param assignable                 Logical object to assign
   * @param candidateUsers a list of candidate users already chosen ahead of time
   * @param locksHeld entities that are currently locked
   * @return user owner to be assigned
   */
  GroupUser findUserToAssign(Assignable assignable, Set<User> candidateUsers, Set<? extends KeyableBean> locksHeld);
}
