package gw.api.assignment;

import entity.Assignable;

/**
 * Base interface for dynamic assignment strategies, shared by the user and
 * group variants.
 */
public interface DynamicAssignmentStrategy {
  /**
   * Creates a token that is later handed back to the strategy, for example
   * through rollbackAssignment.
   *
   * @param assignable Logical object to assign
   * @return token to pass back to the strategy
   */
  Object getAssignmentToken(Assignable assignable);

  /**
   * Rolls back an assignment of the given Assignable.
   *
   * @param assignable                 Assignable whose assignment is rolled back
   * @param assignmentToken            token previously created by the strategy
   * @return whether the rollback changed anything
   */
  boolean rollbackAssignment(Assignable assignable, Object assignmentToken);
}
