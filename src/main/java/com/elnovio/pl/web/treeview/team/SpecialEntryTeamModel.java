/*
 * Leaf entry tied to a group, which may be null, used for the fixed entries listed after a group's
 * children. Asking it for child groups or users throws.
 */
package com.elnovio.pl.web.treeview.team;

import entity.Group;
import entity.GroupUser;

import java.util.Collections;

public abstract class SpecialEntryTeamModel extends TeamModelImpl {

  private Group _group;

  public SpecialEntryTeamModel(Group group, String label) {
    // The map's value is a fresh Object, so no two special entries have equal IDs, even for the
    // same group.
    super(Collections.singletonMap(group != null ? group.getID() : null, new Object()), label);
    _group = group;
  }

  public boolean isFolder() {
    return false;
  }

  public Group[] getChildGroupsSortedByName() {
    throw new UnsupportedOperationException();
  }

  public GroupUser[] getChildUsersSortedByName() {
    throw new UnsupportedOperationException();
  }

  public Group getGroup() {
    return _group;
  }

}
