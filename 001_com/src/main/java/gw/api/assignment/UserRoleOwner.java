package gw.api.assignment;

import com.elnovio.pl.domain.assignment.UserRoleAssignmentBase;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.locale.UserMessage;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A bean that can have user-role assignments associated to it. Includes methods for querying and
 * controlling user-role assignments for the bean.
 */
@PublishInGosu
public interface UserRoleOwner
    extends EditableBean
{
  /**
   * @return the role-assignments for this bean
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public UserRoleAssignmentBase[] getRoleAssignments();

  /**
   * Add a role assignment to this bean.
   * 
   * @param roleAssignment the assignment to add
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addToRoleAssignments( UserRoleAssignmentBase roleAssignment );

  /**
   * Returns current user role assignment for this bean
   * @return current user-role assignment
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public UserRoleAssignmentBase getCurrentRoleAssignment();

  /**
   * Assigns permission to a group or user using the specified user-role.
   * 
   * @param assignee the assignee "sandwich"
   * @param locRoot the group of the assignment
   * @param role the user-role to assign
   * @return the user-role assignment corresponding to the permission granted to the assignee
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase assignUserRole( UserBase assignee, GroupBase locRoot,
    UserRole role );

  /**
   * Unassigns a role from a sandwich
   * @param assignee the assignee "sandwich"
   * @param role the user-role to unassign
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void unassignUserRole( UserBase assignee, UserRole role );

  /**
   * Validates any new role assignments on this bean.
   * 
   * @return the validation messages
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public UserMessage[] validateAssignments();

  /**
   * Return the active User Role Assignments for a given role, if any (or an empty array)
   * 
   * @param role the user-role to search for
   * @return the set of active role-assignments
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase[] getActiveUserRoleAssignments( UserRole role );

  /**
   * Find the <b>active</b> User Role Assignment for who the role is assigned to.
   * <p/>
   * This may return <code>null</code> if there is no selected user
   * 
   * @param user - The user.
   * @param role - The user role.
   * @return The <b>active</b> User Role Assignment, if there is one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase getUserRoleAssignment( UserBase user, UserRole role );

  /**
   * Checks if the role is exclusive or not
   * 
   * @param role the user role
   * @return true if there cannot be more than 1 assignment for this role in the given assignable
   *         object, false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isExclusive( UserRole role );

  /**
   * Returns true if we should automatically assign the given Role to the PrimaryAssignee when we
   * are validating and correcting a user's roles, otherwise false.
   * 
   * @param role the user role
   * @return true if we should automatically assign the Role, false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean autoAssignRole( UserRole role );

  /**
   * Retrieves the <code>UserRoleAssignment</code> corresponding to an exclusive role, if it exists.
   * Throws <code>IllegalStateException</code> if the given role is not exclusive.
   * 
   * @param role the exclusive user role
   * @return The <code>UserRoleAssignment</code>, or null if there isn't one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase getUserRoleAssignmentByRole( UserRole role );

  /**
   * Retrieve existing role assignments by role
   * 
   * @param role the role value to match
   * @return the matched role assignments
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase[] getUserRoleAssignmentsByRole( UserRole role );

  /**
   * Retrieves an already existing <code>UserRoleAssignment</code> for the given exclusive role, if
   * it exists, or creates a new one (associating it with this bean) if one does not yet exist.
   * Throws <code>IllegalStateException</code> if the given role is not exclusive.
   * 
   * @param role - The exclusive role for which to get the <code>UserRoleAssignment</code>.
   * @return An existing or new <code>UserRoleAssignment</code>.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRoleAssignmentBase getOrCreateUserRoleAssignmentByRole( UserRole role );
}
