package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Summarizes what a bundle changed, using the bean map, the edited, inserted and removed id sets,
 * and the per-array deltas. Results are computed on first use and cached, so the inputs must not
 * change after the first query.
 */
public class BundleChanges {

  private Map _allBeansById;
  private Set _editedIds;
  private Set _insertedIds;
  private Set _removedIds;
  private ArrayDeltaMap _arrayDeltas;
  private EntityBundle _bundle;

  // Processed deltas
  private Collection _updatedBeans;
  private Map<IType, Collection<Bean>> _updatedBeansByType;
  private Map<IArrayPropertyInfo, Map<Key, Collection<Bean>>> _updatedBeansByArray;

  public BundleChanges(Map allBeansById,
                       Set editedIds,
                       Set insertedIds,
                       Set removedIds,
                       ArrayDeltaMap arrayDeltaMap,
                       EntityBundle bundle) {
    _allBeansById = allBeansById;
    _editedIds = editedIds;
    _insertedIds = insertedIds;
    _removedIds = removedIds;
    _arrayDeltas = arrayDeltaMap;
    _bundle = bundle;
  }

  /**
   * This is computed once. Later calls return the same set, even if the id sets or deltas have
   * changed since.
   */
  public Collection getUpdatedBeans() {
    if (_updatedBeans == null) {
      _updatedBeans = computeUpdatedBeans();
    }
    return _updatedBeans;
  }

  /**
   * The index is built on the first call, from getUpdatedBeans. Each bean is filed under its own
   * entity type and under every entity supertype, so a lookup by a supertype also finds its
   * subtypes. A type with no updated beans yields an empty set.
   */
  private Collection<Bean> getUpdatedBeansOfType(IType arrayOwnerType) {
    if (_updatedBeansByType == null) {
      _updatedBeansByType = new HashMap<IType, Collection<Bean>>();

      Iterator i = getUpdatedBeans().iterator();
      while (i.hasNext()) {
        KeyableBean possibleElement = (KeyableBean) i.next();
        addToMapForParentTypes(_updatedBeansByType, possibleElement);
      }
    }

    Collection<Bean> result = _updatedBeansByType.get(arrayOwnerType);
    return result == null ? Collections.emptySet() : result;
  }

  private void addToMapForParentTypes(Map<IType, Collection<Bean>> map,
                                      KeyableBean element) {
    // The walk stops at the first supertype that is null or not an IEntityType, so non-entity
    // ancestors never become keys.
    for (IType entityType = element.getEntityIntrinsicType();
         entityType != null && entityType instanceof IEntityType;
         entityType = entityType.getSupertype()) {
      addToMapForType(map, element, entityType);
    }
  }

  private void addToMapForType(Map<IType, Collection<Bean>> map, KeyableBean element, IType type) {
    Collection<Bean> elements = map.get(type);
    if (elements == null) {
      elements = new HashSet<Bean>();
      map.put(type, elements);
    }
    elements.add(element);
  }

  /**
   * The index is built once for each array property. For that property it holds the updated beans
   * of the component type, grouped by the current value of the array's foreign key. An owner with
   * no such beans yields an empty set.
   */
  private Collection<Bean> getUpdatedBeansForArray(Key ownerId, IArrayPropertyInfo arrayProp) {
    if (_updatedBeansByArray == null) {
      _updatedBeansByArray = new HashMap<IArrayPropertyInfo, Map<Key, Collection<Bean>>>();
    }

    Map<Key, Collection<Bean>> beansByArray = _updatedBeansByArray.get(arrayProp);
    if (beansByArray == null) {
      beansByArray = new HashMap<Key, Collection<Bean>>();

      for (Bean possibleElement : getUpdatedBeansOfType(arrayProp.getComponentEntityType())) {
        IEntityPropertyInfo arrayFk = arrayProp.getAssociatedProperty();
        Key currentContainerId = (Key) possibleElement.getFieldValue(arrayFk);
        Collection<Bean> beans = beansByArray.get(currentContainerId);
        if (beans == null) {
          beans = new HashSet<Bean>();
          beansByArray.put(currentContainerId, beans);
        }
        beans.add(possibleElement);
      }

      _updatedBeansByArray.put(arrayProp, beansByArray);
    }

    Collection<Bean> result = beansByArray.get(ownerId);
    return result == null ? Collections.emptySet() : result;
  }

