/*
 * Declares a getter and setter for the GroupAssignmentState an entity refers to, published to Gosu
 * at domain visibility.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.GroupAssignmentState;

import gw.lang.PublishInGosu;

/**
 * The public domain methods of the GroupUserAssignmentState entity.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface GroupUserAssignmentStatePublicMethods
{
  public GroupAssignmentState getGroupAssignmentState();

  public void setGroupAssignmentState(GroupAssignmentState value);
}
