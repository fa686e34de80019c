package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupCache;
import com.elnovio.pl.domain.community.GroupParentView;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

/**
 * Implementation of GroupCache. Uses RarelyChangingBeanDataCache to manage loading and
 * refreshing the cache.
 */
public class GroupCacheImpl extends RarelyChangingBeanDataCache implements GroupCache {

  /**
   * Delegates to GroupBase's natural ordering; TreeSet treats groups that compare as 0 as the same
   * entry.
   */
  private static final Comparator<GroupBase> GROUP_BY_NAME_COMPARATOR = new Comparator<GroupBase>() {
    @Override
    public int compare(GroupBase g1, GroupBase g2) {
      return g1.compareTo(g2);
    }
  };

  /**
   * Null until init() runs; getInstance returns null before then.
   */
  private static GroupCacheImpl _instance = null;

  /**
   * Counts createCacheState calls, each of which rebuilds the tree; read through getQueryCount.
   */
  private int _queryCount = 0;

  public static GroupCache getInstance() {
    return _instance;
  }

  /** The state objects which will be used for the cache state. */
  protected static class State {

    /** The root group of the tree. */
    protected Key _root;

    /**
     * Map of parent group ids by group (ie. child id -&gt; parent id).
     * Only includes groups of the same organization (if multi-org).
     */
    protected Map<Key, Key> _parentIdByGroupId = new HashMap<Key, Key>();

    /**
     * Map of list of group ids by parent (ie. parent id -&gt; child id).
     * Only includes groups of the same organization (if multi-org)
     */
    protected Map<Key, List<Key>> _childIdsByGroupId = new HashMap<Key, List<Key>>();

    /**
     * Initialize the group tree caches.
     * @param rootGroup the root group.
     */
    public State(GroupBase rootGroup) {
      // A null root gives an empty state: _root is null and both maps are empty.
      if (rootGroup != null) {
        // Passing a group with a parent throws.
        ArgCheck.isTrue(rootGroup.isThisRootGroup(), "rootGroup");

        // Load up the group structure map.
        _root = rootGroup.getId();
        IQueryBeanResult queryProcessor = findAllParentsInTree(rootGroup);
        Iterator i = queryProcessor.iterator();
        while (i.hasNext()) {
          GroupParentView groupParentView = (GroupParentView) i.next();
          Key groupId = groupParentView.getGroupID();
          Key parentId = groupParentView.getParentID();
          // If parent id is null, this is root and doesn't have to be added as a child
          addGroup(groupId, parentId);
        }
      }
    }

    public State() {
    }

    protected void addGroup(Key groupId, Key parentId) {
      // Every group gets a child list, even an empty one, so containsKey means the group is in the
      // cached tree.
      if (!_childIdsByGroupId.containsKey(groupId)) {
        _childIdsByGroupId.put(groupId, new ArrayList<Key>());
      }
      if (parentId != null) {
        _parentIdByGroupId.put(groupId, parentId);
        // The parent's list may be created before the parent's own row is read, so row order does
        // not matter.
        List<Key> parentsChildren = _childIdsByGroupId.get(parentId);
        if (parentsChildren == null) {
          parentsChildren = new ArrayList<Key>();
          _childIdsByGroupId.put(parentId, parentsChildren);
        }
        parentsChildren.add(groupId);
      }
    }

    private IQueryBeanResult findAllParentsInTree(GroupBase rootGroup) {
      if (areMultipleOrganizations()) {
        // Load only the groups from the same organization
        return GroupParentView.finder.findAllInOrganization(rootGroup.getOrganizationID());
      } else {
        // Load all groups in the system
        return GroupParentView.finder.findAll();
      }
    }

    private boolean areMultipleOrganizations() {
      Query query = new QueryImpl<OrganizationBase>(OrganizationBase.TYPE.get());
      // More than one organization row means multi-org.
      return query.getProcessor().getCount() > 1;
    }

  }

  // Constructor
  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Public Methods for the GroupCache interface
  //
  /////////////////////////////////////////////////////////////////////////////////////////////
  GroupCacheImpl() {
    super(GroupBase.TYPE, PLConfigParameters.GroupCacheRefreshIntervalSecs);
  }

  public static void init() {
    // Later calls keep the first instance.
    if (_instance == null) {
      _instance = new GroupCacheImpl();
    }
  }

  @Override
  public GroupBase getRootGroup() {
    return loadGroup(getState()._root);
  }

  @Override
  public GroupBase getGroup(Key groupId) {
    return loadGroup(groupId);
  }

  @Override
  public List<GroupBase> getSubGroupsSortedByName(Key groupId) {
    State state = getState();

    // An empty list means a leaf in the tree; null means the group is not in the tree, and
    // GroupFinderImpl then queries the database.
    if (state._childIdsByGroupId.containsKey(groupId)) {
      // Return a list of sub-groups sorted by name.
      List ids = state._childIdsByGroupId.get(groupId);
      return loadGroups(ids);
    } else {
      return null;
    }
  }

  @Override
  public List<GroupBase> getRecursiveSubGroups(Key groupId) {
    State state = getState();
    if (state._childIdsByGroupId.containsKey(groupId)) {
      return loadRecursiveSubGroupsFromCache(state, groupId);

    } else {
      // An unknown group and a leaf both give an empty list.
      return Collections.EMPTY_LIST;
    }
  }