  /**
   * Owned-array deltas are handled first, then removed beans, then edited beans. Each path goes
   * through addUpdatedBean, which skips inserted and removed ids and also pulls in the owners of
   * each bean it adds.
   */
  private Collection computeUpdatedBeans() {
    Set updatedBeans = new HashSet();
    Set allAddedThenRemovedIds = new HashSet();

    // For each of the array deltas that have changed, we figure out the updated beans
    List allDeltas = _arrayDeltas.getAllArrayDeltas();
    for (int i = 0; i < allDeltas.size(); i++) {
      // Foreach array changed
      ArrayDelta delta = (ArrayDelta) allDeltas.get(i);

      // If the array is owned, then any array modification means that the owner has been
      // modified
      if (((IArrayPropInfoInternal) delta.getArray()).isOwned()) {
        // We must look for elements that have been moved into the array and then removed. This is
        // a common pattern for things like 1/2 populated lookup tables where the item has been
        // added to the Add/Remove list,  but hasn't changed form the original.  In this case,
        // we would get it in the added list, but it would still be in the removed list.
        Set addedThenRemovedIds = filterAddedThenRemovedIds(delta);
        // These ids are gathered across all deltas so that the removed-bean pass below does not
        // treat a bean that was only added and then removed as a real deletion.
        allAddedThenRemovedIds.addAll(addedThenRemovedIds);

        // If the array has changed completely, only return members of the added array that are
        // not also in the removed array
        if (!delta.getRemovedIds().isEmpty() || addedThenRemovedIds.size() < delta.getAddedIds().size()) {
          // Determine which container containers owned modified beans (array-aware)
          Set<Key> ids = delta.getParentKey().getParentIds(_bundle);
          for (Key id : ids) {
            addUpdatedBean(get(id), updatedBeans);
          }
        }
      }
    }

    // The used-as-coordiantor rule applies to the removed beans (they may have been assoc'd at some point)
    Iterator i = _removedIds.iterator();
    while (i.hasNext()) {
      Key removedId = (Key) i.next();
      // A temporary key never reached the database, so removing it marks no owner as changed.
      if (!allAddedThenRemovedIds.contains(removedId) &&
          !removedId.isTemporary()) {
        addParentOwners(get(removedId), updatedBeans);
      }
    }

    // For the updated beans themselves, we assume they were individually modified.
    // In the case of loose array elements, this assumption is wrong, but we detect a
    // modification in the foreign key associated with the array (similar to above)
    i = _editedIds.iterator();
    while (i.hasNext()) {
      Key id = (Key) i.next();
      addUpdatedBean(get(id), updatedBeans);
    }

    return updatedBeans;
  }

  /**
   * Read-only beans are those with a non-temporary key that were not updated, inserted or removed.
   * This call triggers the cached updated-bean computation.
   */
  public Collection getReadOnlyBeans() {
    Collection readBeans = new HashSet();

    Collection updateBeans = getUpdatedBeans();
    Iterator i = _allBeansById.values().iterator();
    while (i.hasNext()) {
      KeyableBean uneditedBean = (KeyableBean) i.next();
      Key id = uneditedBean.getId();

      // If the bean isn't temporary and isn't updated, inserted, or removed, add it to list of read beans
      if (!id.isTemporary() &&
          !updateBeans.contains(uneditedBean) &&
          !_insertedIds.contains(id) &&
          !_removedIds.contains(id)) {
        readBeans.add(uneditedBean);
      }
    }

    return readBeans;
  }

