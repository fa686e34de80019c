package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.gen.GroupUserAssignmentStateBaseStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Assignment state of a user within a group.
 */
@PublishInGosu
public interface GroupUserAssignmentStateBase extends GroupUserAssignmentStateBaseStubI {
  /**
   * Set the group assignment state for this group user assignment state.
   *
   * @param groupAssignmentState the assignment state for the group that this state is for
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setGroupAssignmentState(GroupAssignmentStateBase groupAssignmentState);

  /**
   * Get the group assignment state used to assign to this user.
   *
   * @return the parent group assignment state
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GroupAssignmentStateBase getGroupAssignmentState();

  /**
   * @return the ID of the group assignment state
   */
  @Override
  public Key getGroupID();

  /**
   * @return the 'group' reference
   */
  @Override
  public GroupAssignmentStateBase getGroup();

}
