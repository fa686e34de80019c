package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Group;
import entity.User;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import typekey.UserRole;

/**
 * The ID and bean accessors below come in pairs for both the group and the user. The ID form works
 * with the key alone, without needing the bean.
 */
@EntityInterface(InterfaceVisibility.DOMAIN) @PublishInGosu
public interface UserRoleAssignmentDelegatePublicMethods {
  /**
   * Key of the group for this user role assignment.
   */
  Key getGroupID();

  /**
  * Sets the group id for this user role assignment 
  */
  public void setGroupID(Key value);

  /**
  * The group for this user role assignment 
  */
  public Group getGroup();

  /**
  * Sets the group for this user role assignment
  */
  public void setGroup(Group group);

  /**
  * The user
  */
  public Key getUserID();

  /**
  * Set the user
  */
  public void setUserID(Key value);

  /**
  * The user
  */
  public User getUser();

  /**
  * Set the user
  */
  public void setUser(User user);

  /**
  * The assignment role
  */
  public UserRole getAssignmentRole();

  /**
  * Set the assignment role
  */
  public void setAssignmentRole(UserRole value);

}
