/*
 * Caches, per user, the user's GroupUser rows and answers which groups that user is a member of.
 * getMemberGroupIds gets or creates the user's entry through the CacheByUser base, which calls
 * createEntry. The entry loads its rows from the group-user finder on first use. createListener
 * supplies the base Listener.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserGroupCacheImpl extends CacheByUser implements UserGroupCache {

  private static class UserGroupEntry extends UserEntry {
    /**
     * Null until the first ensureIsLoaded call fills it.
     */
    private EntityRow[] _groupUsers = null;

    public UserGroupEntry(Key userId) {
      super(userId);
    }

    /**
     * Builds a new set on each call. Only rows with Member true contribute, and each contributes
     * its Group column value.
     */
    public Set getMemberGroupIds() {
      ensureIsLoaded();
      Set result = new HashSet(_groupUsers.length);
      for (int i = 0; i < _groupUsers.length; i++) {
        EntityRow groupUser = _groupUsers[i];
        if ((Boolean) groupUser.getColumnValue(GroupUser.MEMBER_PROP.get())) {
          result.add(groupUser.getColumnValue(GroupUser.GROUP_PROP.get()));
        }
      }
      return result;
    }

    /**
     * Synchronized so concurrent first callers load the rows only once. The null check makes later
     * calls return at once.
     */
    private synchronized void ensureIsLoaded() {
      if (_groupUsers != null) {
        return;
      }
      IQueryBeanResult query = PLDependencies.getGroupUserFinder().findAllGroupUsersByUser(getUserId());
      List groupUsers = new ArrayList();
      for (Iterator it = query.iterator(); it.hasNext();) {
        GroupUser groupUser = (GroupUser) it.next();
        // Keeps the bean's underlying data row, not the GroupUser bean itself.
        groupUsers.add(((BeanProxy) groupUser).getDataObject());
      }
      _groupUsers = (EntityRow[]) groupUsers.toArray(new EntityRow[groupUsers.size()]);
    }
  }

  public static void init() {
    PLDependencies.setUserGroupCache(new UserGroupCacheImpl());
  }

  public Set getMemberGroupIds(Key userId) {
    UserGroupEntry entry = (UserGroupEntry) getOrCreateEntry(userId);
    return entry.getMemberGroupIds();
  }

  protected UserEntry createEntry(Key userId) {
    return new UserGroupEntry(userId);
  }

  protected GlobalCacheListener createListener() {
    return new Listener();
  }

}
