/*
 * Exposes a group-user assignment state's group through accessors typed as
 * GroupAssignmentStateBase, reading and writing the stub's group property.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase;
import com.elnovio.pl.domain.assignment.gen.GroupUserAssignmentStateBaseStub;

/**
 * For group-based assignment.
 */
public abstract class GroupUserAssignmentStateBaseImpl extends GroupUserAssignmentStateBaseStub
    implements GroupUserAssignmentStateBase {
  @Override
  public void setGroupAssignmentState(GroupAssignmentStateBase value) {
    // This writes the same property as setGroup, so each setter overwrites the other's value.
    setGroup(value);
  }

  @Override
  public GroupAssignmentStateBase getGroupAssignmentState() {
    return getGroup();
  }
}
