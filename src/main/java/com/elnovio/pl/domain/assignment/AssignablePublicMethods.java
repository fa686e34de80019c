package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import entity.Address;
import entity.Assignable;
import entity.AssignableQueue;
import entity.AttributeBasedAssignmentCriteria;
import entity.Editable;
import entity.Group;
import entity.User;

import gw.api.assignment.DynamicGroupAssignmentStrategy;
import gw.api.assignment.DynamicUserAssignmentStrategy;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import typekey.GroupType;

/**
 * Assignment operations on Assignable entities. Most assign methods report failure by returning
 * false instead of throwing. Only assign(Key, Key) declares checked exceptions, for a missing or
 * an illegal assignment. Overloads that take a rootGroup limit the search to that group.
 */
@PublishInGosu
@EntityInterface(value = InterfaceVisibility.DOMAIN)
public interface AssignablePublicMethods {

  /**
   * These event names are plain strings. Any code that matches on them depends on the exact text,
   * so renaming a value renames the event.
   */
  String ASSIGNMENTADDED_EVENT = "AssignmentAdded";
  String ASSIGNMENTCHANGED_EVENT = "AssignmentChanged";
  String ASSIGNMENTREMOVED_EVENT = "AssignmentRemoved";

  /**
   * The setters for the assigned user, queue and group carry the OverridesAccessor annotation.
   * None of them takes an assignment status.
   */
  @OverridesAccessor
  void setAssignedUser( User value );

  @OverridesAccessor
  void setAssignedQueue( AssignableQueue value );

  @OverridesAccessor
  void setAssignedGroup( Group value );

  /**
   * Assigns this item to the given group and user.
   *
   * @param newOwner The group to assign to.
   * @param assignType The user to assign to.
   * @return true if the assignment was successful, false if assignment failed.
   **/
  boolean assign( Group newOwner, User assignType );

  /**
   *
   * Generic assign method
   **/
  void assign( Key assignedGroupID, Key assignedUserID )
    throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Assigns this item to the given queue.
   *
   * @param queue The queue to assign to.
   * @param owner The group to use for the assignment.
   * @return true if the assignment was successful, false if assignment failed.
   **/
  boolean assignActivityToQueue( AssignableQueue queue, Group owner );

  /**
   * Assigns this item to the given queue.
   *
   * @return true if the assignment was successful, false if assignment failed.
   **/
  public boolean assignActivityToQueue( AssignableQueue queue );

