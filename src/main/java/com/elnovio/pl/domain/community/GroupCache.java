package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

import entity.Group;

import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * A cache of all {@link Group} data.
 */
public interface GroupCache extends Startable {
  /**
   * Returns the virtual root group.
   *
   * This method must be called after the cache manager has been started up.
   */
  public Group getRootGroup();

  /**
   * Returns the group with the specified key. If the <code>key</code>
   * is not a valid Group ID then <code>null</code> is returned.
   *
   * This method must be called after the cache manager has been started up.
   *
   * @param id the key of the group to get
   */
  public Group getGroup(Key id);


  /**
   * Returns a list of sub groups from a given
   * <code>group</code> id ordered by the group name
   * one level down.
   *
   * This method must be called after the cache manager has been started up.
   *
   * @param groupId - Id of the group whose sub groups are required.
   *
   * @return The list of sub groups sorted by name one level down.
   */
  public List<Group> getSubGroupsSortedByName(Key groupId);

  /**
   * Returns a list of sub groups from a given
   * <code>group id</code> id recursing all the way through
   * the hierarchy tree.
   *
   * This method must be called after the cache manager has been started up.
   *
   * @param groupId - Id of the group whose sub groups are required.
   *
   * @return The list of sub groups sorted by name with indentation level
   * relative to ROOT group.
   */
  public List<Group> getRecursiveSubGroups(Key groupId);

  /**
   * Returns a list of descendant group keys for a given <code>group key</code>.
   * This includes the direct children of <code>groupKey</code> as well as indirect ones.
   *
   * @param groupKey The key of the parent group
   */
  public List<Key> getSubGroupKeys(Key groupKey);
}
