package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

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
 * Snapshot of the changes in a bundle. The passed maps and sets are kept as given, not copied,
 * while the derived collections below are computed on first use and then cached.
 */
public class BundleChanges {

  // maps Key to bean
  private Map _allBeansById;
  private Set _editedIds;
  private Set _insertedIds;
  private Set _removedIds;
  private ArrayDeltaMap _arrayDeltas;
  private Bundle _bundle;

  private Collection _updatedBeans;
  private Map<IEntityType, Collection<Bean>> _updatedBeansByType;
  private Map<IArrayPropertyInfo, Map<Object, Collection<Bean>>> _updatedBeansByArray;

  public BundleChanges(Map allBeansById, Set editedIds, Set insertedIds, Set removedIds, ArrayDeltaMap arrayDeltaMap, Bundle bundle) {
    _allBeansById = allBeansById;
    _editedIds = editedIds;
    _insertedIds = insertedIds;
    _removedIds = removedIds;
    _arrayDeltas = arrayDeltaMap;
    _bundle = bundle;
  }

  /**
   * Computed on the first call and reused afterwards, so changes made to the id sets after that
   * call are not reflected.
   */
  public Collection getUpdatedBeans() {
    if (_updatedBeans == null) {
      _updatedBeans = computeUpdatedBeans();
    }
    return _updatedBeans;
  }

  /**
   * Returns the updated beans whose type is the given type or one of its subtypes.
   */
  private Collection<Bean> getUpdatedBeansOfType(IEntityType arrayOwnerType) {
    if (_updatedBeansByType == null) {
      _updatedBeansByType = new HashMap<IEntityType, Collection<Bean>>();
      for (Iterator i = getUpdatedBeans().iterator(); i.hasNext();) {
        KeyableBean possibleElement = (KeyableBean) i.next();
        addToMapForParentTypes(_updatedBeansByType, possibleElement);
      }
    }
    Collection<Bean> result = _updatedBeansByType.get(arrayOwnerType);
    return result == null ? Collections.<Bean>emptySet() : result;
  }


  private void addToMapForParentTypes(Map<IEntityType, Collection<Bean>> map, KeyableBean element) {
    IEntityType entityType = element.getIntrinsicType();
    // Walks up the entity supertype chain until it reaches the root, whose supertype is null.
    while (entityType != null) {
      addToMapForType(map, element, entityType);
      entityType = entityType.getSupertype_Entity();
    }
  }

  private void addToMapForType(Map<IEntityType, Collection<Bean>> map, KeyableBean element, IEntityType type) {
    Collection<Bean> elements = map.get(type);
    if (elements == null) {
      elements = new HashSet<Bean>();
      map.put(type, elements);
    }
    elements.add(element);
  }


