package com.elnovio.pl.domain.community.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.domain.community.GroupCache;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupParentView;
import entity.Organization;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

/**
 * Caches only the shape of the group tree as parent and child keys. Group beans are loaded from
 * the entity source on every call.
 */
public class GroupCacheImpl extends RarelyChangingBeanDataCache
    implements GroupCache
{
  /**
   * Set once by init and null before that.
   */
  private static GroupCacheImpl _instance = null;

  /**
   * Counts state rebuilds, read through getQueryCount.
   */
  private int _queryCount = 0;

  public static GroupCache getInstance()
  {
    return _instance;
  }

  protected static class State
  {
    protected Key _root;                                       // null if no root
    protected Map<Key, Key> _parentIdByGroupId;         // maps child group to its parent
    protected Map<Key, List<Key>> _childIdsByGroupId;   // maps parent group to its children

    public State(Group rootGroup)
    {
      _parentIdByGroupId = new HashMap<Key, Key>();
      _childIdsByGroupId = new HashMap<Key, List<Key>>();

      if (rootGroup != null)
      {
        // Rejects any group that is not a tree root.
        ArgCheck.isTrue(InternalMethods.asGroupInternal(rootGroup).isThisRootGroup(), "rootGroup");
        _root = rootGroup.getID();

        // create the cache
        IQueryBeanResult queryProcessor = findAllParentsInTree(rootGroup);
        for (Object row : queryProcessor)
        {
          GroupParentView groupParentView = (GroupParentView) row;
          Key groupId = InternalMethods.asGroupParentViewInternal(groupParentView).getGroupID();
          Key parentId = InternalMethods.asGroupParentViewInternal(groupParentView).getParentID();
          addGroup(groupId, parentId);
        }
      }
    }

    public State()
    {
      _parentIdByGroupId = new HashMap<Key, Key>();
      _childIdsByGroupId = new HashMap<Key, List<Key>>();
    }

    protected void addGroup(Key groupId, Key parentId)
    {
      // Every group gets a child list even as a leaf. Containment in this map therefore means the
      // group is in the tree.
      if (! _childIdsByGroupId.containsKey(groupId)) {
        _childIdsByGroupId.put(groupId, new ArrayList<Key>());
      }
      if (parentId != null) {
        _parentIdByGroupId.put(groupId, parentId);

        // update the parent's children
        List<Key> parentsChildren = _childIdsByGroupId.computeIfAbsent(parentId, k -> new ArrayList<>());
          parentsChildren.add(groupId);
      }
    }

    private IQueryBeanResult findAllParentsInTree(Group rootGroup)
    {
      // With more than one organization, only rows of the root's own organization are loaded.
      if (areMultipleOrganizations()) {
        return GroupParentViewFinderImpl.getInstance().findAllInOrganization(InternalMethods.asGroupInternal(rootGroup).getOrganizationID());
      }

      return GroupParentViewFinderImpl.getInstance().findAll();
    }

    private boolean areMultipleOrganizations()
    {
      Query query = new QueryImpl<Organization>(Organization.TYPE.get());
      return query.getProcessor().getCount() > 1;
    }

  }

  GroupCacheImpl()
  {
    super(Group.TYPE, PLConfigParameters.GroupCacheRefreshIntervalSecs);
  }

  public static void init()
  {
    if (_instance == null)
    {
      _instance = new GroupCacheImpl();
    }
  }

  /**
   * Get the root group.
   */
  public Group getRootGroup()
  {
    State state = getState();
    return loadGroup(state._root);
  }

  /**
   * Get a group by ID.
   */
  public Group getGroup(Key groupId)
  {
    return loadGroup(groupId);
  }

  /**
   * Get sub groups of a group in the tree.  This will always return the children (from Cache) as
   * a List sorted by name.
   *
   * @return null if group does not exist
   */
  public List<Group> getSubGroupsSortedByName(Key groupId)
  {
    State state = getState();

    // Returns null for a group outside the tree, but an empty list for a leaf.
    if (state._childIdsByGroupId.containsKey(groupId)) {
      List ids = state._childIdsByGroupId.get(groupId);
      return loadGroups(ids);
    }
    return null;
  }

  /**
   *  Get all recursive sub groups for a group in the tree.  The tree is walked in the cache and
   *  only the resulting groups are loaded from the EntitySource
   */
  public List<Group> getRecursiveSubGroups(Key groupId)
  {
    State state = getState();
    if (state._childIdsByGroupId.containsKey(groupId)) {
      return loadRecursiveSubGroupsFromCache(state, groupId);
    }
    return java.util.Collections.emptyList();
  }

  public List<Key> getSubGroupKeys(Key groupId)
  {
    // A known group gets the cached list itself, not a copy. An unknown group gets an empty
    // immutable list.
    return getState()._childIdsByGroupId.getOrDefault(groupId, ImmutableList.of());
  }

  protected Object createCacheState()
  {
    _queryCount++;

    Organization carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();
    Group rootGroup;
    // Same root choice as the database finder: the carrier's root first, otherwise the single
    // parentless group.
    if (carrier != null)
    {
      rootGroup = carrier.getRootGroup();
    }
    else
    {
      // no carriers exist, so just find the root group
      Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(Group.PARENT_PROP.get(), null, false);
      rootGroup = q.getProcessor().getAtMostOneRow();
    }

    return new State(rootGroup);
  }

  /**
   * Flushes the cache when the changes affect the group tree.
   */
  protected void cacheChanged(CacheChangeBatch batch)
  {
    // Flushes only when a refresh is not already due and the batch touches the tree.
    if (! needToRefreshCacheState() && affectsGroupTree(batch))
      flushCaches();
  }

  int getQueryCount()
  {
    return _queryCount;
  }

  void reset()
  {
    flushCaches();
    // Rebuilds the state at once rather than on the next read.
    getState();

  }

  private List<Group> loadRecursiveSubGroupsFromCache(State state, Key groupId)
  {
    List<Key> subGroupIds = state._childIdsByGroupId.get(groupId);
    Set<Key> resultIds = new HashSet<Key>();

    // iterates throughout the state from the sub groups of the group to create
    // a unique (HashSet) of all children
    List<Key> toAdd = new LinkedList<Key>(subGroupIds);
    while (! toAdd.isEmpty()) {
      Key first = toAdd.remove(0);
      // The visited set stops a group reachable twice from being expanded again. Order is lost
      // here, and loadGroups sorts again.
      if (! resultIds.contains(first)) {
        resultIds.add(first);
        subGroupIds = state._childIdsByGroupId.get(first);
        if (subGroupIds != null)
        toAdd.addAll(subGroupIds);
      }
    }

    return loadGroups(new ArrayList<Key>(resultIds));
  }
  
  /**
   * Determine if the group update affects the tree in any way: inserts, updates changing the place in the tree,
   * removes.
   */
  private boolean affectsGroupTree(CacheChangeBatch batch)
  {
    CacheChange[] inserted = batch.getInsertedOfBeanClass(Group.TYPE.get());
    CacheChange[] removed = batch.getRemovedOfBeanClass(Group.TYPE.get());
    CacheChange[] updated = batch.getUpdatedOfBeanClass(Group.TYPE.get());

    // easy quick check
    if (inserted.length == 0 && removed.length == 0 && updated.length == 0)
    {
      return false;
    }

    State state = getState();

    // inserted groups affect the tree only if their parent is in it
    for (CacheChange cacheChange : inserted)
    {
      Key groupId = cacheChange.getVersionKey().getId();
      // The change carries only the key, so the current parent is read from the view.
      Key parentId = GroupParentViewFinderImpl.getInstance().findParent(groupId);
      if (state._childIdsByGroupId.containsKey(parentId))
      {
        return true;
      }
    }

    // removed groups affected the tree if they were in it prior to the change
    for (CacheChange cacheChange : removed)
    {
      // A removed group was in the tree exactly when it had a child-list entry.
      if (state._childIdsByGroupId.containsKey(cacheChange.getVersionKey().getId()))
      {
        return true;
      }
    }

    // updated groups affect the tree only if the parent changed
    for (CacheChange cacheChange : updated)
    {
      Key groupId = cacheChange.getVersionKey().getId();
      Key parentId = GroupParentViewFinderImpl.getInstance().findParent(groupId);
      // The root has no cached parent, so it counts as changed only if it now has one.
      if (! ObjectUtils.equals(state._parentIdByGroupId.get(groupId), parentId))
      {
        return true;
      }
    }

    return false;
  }

  protected Group loadGroup(Key groupId)
  {
    return (Group) getEntitySource().loadBean(groupId);
  }

  protected List<Group> loadGroups(List groupIds) 
  {
    // Sorted by Group's natural ordering. Beans that compare equal collapse into one.
    SortedSet<Group> sortedSet = new TreeSet<Group>(getEntitySource().loadBeans(groupIds));
    return new ArrayList<Group>(sortedSet); 
  }

  private State getState()
  {
    return (State) getCacheState();
  }

  private EntitySource getEntitySource()
  {
    return PLDependencies.getCommonDependencies().getEntitySource();
  }

}