  /**
   * The array counts as changed on any of these: a removal in the delta, a net addition, a removed
   * persisted bean whose array foreign key still names this owner, or, for owned arrays, an
   * updated bean whose owner links include the array's foreign key.
   */
  public boolean hasChangedElements(KeyableBean owner, IArrayPropInfoInternal arrayProp) {
    Set addedThenRemovedIds;
    ArrayDelta delta = _arrayDeltas.getArrayDelta(ArrayDeltaKey.createKeyFromOwner(owner),
            arrayProp);
    if (delta != null) {
      // If there were elements removed, then just return true
      if (!delta.getRemovedIds().isEmpty()) {
        return true;
      }

      // Check if the array is now smaller after the add/remove has been completed
      addedThenRemovedIds = filterAddedThenRemovedIds(delta);
      if (addedThenRemovedIds.size() < delta.getAddedIds().size()) {
        return true;
      }
    } else {
      addedThenRemovedIds = Collections.EMPTY_SET;
    }

    // Check if any items were removed from the DB labeled as being part of this array
    Iterator i = _removedIds.iterator();
    while (i.hasNext()) {
      Key removedId = (Key) i.next();
      if (!addedThenRemovedIds.contains(removedId) &&
              !removedId.isTemporary() &&
              isElementOf(owner.getId(), arrayProp, get(removedId))) {
        return true;
      }
    }

    // Look for any edited items that might be loosely associated with owner
    if (arrayProp.isOwned()) {
      // Get all updated beans whose array FK points to the owner
      Collection beansToIterateOver = getUpdatedBeansForArray(owner.getId(), arrayProp);

      Iterator i2 = beansToIterateOver.iterator();
      while (i2.hasNext()) {
        KeyableBean possibleElement = (KeyableBean) i2.next();
        IType beanType = possibleElement.getEntityIntrinsicType();
        IEntityTypeInfo ti = (IEntityTypeInfo) beanType.getTypeInfo();
        List ownerLinks = ti.getCachedOwnerLinksInDMFile();
        if (ownerLinks.contains(arrayProp.getAssociatedProperty())) {
          return true;
        }
      }
    }

    return false;
  }

  public ArrayChanges getArrayChangeSummary(KeyableBean owner, IArrayPropertyInfo arrayProp) {
    return new ArrayChanges(owner, arrayProp);
  }

  /**
   * Returns the ids found both in the delta's added set and in the bundle's removed set. It
   * iterates over the smaller set and probes the larger one. When either set is empty it returns
   * the shared immutable empty set, so callers must not modify the result.
   */
  private Set filterAddedThenRemovedIds(ArrayDelta delta) {
    if (!_removedIds.isEmpty() && !delta.getAddedIds().isEmpty()) {
      Set addedThenRemovedIds = new HashSet();
      if (delta.getAddedIds().size() < _removedIds.size()) {
        Iterator i = delta.getAddedIds().iterator();
        while (i.hasNext()) {
          Key addedId = (Key) i.next();
          if (_removedIds.contains(addedId)) {
            addedThenRemovedIds.add(addedId);
          }
        }
      } else {
        Iterator i = _removedIds.iterator();
        while (i.hasNext()) {
          Key removedId = (Key) i.next();
          if (delta.getAddedIds().contains(removedId)) {
            addedThenRemovedIds.add(removedId);
          }
        }
      }
      return addedThenRemovedIds;
    }

    return Collections.EMPTY_SET;
  }

