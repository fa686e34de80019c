/*
 * Answers group lookups from the shared group cache and falls back to the database-only superclass
 * queries when the cache has no answer. The constructor initializes the cache, and start and stop
 * hand the cache's lifecycle to whatever starts this object. init registers a new instance with
 * PLDependencies, so other code reaches these lookups through PLDependencies.getGroupFinder().
 * Each lookup method reads the cache first; only a null or empty cache result leads to a
 * superclass query.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupCache;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import entity.Group;
import entity.User;

import gw.api.community.PublicGroupFinder;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class GroupFinderImpl extends DBOnlyGroupFinderImpl implements GroupFinder, PublicGroupFinder, Startable {
  public GroupFinderImpl() {
    // Sets up the group cache before any method below reads it through
    // GroupCacheImpl.getInstance().
    GroupCacheImpl.init();
  }

  public static void init() {
    PLDependencies.setGroupFinder(new GroupFinderImpl());
  }

  public void start() throws Exception {
    GroupCacheImpl.getInstance().start();
  }

  public void stop() throws Exception {
    GroupCacheImpl.getInstance().stop();
  }

  public Group findById(Key id) {
    return GroupCacheImpl.getInstance().getGroup(id);
  }

  public IQueryBeanResult<Group> findByParentId(Key parentGroupID) {
    Collection<Group> subGroups = GroupCacheImpl.getInstance().getSubGroupsSortedByName(parentGroupID);
    // A null collection is treated as a cache miss and sent to the superclass query as a
    // one-element parent list; an empty collection is not null, so an empty cached answer is
    // returned as an empty result.
    if (subGroups == null) {
      return findByParentIdList(Collections.singleton(parentGroupID));
    } else {
      // Copies the cached collection into a new list before wrapping it as a query result.
      return new ListQueryProcessor<Group>(new ArrayList<Group>(subGroups), Group.TYPE.get());
    }
  }

  public Iterator<Key> findGroupIdsByParentId(Key parentGroupID) {
    return GroupCacheImpl.getInstance().getSubGroupKeys(parentGroupID).iterator();
  }

  public Group findRootGroup(User user) {
    // With no user, the cache's default root group is returned.
    if (user == null) {
      return GroupCacheImpl.getInstance().getRootGroup();
    } else {
      IQueryBeanResult<Group> qp = findMembershipGroupsByUser(user.getID());
      Group group = qp.getFirstResult();
      if (group == null) {
        // on the chance that the group had been deleted from the database or retired, then
        // use the default root group.
        return GroupCacheImpl.getInstance().getRootGroup();
      } else {
        return group.getRootGroup();
      }
    }
  }

  public Collection<Group> findAllChildGroups(Key groupId) {
    Collection<Group> result = GroupCacheImpl.getInstance().getRecursiveSubGroups(groupId);
    // An empty result counts as a miss, so a group with no children at all still costs one
    // superclass query.
    if (!result.isEmpty()) {
      return result;
    } else {
      return super.findAllChildGroups(groupId);
    }
  }

  protected GroupCache getGroupCache() {
    return GroupCacheImpl.getInstance();
  }
}
