/*
 * Registers a group finder that answers lookups from the shared GroupCacheImpl singleton and falls
 * back to the database queries it inherits when the cache has no answer. init() installs the
 * finder in PLDependencies, and its constructor creates the cache if none exists yet, so the cache
 * is there before start() and stop() pass through to it. Parent and recursive child lookups use
 * the cached tree and query the database only for groups outside it.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupCache;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.community.PublicGroupFinder;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class GroupFinderImpl extends DBOnlyGroupFinderImpl 
                             implements GroupFinder, PublicGroupFinder, Startable {

  public static void init() {
    PLDependencies.setGroupFinder(new GroupFinderImpl());
  }

  public GroupFinderImpl() {
    // Creates the cache singleton only on first use; later finders share the same instance.
    GroupCacheImpl.init();
  }

  @Override
  public void start() throws Exception {
    GroupCacheImpl.getInstance().start();
  }

  @Override
  public void stop() throws Exception {
    GroupCacheImpl.getInstance().stop();
  }

  @Override
  public GroupBase findById(Key id) {
    return GroupCacheImpl.getInstance().getGroup(id);
  }

  @Override
  public IQueryBeanResult findByParentId(Key parentGroupID) {
    Collection subGroups = GroupCacheImpl.getInstance().getSubGroupsSortedByName(parentGroupID);

    // A null result means the parent is not in the cached tree, whereas an empty list means it is
    // a cached leaf.
    if (subGroups == null) {
      // Group is not in the cached tree; query the database instead
      return findByParentIdList(Collections.singleton(parentGroupID));

    } else {
      // Build a listquery processor.
      return new ListQueryProcessor<GroupBase>(new ArrayList(subGroups), GroupBase.TYPE.get());
    }
  }

  @Override
  public GroupBase findRootGroup(UserBase user) {
    // With no user, or a user who belongs to no group, the cached root is returned; otherwise the
    // root above the user's first membership group.
    if (user == null) {
      return GroupCacheImpl.getInstance().getRootGroup();
    } else {
      // Find the group of which this user is a member
      IQueryBeanResult qp = findMembershipGroupsByUser(user.getId());
      GroupBase group = (GroupBase) qp.getFirstResult();
      if (group == null) {
        return GroupCacheImpl.getInstance().getRootGroup();
      }

      return group.getRootGroup();
    }
  }


  @Override
  public Collection<GroupBase> findAllChildGroups(Key groupId) {
    Collection<GroupBase> result = GroupCacheImpl.getInstance().getRecursiveSubGroups(groupId);
    // An empty result covers both a group outside the cached tree and a cached leaf, and both
    // cases fall back to the database query.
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