  /**
   * A bean is an element only if its type is the component type or a subtype, and its array
   * foreign key equals ownerId. ownerId must not be null.
   */
  private boolean isElementOf(Key ownerId,
                              IArrayPropertyInfo arrayProp,
                              KeyableBean possibleElement) {
    IType arrayedType = arrayProp.getComponentEntityType();
    if (arrayedType.isAssignableFrom(possibleElement.getEntityIntrinsicType())) {
      IEntityPropertyInfo arrayFk = arrayProp.getAssociatedProperty();
      Key currentContainerId = (Key) possibleElement.getFieldValue(arrayFk);
      if (ownerId.equals(currentContainerId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The contains check comes before the add, so a bean is expanded only once. This ends the
   * addParentOwners recursion even when owner links form a cycle.
   */
  private void addUpdatedBean(KeyableBean updated, Set updatedBeans) {
    if (updated != null) {
      Key id = updated.getId();

      if (!_insertedIds.contains(id) &&
          !_removedIds.contains(id) &&
          !updatedBeans.contains(updated)) {
        updatedBeans.add(updated);
        // When adding an updated bean, it may have array owners that must be updated as well
        addParentOwners(updated, updatedBeans);
      }
    }
  }

  /**
   * Each owner link on the child's type is followed, and the bean it refers to is marked as
   * updated. That bean's own owners are then marked in turn.
   */
  private void addParentOwners(KeyableBean child, Set updatedBeans) {
    IType childType = child.getEntityIntrinsicType();
    IEntityTypeInfo ti = (IEntityTypeInfo) childType.getTypeInfo();
    List fksToOwner = ti.getCachedOwnerLinksInDMFile();
    for (int j = 0; j < fksToOwner.size(); j++) {
      ILinkPropertyInfo fkToOwner = (ILinkPropertyInfo) fksToOwner.get(j);
      Key parentId = (Key) child.getFieldValue(fkToOwner);
      addUpdatedBean(get(parentId), updatedBeans);
    }
  }

  /**
   * The beans are listed in the iteration order of the edited id set.
   */
  private Collection getEditedBeans() {
    List edited = new ArrayList();
    Iterator i = _editedIds.iterator();
    while (i.hasNext()) {
      Key id = (Key) i.next();
      edited.add(get(id));
    }

    return edited;
  }


  private KeyableBean get(Key id) {
    return (KeyableBean) _allBeansById.get(id);
  }


  /**
   * Breaks down one owner's array into added, removed and updated elements. All three lists are
   * filled in the constructor.
   */
  public class ArrayChanges {

    private List _added = new ArrayList();
    private List _removed = new ArrayList();
    private List _updated = new ArrayList();

    public ArrayChanges(KeyableBean owner, IArrayPropertyInfo arrayProp) {
      Set addedThenRemovedIds;
      // Holds the ids already reported as added or removed from the delta, so the edited-bean pass
      // does not list them again as updated.
      Set alreadyChanged = new HashSet();

      ArrayDelta delta = _arrayDeltas.getArrayDelta(ArrayDeltaKey.createKeyFromOwner(owner),
              arrayProp);

      if (delta != null) {

        addedThenRemovedIds = filterAddedThenRemovedIds(delta);

        Iterator i = delta.getAddedIds().iterator();
        while (i.hasNext()) {
          Key id = (Key) i.next();
          if (!addedThenRemovedIds.contains(id)) {
            _added.add(get(id));
            alreadyChanged.add(id);
          }
        }

        Iterator i2 = delta.getRemovedIds().iterator();
        while (i2.hasNext()) {
          Key id = (Key) i2.next();
          _removed.add(get(id));
          alreadyChanged.add(id);
        }
      } else {
        addedThenRemovedIds = Collections.EMPTY_SET;
      }


      // In the case that the array is being fully maintained (transferred from DB), then we
      // have to process the "temporary" ids, as these would occur when two owners would both
      // try to steal the same bean from the database.  Looking at the removed list is prone
      // to errors in this case.
      Iterator i = _removedIds.iterator();
      while (i.hasNext()) {
        Key removedId = (Key) i.next();
        if (!addedThenRemovedIds.contains(removedId) && !alreadyChanged.contains(removedId) &&
                !removedId.isTemporary()) {
          KeyableBean possibleElement = get(removedId);
          if (isElementOf(owner.getId(), arrayProp, possibleElement)) {
            _removed.add(possibleElement);
          }
        }
      }

      // For the updated beans themselves, we assume they were individually modified.
      // In the case of loose array elements, this assumption is wrong, but we detect a
      // modification in the foreign key associated with the array (similar to above)
      Iterator i2 = getEditedBeans().iterator();
      while (i2.hasNext()) {
        KeyableBean possibleElement = (KeyableBean) i2.next();
        // Inserted, removed and already-counted beans are excluded. Any other edited bean counts
        // as updated only if its array foreign key names this owner right now.
        if (!_insertedIds.contains(possibleElement.getId()) &&
                !_removedIds.contains(possibleElement.getId()) &&
                !alreadyChanged.contains(possibleElement.getId())) {
          IType arrayedType = arrayProp.getComponentEntityType();
          if (arrayedType.isAssignableFrom(possibleElement.getEntityIntrinsicType())) {
            IEntityPropertyInfo arrayFk = arrayProp.getAssociatedProperty();
            Key currentContainerId = (Key) possibleElement.getFieldValue(arrayFk);
            if (owner.getId().equals(currentContainerId)) {
              _updated.add(possibleElement);
            }
          }
        }
      }
    }

    public Collection getAddedElements() {
      return _added;
    }

    public Collection getRemovedElements() {
      return _removed;
    }

    public Collection getUpdatedElements() {
      return _updated;
    }

    public boolean hasAdditions() {
      return !_added.isEmpty();
    }

    public boolean hasRemovals() {
      return !_removed.isEmpty();
    }

    public boolean hasUpdates() {
      return !_updated.isEmpty();
    }
  }

}
