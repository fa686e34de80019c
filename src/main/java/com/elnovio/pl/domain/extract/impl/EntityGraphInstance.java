/*
 * Holds the beans gathered for one root bean, kept unique by ID and indexed under their own entity
 * type and each supertype. add is the entry point: it rejects an effective-dated bean unless its
 * branch is already in the graph, so branch beans must be added first. Type lookups return
 * read-only views or lists of IDs, and the bundle comes from the root.
 */
package com.elnovio.pl.domain.extract.impl;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects set of instances of entities. Instances are accessed by providing entity type.
 */
public class EntityGraphInstance {

  /**
   * Each bean is listed under its own type and under every supertype up the chain, so a lookup by
   * a supertype also finds subtype instances.
   */
  private Map<IEntityType, List<KeyableBean>> _beans = new HashMap<IEntityType, List<KeyableBean>>();

  /**
   * Keyed by bean ID. It decides whether add brings in something new, and it backs getAllBeans.
   */
  private Map<Key, KeyableBean> _loadedKey = new HashMap<Key, KeyableBean>();

  private KeyableBean _root;

  public EntityGraphInstance(KeyableBean root) {
    _root = root;
    add(root);
  }

  /**
   * Returns <code>true</code> if entity graph instance was changed as result of this operation, returns
   * <code>false</code> otherwise.
   */
  public boolean add(KeyableBean bean) {
    if (bean instanceof EffDated) {
      checkValidEffDated((EffDated) bean);
    }
    // put returns the previous value, so null means the ID had not been seen. A repeated ID
    // replaces the bean in this map but leaves the type lists unchanged.
    if (_loadedKey.put(bean.getID(), bean) == null) {
      for (IEntityType type = bean.getIntrinsicType(); type != null; type = type.getSupertype_Entity()) {
        fetchListByType(type).add(bean);
      }
      return true;
    } else {
      return false;
    }
  }

  private void checkValidEffDated(EffDated bean) {
    // Uses the branch ID's own type to gather the branch beans already in the graph. A branch
    // missing from that list rejects the bean.
    List<Key> branchesInGraph = getIdsByType(InternalMethods.asEffDatedInternal(bean).getBranchId().getType());
    if (!branchesInGraph.contains(InternalMethods.asEffDatedInternal(bean).getBranchId())) {
      throw new IllegalArgumentException(String.format(
        "Cannot add bean {entity=%s, ID=%s, BranchID=%s, FixedID=%s} to purge graph, because its branch is not among the branches to be purged %s.",
        bean.getIntrinsicType().getRelativeName(),
        bean.getID(),
        InternalMethods.asEffDatedInternal(bean).getBranchId(),
        bean.getFixedId(),
        branchesInGraph));
    }
  }

  private List<KeyableBean> fetchListByType(IEntityType type) {
    List<KeyableBean> list = _beans.get(type);
    if (list == null) {
      list = new ArrayList<KeyableBean>();
      _beans.put(type, list);
    }
    return list;
  }


  public KeyableBean getRoot() {
    return _root;
  }

  public List<KeyableBean> getBeansByRootType(IEntityType type) {
    List<KeyableBean> list = _beans.get(type);
    // The unmodifiable wrapper is a view, so beans added later show through it.
    return list == null ? Collections.<KeyableBean>emptyList() : Collections.unmodifiableList(list);
  }

  public List<Key> getIdsByType(IEntityType type) {
    List<KeyableBean> beanList = getBeansByRootType(type);
    return beanList.isEmpty() ? Collections.<Key>emptyList() : convertToIds(beanList);
  }

  private List<Key> convertToIds(List<KeyableBean> beanList) {
    List<Key> ids = new ArrayList<Key>(beanList.size());
    for (KeyableBean bean : beanList) {
      ids.add(bean.getID());
    }
    return ids;
  }

  /**
   * A live view of the map's values, with no defined order.
   */
  public Collection<KeyableBean> getAllBeans() {
    return _loadedKey.values();
  }

  public Bundle getBundle() {
    return _root.getBundle();
  }

  public List<IEntityType> getAllRootTypes() {
    final Set<IEntityType> allTypes = _beans.keySet();
    final List<IEntityType> rootTypes = new ArrayList<IEntityType>(allTypes.size());
    for (IEntityType type : allTypes) {
      // Keeps only the keys that are their own root type.
      if (type.getRootType() == type) {
        rootTypes.add(type);
      }
    }
    return rootTypes;
  }
}
