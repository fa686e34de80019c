/*
 * Declares a startable cache of groups that returns the root group, one group by key, sub-groups
 * sorted by name, and recursive sub-groups.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.dependency.Startable;

import java.util.List;

public interface GroupCache
    extends Startable
{
  public GroupBase getRootGroup();

  public GroupBase getGroup(Key groupIdKey);

  public List<GroupBase> getSubGroupsSortedByName(Key groupIdKey);

  public List<GroupBase> getRecursiveSubGroups(Key groupIdKey);
}
