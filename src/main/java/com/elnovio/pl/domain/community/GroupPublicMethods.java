package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.Activity;
import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.api.assignment.Assignee;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.util.List;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface GroupPublicMethods extends Assignee
{
  /**
   * @return array of all open activities associated with this assignable
   * @gw.relationship(+)
   */
  public Activity[] getOpenActivities();

  int getOpenActivityCount();
  
  /**
   * Both supervisor checks take a user Key, not a User entity.
   */
  public boolean isSupervisor( Key supervisorId );


  public boolean isSupervisorInChain( Key supervisorId );

  /**
   * containsUser takes the User entity, while isMember takes the user's Key.
   */
  public boolean containsUser( User user );

  public boolean isMember( Key userId );

  /**
   * Returns a boolean outcome of the removal rather than throwing.
   */
  public boolean removeUser( User user );

  /**
   * @gw.relationship(-), the menu action related to this contains -> +
   */
  public GroupUser[] getUsersNoSystemUsers();

  public GroupUser getGroupUser( User user );

  /**
   * @gw.relationship(-)
   */
  public GroupUser[] getMembers();

  /**
   * @gw.relationship(+)
   */
  public Group[] getChildGroups();

  /**
   * Returns the key only; getRootGroup below returns the group itself.
   */
  public Key getRootGroupId();

  /**
   * @gw.relationship(-), the menu action related to this contains -> +
   */
  public GroupUser[] getMembersNoSystemUsers();
 
  /**
   * Retrieves all members (except system users) of the specified group, sorted by name, including any
   * recursive child group's members.
   * 
   * @gw.relationship(-), the menu action related to this contains -> +
   */
  public GroupUser[] getMembersNoSystemUsersSortedByName();
  
  /**
   * Raw List form of the members without system users; the element type is not declared.
   */
  public List getMembersNoSystemUsersAsList();
  
  public boolean isAncestor( Group group );
    
  /**
   * Gets the queue with the given name (not including the name of the parent group.)
   *
   * @param queueName the name of the queue.
   * @return the queue, or null if it wasn't found.
   */
  public AssignableQueue getQueue( String queueName );

    public boolean isSafeToDelete();

    public Group getRootGroup();

    /**
     * Marked OverridesAccessor, so this replaces the entity's own load factor setter and accepts a
     * null Integer.
     */
    @OverridesAccessor
  public void setLoadFactor( Integer factor );
}
