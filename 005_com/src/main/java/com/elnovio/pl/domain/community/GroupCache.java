package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

import entity.Group;

import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * Cached objects rely on being able to refer by ID.
 */
public interface GroupCache extends Startable
{
  public Group getRootGroup();
  
  public Group getGroup(Key key);
  
  /**
   * Lookups take a Key because cached groups are referred to by ID.
   */
  public List<Group> getSubGroupsSortedByName(Key key);

  public List<Group> getRecursiveSubGroups(Key key);

}