  /**
   * Assigns ownership based on user attributes.
   *
   * @param attributes The criteria used to find matching users.
   */
  public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria attributes );

  /**
   * Assigns ownership based on user attributes.
   *
   * @param attributes The criteria used to find matching users.
   */
  public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria attributes, boolean active );

  /**
   * Assigns ownership based on user attributes, searching within the given root group.
   *
   * @param attributes The criteria used to find matching users.
   * @param rootGroup The group to search within.
   */
  public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria attributes, boolean active, Group rootGroup );

  /**
   * Assigns this item to the specified user.
   *
   * @param user The user to assign to.
   */
  public boolean assignUser( User user );

  /**
   * Assigns this item to the specified group.
   *
   * @return true if the assignment was successful, false if assignment failed.
   */
  public boolean assignGroup( Group group );

  /**
   * Assigns using a round-robin distribution between groups of the given type.
   *
   * @param branch The group type to match.
   * @return true if the assignment was successful, false if assignment failed.
   */
  public boolean assignGroupByRoundRobin( GroupType branch );

  /**
   * Assigns using a round-robin distribution between groups of the given type.
   *
   * @param branch The group type to match.
   * @return true if the assignment was successful, false if assignment failed.
   */
  public boolean assignGroupByRoundRobin( GroupType branch, boolean activateAndReview );

  /**
   * Assigns using a round-robin distribution between groups of the given type within the given root group.
   *
   * @param branch The group type to match.
   * @param rootGroup The group to search within.
   * @return true if the assignment was successful, false if assignment failed.
   */
  public boolean assignGroupByRoundRobin( GroupType branch, boolean activateAndReview, Group rootGroup );

  /**
   * Assigns to a user based on the given location.
   */
  public boolean assignUserByLocation( Address location );

  /**
   * Assigns to a user based on the given location.
   * @param location The location you want to find an assignee for.
   * @param regionBased whether to look for a user by zone instead of by the exact location.
   */
  public boolean assignUserByLocation( Address location, boolean regionBased );

  /**
   * Assigns to a user based on the given location, within the given root group.
   *
   * @param location the location that you're checking against.
   * @param assignZone true if you want to assign by zone, false if you want to assign by local.
   * @param rootGroup The group to search within.
   * @return true if the assignment suceeded, false if it failed.
   **/
  public boolean assignUserByLocation( Address location, boolean assignZone, Group rootGroup );

  /**
   * Assigns this item to the user who created the given bean.
   **/
  public boolean assignToCreator( Editable newOwner );

  /**
   * Assigns this item to the user who created the given bean, within the given group.
   **/
  public boolean assignToCreator( Editable newOwner, Group group );

  /**
   * Assigns this item to the given user and that user's default group.
   *
   * @return true if the assignment was successful, false if assignment failed.
   **/
  boolean assignUserAndDefaultGroup( User forUser );

  /**
   * Assigns this item to the FNOL queue.
   *
   * @return Returns true if an assignment was successful, or false if the assignment failed.
   **/
  public boolean assignToFNOLQueue();

  /**
   * Assigns to a user based on the given location and user attributes.
   *
   * @param location   the location that you're checking against.
   * @param attributes The type of attribute you're checking against.
   * @param assignZone true if you want to assign by zone, false if you want to assign by local.
   * @return true if the assignment suceeded, false if it failed.
   **/
  public boolean assignUserByLocationAndAttributes( Address location, AttributeBasedAssignmentCriteria attributes, boolean assignZone );

  /**
   * Assigns to a user based on the given location and user attributes, within the given root group.
   *
   * @param location   the location that you're checking against.
   * @param attributes The type of attribute you're checking against.
   * @param assignZone true if you want to assign by zone, false if you want to assign by local.
   * @param rootGroup The group to search within.
   * @return true if the assignment suceeded, false if it failed.
   **/
  public boolean assignUserByLocationAndAttributes( Address location, AttributeBasedAssignmentCriteria attributes, boolean assignZone, Group rootGroup );

  /**
   * Assigns using the auto-assignment method.
   *
   * @return true if the assignment was successful, false if assignment failed.
   **/
  boolean autoAssign();

  /**
   * Attempts to auto-assign the assignable to the desired group and user.
   *
   * @param activateGroup The group that you want to assign to.
   * @param activateUser The user that you want to assign to.
   * @return true if the function was successful, false if assignment failed.
   **/
  public boolean autoAssign( Group activateGroup, User activateUser );

  /**
   * Assigns this item to a group of the given type.
   *
   * @param serviceGroupType The group type to match.
   * @return Returns true if assignment was successful, false otherwise.
   **/
  public boolean assignGroupByGroupType( GroupType serviceGroupType );

  /**
   * Assigns this item to a group of the given type based on the given location.
   *
   * @param assignZone true to find the group by zone, false to find it by the exact location.
   **/
  public boolean assignGroupByLocation( GroupType serviceGroupType, Address someAddress, boolean assignZone );

  /**
   * Assigns this item to a group of the given type based on the given location, within the given root group.
   *
   * @param assignZone true to find the group by zone, false to find it by the exact location.
   * @param rootGroup The group to search within.
   **/
  public boolean assignGroupByLocation( GroupType serviceGroupType, Address someAddress, boolean assignZone, Group rootGroup );

  /**
   * Assigns dynamically to a group using the given strategy.
   *
   * @param assignmentStrategy The assignment strategy to use to actually perform the assignment.
   * @param rootGroup The group within which the assignment takes place.
   * @return true if an assignment was carried out successfully.
   */
  public boolean assignGroupDynamically( DynamicGroupAssignmentStrategy assignmentStrategy, Group rootGroup, boolean serializable );

  /**
   * Assigns using a round-robin distribution between users.
   *
   * @see AssignablePublicMethods#assignUserByRoundRobin(boolean)
   **/
  public boolean assignUserByRoundRobin();

  /**
   * Assigns using a round-robin distribution between users.
   *
   * @return true if the assignment was successful, false if assignment failed.
   **/
  public boolean assignUserByRoundRobin( boolean activateAndReview );

  /**
   * Assigns using a round-robin distribution between users of the given root group.
   *
   * @param rootGroup The group to search within.
   * @return true if the assignment was successful, false if assignment failed.
   **/
  public boolean assignUserByRoundRobin( boolean activateAndReview, Group rootGroup );

  /**
   * Assigns dynamically to a user using the given strategy.
   *
   * @param assignmentStrategy The assignment strategy to use to actually perform the assignment.
   * @param rootGroup The group within which the assignment takes place.
   * @return true if an assignment was carried out successfully.
   */
  public boolean assignUserDynamically( DynamicUserAssignmentStrategy assignmentStrategy, Group rootGroup, boolean serializable );

  /**
   * Assigns this item to a queue.
   **/
  public boolean assignToQueue();

  /**
   * Assigns this item to the owner of its issue.
   **/
  public boolean assignToIssueOwner();

  /**
   * Get the current assignment of the entity.
   *
   * @return the Assignable holding the current assignment.
   **/
  public Assignable getCurrentAssignment();

  /**
   * Creates criteria for attribute based user assignment.
   **/
  public AttributeBasedAssignmentCriteria createUserAttributes();

}
