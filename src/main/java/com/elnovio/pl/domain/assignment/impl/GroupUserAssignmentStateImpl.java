package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.GroupAssignmentState;
import entity.GroupUserAssignmentState;

/**
 * Bean proxy for entity.GroupUserAssignmentState.
 */
public class GroupUserAssignmentStateImpl
  extends AbstractVersionableBeanProxy
  implements GroupUserAssignmentStateInternalMethods
{
  //
  // Bean proxies create their owner in a type-specific manner so that they have the owner in a pre-cast value.
  //
  public GroupUserAssignmentStateImpl( final GroupUserAssignmentState owner ) {
    super( owner );
  }


  @Override
  protected GroupUserAssignmentState getOwner() {
    // This cast holds because the constructor only accepts a GroupUserAssignmentState owner.
    return (GroupUserAssignmentState) super.getOwner();
  }

  /**
   * The public GroupAssignmentState property is stored in the owner's Group field; keep this
   * setter and the getter below on the same field.
   */
  @Override
  public void setGroupAssignmentState( final GroupAssignmentState value ) {
    getOwner().setGroup( value );
  }

  @Override
  public GroupAssignmentState getGroupAssignmentState() {
    return getOwner().getGroup();
  }

}