  @Override
  protected Object createCacheState() throws Exception {
    // Counted before any query, so a failed rebuild still counts.
    _queryCount++;

    // Whether a carrier organization exists decides between multi-org and single-tenant lookup.
    OrganizationBase carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();

    // Find the root group: if not multi-org, find the group with no parent, otherwise find carrier
    // and get the root from there
    GroupBase rootGroup;
    if (carrier != null) { // Multi-org
      rootGroup = carrier.getRootGroup();
    } else { // Single-tenant
      Query q = new QueryImpl<GroupBase>(GroupBase.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.PARENT_PROP.get(), null, false);
      // Expects exactly one group without a parent.
      rootGroup = (GroupBase) q.getProcessor().getOnlyResult();
    }
    
    return new State(rootGroup);
  }

  /**
   * If the changes do not affect the group tree or structure, keep
   * the current cache.
   *
   * @see com.elnovio.pl.system.cache.RarelyChangingBeanDataCache#cacheChanged(com.elnovio.pl.system.cache.CacheChangeBatch)
   */
  @Override
  protected void cacheChanged(CacheChangeBatch batch) {
    // Flushes only when a refresh is not already due and the batch changes parent-child links.
    if (!needToRefreshCacheState() && affectsGroupTree(batch)) {
      flushCaches();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Package access methods
  //
  /////////////////////////////////////////////////////////////////////////////////////////////


  int getQueryCount() {
    return _queryCount;
  }


  void reset() {
    flushCaches();
    // Rebuilds the state right away instead of on the next read.
    getState();
  }


  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Protected methods
  //
  /////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * Collect all groups below the given group, loaded from the cached tree.
   */
  private List<GroupBase> loadRecursiveSubGroupsFromCache(State state, Key groupId) {
    List subGroupIds = state._childIdsByGroupId.get(groupId);
    Set resultIds = new HashSet<Key>();
    // Breadth-first walk; resultIds stops a group being visited twice. The starting group is not
    // included.
    List toAdd = new LinkedList(subGroupIds);
    while (toAdd.size() > 0) {
      Key first = (Key) toAdd.remove(0);
      if (resultIds.contains(first)) {
        // already added to result
      } else {
        resultIds.add(first);
        subGroupIds = state._childIdsByGroupId.get(first);
        if (subGroupIds != null) {
          toAdd.addAll(subGroupIds);
        }
      }
    }
    return loadGroups(new ArrayList<Key>(resultIds));
  }

  /**
   * Check to see if any inserted, updated, or removed groups
   * will change any parent-child mappings.
   *
   * @param batch the change batch.
   * @return true if any parent-child mappings change as a result of the changes in this batch.
   */
  private boolean affectsGroupTree(CacheChangeBatch batch) {
    CacheChange[] inserted = batch.getInsertedOfBeanClass(GroupBase.TYPE.get());
    CacheChange[] removed = batch.getRemovedOfBeanClass(GroupBase.TYPE.get());
    CacheChange[] updated = batch.getUpdatedOfBeanClass(GroupBase.TYPE.get());

    // If there are no changed beans in this batch we are not affected
    if (inserted.length == 0 && removed.length == 0 && updated.length == 0) {
      return false;
    }

    State state = this.getState();

    // Check for new groups that are inserted into an existing and un-removed parent
    for (CacheChange cacheChange : inserted) {
      Key groupId = cacheChange.getVersionKey().getId();
      Key parentId = GroupParentView.finder.findParent(groupId);
      // A new group under a parent already in the tree changes that parent's children.
      if (state._childIdsByGroupId.containsKey(parentId)) {
        return true;
      }
    }

    // Check for groups that are removed from the cache
    for (CacheChange cacheChange : removed) {
      if (state._childIdsByGroupId.containsKey(cacheChange.getVersionKey().getId())) {
         return true;
      }
    }

    // Check for updated groups that have changed parents
    for (CacheChange cacheChange : updated) {
      Key groupId = cacheChange.getVersionKey().getId();
      Key parentId = GroupParentView.finder.findParent(groupId);
      // ObjectUtils.equals treats two nulls as equal. A group outside the cached tree has no
      // entry, so an update to one that has a parent also counts as a change.
      if (!ObjectUtils.equals(state._parentIdByGroupId.get(groupId), parentId)) {
        return true;
      }
    }

    return false;
  }


  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Private methods
  //
  /////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * Load a group from the entity source, using the given id.
   *
   * @param groupId the group id to load, or null if none.
   * @return the group, or null if none.
   */
   protected GroupBase loadGroup(Key groupId) {
    return (GroupBase) getEntitySource().loadBean(groupId);
  }


  /**
   * Load a list of group objects, given a list of group ids.
   *
   * @param groupIds the ids of the groups to load.
   * @return a list of group objects corresponding the given ids.
   */
  protected List<GroupBase> loadGroups(List groupIds) {
    // Groups are sorted by name within their parent.
    SortedSet<GroupBase> sortedSet = new TreeSet<GroupBase>(GROUP_BY_NAME_COMPARATOR);
    // Load order does not matter; the set reorders by name.
    sortedSet.addAll(getEntitySource().loadBeans(groupIds));
    return new ArrayList<GroupBase>(sortedSet);
  }


  private State getState() {
    return (State) getCacheState();
  }


  private EntitySource getEntitySource() {
    return PLDependencies.getCommonDependencies().getEntitySource();
  }

}
