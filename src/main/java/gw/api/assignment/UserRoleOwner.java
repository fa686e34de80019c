/*
 * Declares the operations an owner of user-role assignments exposes: assigning a user in a group
 * to a role, unassigning a user from a role, and looking up assignments by role or by user and
 * role. Each assignment is returned as a UserRoleAssignmentDelegate.
 */
package gw.api.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Group;
import entity.User;
import entity.UserRoleAssignmentDelegate;

import gw.lang.PublishInGosu;

import typekey.UserRole;

@PublishInGosu
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface UserRoleOwner {

  public UserRoleAssignmentDelegate getCurrentRoleAssignment();

  public UserRoleAssignmentDelegate assignUserRole(User user, Group group, UserRole role);

  public void unassignUserRole(User user, UserRole role);

  /**
   * Returns an array, so a single role may have several active assignments.
   */
  public UserRoleAssignmentDelegate[] getActiveUserRoleAssignments(UserRole role);

  public UserRoleAssignmentDelegate getUserRoleAssignment(User user, UserRole role);

  public boolean isExclusive(UserRole role);

  public boolean autoAssignRole(UserRole role);

  public UserRoleAssignmentDelegate getUserRoleAssignmentByRole(UserRole role);

  public UserRoleAssignmentDelegate[] getUserRoleAssignmentsByRole(UserRole role);

  public UserRoleAssignmentDelegate getOrCreateUserRoleAssignmentByRole(UserRole role);
}
