/*
 * A leaf entry tied to a group, used for the extra items that GroupTeamModel appends after a
 * group's regular children.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;

import java.util.Collections;

public abstract class SpecialEntryTeamModel extends TeamModelImpl {
  private GroupBase _group;

  public SpecialEntryTeamModel(GroupBase group, String label)
  {
    // The id maps the group id to a fresh Object; since map equality compares values, two entries
    // for the same group never have equal ids.
    super( Collections.singletonMap( group.getID(), new Object() ), label );
    _group = group;
  }

  public boolean isFolder()
  {
    return false;
  }

  /**
   * Leaf entries have no children; since isFolder is false, the base getSubModels also throws
   * before it reaches this.
   */
  public GroupBase[] getChildGroupsSortedByName()
  {
    throw new UnsupportedOperationException();
  }

  public GroupUser[] getChildUsersSortedByName()
  {
    throw new UnsupportedOperationException();
  }

  public GroupBase getGroup()
  {
    return _group;
  }
}