  /**
   * Groups the updated beans of the array's component type by the owner id their array FK points
   * at, caching one grouping per array property. The ownerId has to be in the same form
   * getArrayOwnerIdFromChild produces, either a plain Key or an EffDatedKey, or the lookup misses.
   */
  private Collection<Bean> getUpdatedBeansForArray(Object ownerId, IArrayPropertyInfo arrayProp) {
    if (_updatedBeansByArray == null) {
      _updatedBeansByArray = new HashMap<IArrayPropertyInfo, Map<Object, Collection<Bean>>>();
    }
    Map<Object, Collection<Bean>> beansByArray = _updatedBeansByArray.get(arrayProp);
    if (beansByArray == null) { //we haven't looked up the updated beans for this array
      beansByArray = new HashMap<Object, Collection<Bean>>();
      for (Bean possibleElement : getUpdatedBeansOfType(InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType())) {
        IEntityPropertyInfo arrayFk = InternalMethods.asIArrayPropInfoInternal(arrayProp).getAssociatedProperty();
        // Elements whose FK is null are grouped under the null key.
        Object currentContainerId = getArrayOwnerIdFromChild(possibleElement, arrayFk);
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
    return result == null ? Collections.<Bean>emptySet() : result;
  }


  /**
   * The steps are ordered. The delta pass must run first because it fills allAddedThenRemovedIds,
   * which the removed-bean pass needs. Inserted and removed beans never end up in the result
   * because addUpdatedBean rejects them.
   */
  private Collection computeUpdatedBeans() {
    Set updatedBeans = new HashSet();
    Set allAddedThenRemovedIds = new HashSet();  // All added/removed keys for not newly inserted beans on all the arrays

    // Add all elements that were added/removed from an array bundle
    List allDeltas = _arrayDeltas.getAllArrayDeltas();
    for (int i = 0; i < allDeltas.size(); i++) {
      ArrayDelta delta = (ArrayDelta) allDeltas.get(i);
      if (delta.getArray().isOwned()) { // don't do anything for non-owned arrays, since adding something to them act like a query, it doesn't change the set
        Set addedThenRemovedIds = filterAddedThenRemovedIds(delta);
        allAddedThenRemovedIds.addAll(addedThenRemovedIds);
        // An owned array's parents count as updated only on a real removal or a surviving
        // addition. If 3 ids were added and all 3 were also removed, nothing changed.
        if (!delta.getRemovedIds().isEmpty() || (addedThenRemovedIds.size() < delta.getAddedIds().size())) {
          // A parent key can resolve to several beans, and each of them is marked.
          Set<Key> ids = delta.getParentKey().getParentIds((EntityBundleImpl) _bundle);
          for (Key id : ids) {
            addUpdatedBean(get(id), updatedBeans);  // This should have the side effect of having its parent owners added as well beneath it, unless the parent owner was itself inserted or removed
          }
        }
      }
    }

    // Add the owners of the _removedIds beans.
    for (Iterator i = _removedIds.iterator(); i.hasNext();) {
      Key removedId = (Key) i.next();
      // Skips removals that cancelled an addition in any owned array, not only the array the bean
      // was in.
      if (!allAddedThenRemovedIds.contains(removedId)) {
        if (!removedId.isTemporary()) { //if a bean in the removeIds set is temporary, it must have been inserted and then removed
          // Only the owners are recorded. The removed bean itself is excluded from the updated
          // set.
          addParentOwners(get(removedId), updatedBeans); // add this element's owners into the updated beans
        }
      }
    }

    // Add the _editedIds beans.
    for (Iterator i = _editedIds.iterator(); i.hasNext();) {
      Key id = (Key) i.next();
      addUpdatedBean(get(id), updatedBeans);
    }

    return updatedBeans;
  }

  // Returns all the beans from the bundle that are persistent and haven't been modified at all.
  public Collection getReadOnlyBeans() {
    Collection readBeans = new HashSet();
    Collection updateBeans = getUpdatedBeans();
    for (Iterator i = _allBeansById.values().iterator(); i.hasNext();) {
      KeyableBean uneditedBean = (KeyableBean) i.next();
      // for each bean in _allBeans which is not already in _updatedBeans
      Key id = uneditedBean.getID();
      if (!id.isTemporary() && !updateBeans.contains(uneditedBean)) {
        if (!_insertedIds.contains(id) && !_removedIds.contains(id)) {
          readBeans.add(uneditedBean);
        }
      }
    }
    return readBeans;
  }


  /**
   * Checks run cheapest first and return on the first hit: explicit removals, then additions that
   * were not cancelled, then removed beans pointing at this owner, then edited elements of owned
   * arrays.
   */
  public boolean hasChangedElements(KeyableBean owner, IArrayPropInfoInternal arrayProp) {
    Set addedThenRemovedIds = Collections.EMPTY_SET;
    ArrayDelta delta = _arrayDeltas.getArrayDelta(ArrayDeltaKey.createKeyFromOwner(owner), arrayProp);
    if (delta != null) {
      if (!delta.getRemovedIds().isEmpty()) {
        return true; // This arrayProp has a removed element calculate not worrying about inserted/updated elements of this arrayProp
      }
      addedThenRemovedIds = filterAddedThenRemovedIds(delta);
      if (addedThenRemovedIds.size() < delta.getAddedIds().size()) {
        return true; // This arrayProp has an added element calculate not worrying about inserted/updated elements of this arrayProp
      }
    }

    // Now check whether any removed bean was an element of this array
    Object ownerId = getArrayOwnerId(owner, arrayProp);
    for (Iterator i = _removedIds.iterator(); i.hasNext();) {
      Key removedId = (Key) i.next();
      if (!addedThenRemovedIds.contains(removedId)) {
        if (!removedId.isTemporary()) { //if a bean in the removeIds set is temporary, it must have been inserted and then removed
          if (isElementOf(ownerId, arrayProp, get(removedId))) {
            return true; // The removed bean is an element of this array
          }
        }
      }
    }

    // For arrays that are not owned, edits to an element do not count as a change to the array.
    if (arrayProp.isOwned()) {
      // check updated beans
      Collection<Bean> beansToIterateOver = getUpdatedBeansForArray(ownerId, arrayProp);
      for (Bean possibleElement : beansToIterateOver) {
        // An edited element counts only if its type declares this array's FK as one of its owner
        // links.
        if (possibleElement.getIntrinsicType().getTypeInfo_Entity().getCachedOwnerLinksInDMFile().contains(arrayProp.getAssociatedProperty())) {
          return true;
        }
      }
    }

    // Neither removed, inserted nor updated are changed for this array (or its delta)
    return false;
  }

  public ArrayChanges getArrayChangeSummary(KeyableBean owner, IArrayPropertyInfo arrayProp) {
    return new ArrayChanges(owner, arrayProp);
  }


  /**
   * Returns a set of added/removed keys which canceled each other out
   */
  private Set filterAddedThenRemovedIds(ArrayDelta delta) {
    if (_removedIds.isEmpty() || delta.getAddedIds().isEmpty()) {
      return Collections.EMPTY_SET;
    } else {
      // Return the overlap of elements in the added list and the removed list
      Set addedThenRemovedIds = new HashSet();

      // We will iterate over the smaller set of the two
      if (delta.getAddedIds().size() < _removedIds.size()) {
        for (Iterator i = delta.getAddedIds().iterator(); i.hasNext();) {
          Key addedId = (Key) i.next();
          if (_removedIds.contains(addedId)) {
            addedThenRemovedIds.add(addedId);
          }
        }
      } else {
        for (Iterator i = _removedIds.iterator(); i.hasNext();) {
          Key removedId = (Key) i.next();
          if (delta.getAddedIds().contains(removedId)) {
            addedThenRemovedIds.add(removedId);
          }
        }
      }
      return addedThenRemovedIds;
    }
  }

  /**
   * Return true iff the ownerId owns possibleElement
   */
  private boolean isElementOf(Object ownerId, IArrayPropertyInfo arrayProp, KeyableBean possibleElement) {

    IEntityType arrayedType = InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType();
    if (TypeUtil.isNominallyOrStructurallyAssignable(arrayedType, possibleElement.getIntrinsicType())) {
      // The element's array FK must point at this owner
      IEntityPropertyInfo arrayFk = InternalMethods.asIArrayPropInfoInternal(arrayProp).getAssociatedProperty();
      Object currentContainerId = getArrayOwnerIdFromChild(possibleElement, arrayFk);
      if (ownerId.equals(currentContainerId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null bean is ignored. The contains check stops the recursion from revisiting a bean, which
   * also ends loops in owner links. Inserted and removed beans are never added and their owners
   * are not walked through them.
   */
  private void addUpdatedBean(KeyableBean updated, Set updatedBeans) {
    if (updated != null) {
      Key id = updated.getID();
      if (!_insertedIds.contains(id) && !_removedIds.contains(id)) {
        if (!updatedBeans.contains(updated)) {
          updatedBeans.add(updated);
          addParentOwners(updated, updatedBeans);
        }
      }
    }
  }

  /**
   * Add all the parent owners along an FK *in this bundle*.
   */
  private void addParentOwners(KeyableBean child, Set updatedBeans) {
    List<ILinkPropertyInfo> fksToOwner = child.getIntrinsicType().getTypeInfo_Entity().getCachedOwnerLinksInDMFile();
    for (ILinkPropertyInfo fkToOwner : fksToOwner) {
      Object ownerId = getArrayOwnerIdFromChild(child, fkToOwner);
      if (ownerId instanceof EffDatedKey) {
        // this is a parent owner of an eff dated array with an eff dated
        // parent.  Check out all the versions.
        EffDatedVersionListImpl ownerVersions = new EffDatedVersionListImpl(_bundle, (EffDatedKey) ownerId);
        for (EffDated version : ownerVersions.getAllVersionsUntyped()) {
          addUpdatedBean(version, updatedBeans);
        }
      } else {
        // The parent owner isn't eff dated, and/or the link to it isn't
        // eff dated
        KeyableBean owner = _bundle.loadBean((Key) ownerId);
        addUpdatedBean(owner, updatedBeans);
      }
    }
  }

  /**
   * Returns an EffDatedKey built from the child's branch id and the parent key only when both the
   * parent type and the link are eff-dated. The child must then be EffDated or the cast fails.
   * Otherwise the raw Key is returned, which may be null.
   */
  private Object getArrayOwnerIdFromChild(Bean child, IEntityPropertyInfo fkToOwner) {
    Key parentId = (Key) InternalMethods.asBeanInternal(child).getRawFieldValue(fkToOwner);
    Object result;
    if (parentId != null &&
            InternalMethods.asIEntityTypeInternal(parentId.getType()).isEffDated() &&
            InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) fkToOwner).isEffDated()) {
      result = new EffDatedKey(InternalMethods.asEffDatedInternal((EffDated) child).getBranchId(), parentId);
    } else {
      result = parentId;
    }
    return result;
  }


  /**
   * Must produce the same form as getArrayOwnerIdFromChild for the same array, or owner and
   * element ids never compare equal.
   */
  private Object getArrayOwnerId(KeyableBean owner, IArrayPropertyInfo array) {
    Object result;
    if (InternalMethods.asIArrayPropInfoInternal(array).isEffDated() &&
            owner instanceof EffDated) {
      result = ((EffDated) owner).getEffDatedKey();
    } else {
      result = owner.getID();
    }
    return result;
  }

  /**
   * Ids missing from the bean map come back as null entries.
   */
  private Collection getEditedBeans() {
    List edited = new ArrayList();
    for (Iterator i = _editedIds.iterator(); i.hasNext();) {
      Key id = (Key) i.next();
      edited.add(get(id));
    }
    return edited;
  }


  private KeyableBean get(Key id) {
    return (KeyableBean) _allBeansById.get(id);
  }


  /**
   * Added, removed and updated elements of one array, all computed in the constructor. The getters
   * return the internal lists themselves.
   */
  public class ArrayChanges {

    private List _added;
    private List _removed;
    private List _updated;

    public ArrayChanges(KeyableBean owner, IArrayPropertyInfo arrayProp) {
      _added = new ArrayList();
      _removed = new ArrayList();
      _updated = new ArrayList();

      // populate _added and _removed
      Set alreadyChanged = new HashSet();
      Set addedThenRemovedIds = Collections.EMPTY_SET;

      // Look up the added/removed elements
      ArrayDelta delta = _arrayDeltas.getArrayDelta(ArrayDeltaKey.createKeyFromOwner(owner), arrayProp);
      if (delta != null) {
        // First filter out anything that canceled itself out (added and removed)
        addedThenRemovedIds = filterAddedThenRemovedIds(delta);
        for (Iterator i = delta.getAddedIds().iterator(); i.hasNext();) {
          Key id = (Key) i.next();
          // Additions that were cancelled by a removal are left out of both _added and
          // alreadyChanged.
          if (!addedThenRemovedIds.contains(id)) {
            _added.add(get(id));
            alreadyChanged.add(id); // this bean has been *explicitly* added (so we don't need to add it again later)
          }
        }
        for (Iterator i = delta.getRemovedIds().iterator(); i.hasNext();) {
          Key id = (Key) i.next();
          _removed.add(get(id));
          alreadyChanged.add(id);// this bean has been *explicitly* removed (so we don't need to remove it again later)
        }
      }


      // Add the removed beans that were elements of this array
      Object ownerId = getArrayOwnerId(owner, arrayProp);
      for (Iterator i = _removedIds.iterator(); i.hasNext();) {
        Key removedId = (Key) i.next();
        // Uses this array's cancelled ids only, unlike computeUpdatedBeans, which collects them
        // across all owned arrays.
        if (!addedThenRemovedIds.contains(removedId) && !alreadyChanged.contains(removedId)) {
          if (!removedId.isTemporary()) { //if a bean in the removeIds set is temporary, it must have been inserted and then removed
            KeyableBean possibleElement = get(removedId);
            if (isElementOf(ownerId, arrayProp, possibleElement)) {
              _removed.add(possibleElement);
            }
          }
        }
      }

      // Check through all the updated elements and returns those that are of the correct array type and array owner
      // but ONLY if we didn't request the individual element to be added or removed (alreadyChanged).
      // Otherwise the delta will explicitly specify how the array fk was set to this bean.
      for (Iterator i = getEditedBeans().iterator(); i.hasNext();) {
        KeyableBean possibleElement = (KeyableBean) i.next();
        // Inserted and removed beans are reported through the delta or the removed pass, never as
        // updates.
        if (!_insertedIds.contains(possibleElement.getID()) && !_removedIds.contains(possibleElement.getID())) {
          if (!alreadyChanged.contains(possibleElement.getID())) {
            // Is this the right array type?
            IEntityType arrayedType = InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType();
            if (TypeUtil.isNominallyOrStructurallyAssignable(arrayedType, possibleElement.getIntrinsicType())) {
              // Is this bean associated with this particular array?  We check to see if the associated array
              // fk is the same as the current ownerId.
              IEntityPropertyInfo arrayFk = InternalMethods.asIArrayPropInfoInternal(arrayProp).getAssociatedProperty();
              Object currentContainerId = getArrayOwnerIdFromChild(possibleElement, arrayFk);
              if (ownerId.equals(currentContainerId)) {
                _updated.add(possibleElement);
              }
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
