package com.elnovio.pl.system.cache2;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.entity.EffDatedBranchEvictionKey;
import com.elnovio.pl.system.entity.EffDatedMergeBaseEvictionKey;
import com.elnovio.pl.system.entity.EffDatedVersionKey;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.EffDated;
import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Description of a single cache action.
 */
public class CacheChange {
  /**
   * Types get their index from declaration order, and getType maps _type back through that index,
   * so reordering or inserting constants changes which Type a stored int means.
   */
  public static final Type INSERTED = new Type("Inserted");
  public static final Type UPDATED = new Type("Updated");
  public static final Type REMOVED = new Type("Removed");

  public static class Type {
    private static final List<Type> _members = new ArrayList<Type>();
    private final int _index;

    public static Type[] getAll() {
      return _members.toArray(new Type[_members.size()]);
    }

    @Override
    public String toString() {
      return _name;
    }

    private final transient String _name;

    private Type(String name) {
      _index = _members.size();
      _name = name;
      _members.add(this);
    }
  }

  public static final CacheChange[] EMPTY_ARRAY = new CacheChange[0];

  private int _type;
  private VersionedKey _versionKey;
  private Set<ArrayChange> _arrayChanges = Collections.emptySet();
  private transient boolean _applied = false;

  public CacheChange(Versionable bean, Type type, CommitOptions commitOptions) {
    // Only persisted ids are accepted.
    if (bean.getID().isTemporary()) {
      throw new IllegalArgumentException("Cannot construct a CacheChange with a temporary bean.");
    }
    // logic: if we ignore version conflicts, we tolerate different versions; otherwise we must match the value we
    // are committing
    if (UPDATED.equals(type) && commitOptions.ignoreVersionConflicts()) {
      // Only UPDATED honors the ignore flag; inserts and removals carry the bean version, which a
      // removal written while ignoring version conflicts does not have.
      _versionKey = new VersionedKey(bean.getID());
    } else {
      _versionKey = new VersionedKey(bean);
    }
    _type = type._index;
    findArrayChanges(bean);
  }

  public CacheChange(EffDated bean, Type type, CommitOptions commitOptions) {
    if (bean.getID().isTemporary()) {
      throw new IllegalArgumentException("Cannot construct a CacheChange with a temporary bean.");
    }
    // logic: if we ignore version conflicts, we tolerate different versions; otherwise we must match the value we
    // are committing
    if (UPDATED.equals(type) && commitOptions.ignoreVersionConflicts()) {
      _versionKey = new EffDatedVersionKey(bean.getID(), bean.getEffDatedKey());
    } else {
      _versionKey = new EffDatedVersionKey(bean.getID(), bean.getBeanVersion(), bean.getEffDatedKey());
    }
    _type = type._index;
    findArrayChanges(bean);
  }


  /**
   * With no version in the key, the eviction applies whatever version is cached, and no array
   * changes are recorded.
   */
  public static CacheChange evictBean(Key id) {
    return new CacheChange(new VersionedKey(id), UPDATED); // UPDATE==evict
  }

  /**
   * Instruct the cache to evict all beans for an eff dated branch
   * @param id branch id
   * @return the instruction
   */
  public static CacheChange evictBranch(Key id) {
    return new CacheChange(new EffDatedBranchEvictionKey(id), UPDATED); // UPDATE==evict
  }

  public static CacheChange evictMergeBases(Key branchId) {
    return new CacheChange(new EffDatedMergeBaseEvictionKey(branchId), UPDATED); // UPDATE==evict
  }

  /**
   * A null id is rejected along with a temporary one.
   */
  private CacheChange(VersionedKey key, Type type) {
    Key id = key.getId();
    if (id != null && !id.isTemporary()) {
      _versionKey = key;
      _type = type._index;
    } else {
      throw new IllegalArgumentException("Cannot create CacheChange for temporary id");
    }
  }

  public VersionedKey getVersionKey() {
    return _versionKey;
  }

  private boolean isEffDated() {
    return InternalMethods.asIEntityTypeInternal(getVersionKey().getId().getType()).isEffDated();
  }

  private boolean isBranchEviction() {
    return _versionKey instanceof EffDatedBranchEvictionKey;
  }

  public boolean isApplied() {
    return _applied;
  }

  public void setApplied() {
    _applied = true;
  }

  protected EffDatedVersionKey getEffDatedVersionKey() {
    return (EffDatedVersionKey) _versionKey;
  }

  public ArrayChange[] getArrayChanges() {
    return _arrayChanges.toArray(new ArrayChange[_arrayChanges.size()]);
  }

  public Type getType() {
    return Type._members.get(_type);
  }

  /**
   * Applies to the cache.
   */
  public void applyToCache(GlobalCache cache) {
    // Applying is idempotent per instance. _applied is transient and never written, so a change
    // built by read always starts unapplied.
    if (isApplied()) {
      return;
    }
    // Every kind except an insert evicts first; an eviction key is routed to its bulk eviction.
    if (!isInserted()) {
      if (isBranchEviction()) {
        cache.evictBranch(getVersionKey().getId());
      } else if (isMergeBaseEviction()) {
        cache.evictMergeBases(getVersionKey().getId());
      } else {
        cache.evictBeanIfVersionOld(getVersionKey());
      }
    }
    // in case this entity is eff dated, then update the eff dated ids cache
    if (isEffDated()) {
      if (isInserted()) {
        cache.addEffDatedId(getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId());
      } else if (isRemoved()) {
        cache.removeEffDatedId(getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId());
      }
    }
    // in case there are any array changes, then update the array cache
    Map<Key, Map<IArrayPropInfoInternal, ArrayChangeSet>> containerToArray = new HashMap<Key, Map<IArrayPropInfoInternal, ArrayChangeSet>>();
    for (ArrayChange change : getArrayChanges()) {
      Key containerId = change.getContainerId();
      Map<IArrayPropInfoInternal, ArrayChangeSet> arrayToChanges = containerToArray.get(containerId);
      if (arrayToChanges == null) {
        arrayToChanges = new HashMap<IArrayPropInfoInternal, ArrayChangeSet>();
        containerToArray.put(containerId, arrayToChanges);
      }
      Key elementId = getVersionKey().getId();
      ArrayChangeSet arrayChanges = arrayToChanges.get(change.getArray());
      if (arrayChanges == null) {
        arrayChanges = new ArrayChangeSet();
        arrayToChanges.put((IArrayPropInfoInternal) change.getArray(), arrayChanges);
      }
      arrayChanges.add(change, elementId);
    }
    // update the eff dated and non eff dated array ids caches
    for (Key containerId : containerToArray.keySet()) {
      Map<IArrayPropInfoInternal, ArrayChangeSet> arrayToChanges = containerToArray.get(containerId);
      for (IArrayPropInfoInternal arrayPropInfoInternal : arrayToChanges.keySet()) {
        ArrayChangeSet arrayChangeSet = arrayToChanges.get(arrayPropInfoInternal);
        if (arrayPropInfoInternal.hasEffDatedContainer()) {
          // Casts the key, so a change touching an array with an eff dated container must carry an
          // EffDatedVersionKey. The container is keyed in the same branch as this bean.
          Key branchId = getEffDatedVersionKey().getEffDatedKey().getBranchId();
          EffDatedKey effDatedKey = new EffDatedKey(branchId, containerId);
          cache.addAndRemoveEffDatedArrayIds(effDatedKey, arrayPropInfoInternal, arrayChangeSet.added, arrayChangeSet.removed);
        } else {
          cache.addAndRemoveArrayIds(containerId, arrayPropInfoInternal, arrayChangeSet.added, arrayChangeSet.removed);
        }
      }
    }
    // This is set only after every cache call returns, so an exception part way leaves the change
    // unapplied and a retry reruns all steps.
    setApplied();
  }

  private boolean isMergeBaseEviction() {
    return _versionKey instanceof EffDatedMergeBaseEvictionKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CacheChange that = (CacheChange) o;

    // Equality covers type, key and array changes; _applied is left out.
    if (_type != that._type) {
      return false;
    }
    if (!_arrayChanges.equals(that._arrayChanges)) {
      return false;
    }
    if (!_versionKey.equals(that._versionKey)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_type, _versionKey, _arrayChanges);
  }

  @Override
  public String toString() {
    return getType() + ": " + _versionKey + " " + _arrayChanges;
  }

  /**
   * Writes a serialized representation to the passed in stream.
   *
   * @param out   stream to write a serialized form to
   */
  public void write(ObjectOutput out) throws IOException {
    // The type is not written; the reader must pass it to read. A size of -1 marks a null set,
    // which read restores as null.
    CacheChangeSerializationUtil.writeVersionKey(out, _versionKey);
    if (_arrayChanges == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(_arrayChanges.size());
      for (ArrayChange arrayChange : _arrayChanges) {
        arrayChange.write(out);
      }
    }
  }

  /**
   * Reads a new representation from the passed in stream.
   *
   * @param in    stream to read a serialized form from
   * @param type  type of the change to create
   * @return a new cache change instance
   */
  public static CacheChange read(ObjectInput in, Type type) throws ClassNotFoundException, IOException {
    // Goes through the private constructor, so a null or temporary id in the stream throws.
    CacheChange change = new CacheChange(CacheChangeSerializationUtil.readVersionKey(in), type);
    int arrayChangesSize = in.readInt();
    if (arrayChangesSize == -1) {
      change._arrayChanges = null;
    } else {
      change._arrayChanges = new HashSet<ArrayChange>();
      for (int i = 0; i < arrayChangesSize; i++) {
        change._arrayChanges.add(ArrayChange.read(in));
      }
    }
    return change;
  }

  /**
   * Defines the array changes associated with this CacheChange instance. A change can be a single "add" or "remove".
   */
  private void findArrayChanges(KeyableBean bean) {
    IEntityType type = bean.getIntrinsicType();
    // These are the arrays whose elements are of this bean's type, each reached through an FK on
    // the bean.
    Collection<? extends IArrayNode> refs = InternalMethods.asIEntityTypeInternal(type).getEventType().getArraysReferingToMe();
    for (IArrayNode arrayNode : refs) {
      // find the array's type
      IEntityType arrayType = (IEntityType) TypeSystem.getByFullName("entity." + arrayNode.getEntityName());
      // find the array
      IArrayPropertyInfo array = (IArrayPropertyInfo) arrayType.getTypeInfo_Entity().getProperty(arrayNode.getName());
      // find the FK from the array element to its original container
      ILinkPropertyInfo fkToContainerFD = InternalMethods.asIArrayPropInfoInternal(array).getAssociatedProperty().asLink();
      if (isInserted()) {
        // adding a new array item of this type: record an addition to its container's array
        Key containerId = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fkToContainerFD);
        // Records the change only when the FK's target type fits the array's owner type; a null FK
        // or a target of another type records nothing for this array.
        if (containerId != null && TypeUtil.isNominallyOrStructurallyAssignable(array.getOwnersType_Entity(), containerId.getType())) {
          addArrayChange(new ArrayChange(array, containerId, true));
        }
      } else if (isRemoved()) {
        // Uses the FK as originally loaded, so the removal targets the container that held the
        // element.
        Key containerId = (Key) bean.getOriginalValue(fkToContainerFD);
        if (containerId != null && TypeUtil.isNominallyOrStructurallyAssignable(array.getOwnersType_Entity(), containerId.getType())) {
          addArrayChange(new ArrayChange(array, containerId, false));
        }
      } else {
        // If we are updating the bean, let's see if its container has changed. If so, we record a removal from its
        // old container's array and an addition to its new container's array.
        // Nothing is done if the FK has not changed.
        if (bean.isFieldChanged(fkToContainerFD)) {
          // addition to the new container's array
          Key containerId = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fkToContainerFD);
          if (containerId != null && TypeUtil.isNominallyOrStructurallyAssignable(array.getOwnersType_Entity(), containerId.getType())) {
            addArrayChange(new ArrayChange(array, containerId, true));
          }
          // removal from the old container's array
          Key oldContainerId = (Key) bean.getOriginalValue(fkToContainerFD);
          if (oldContainerId != null && TypeUtil.isNominallyOrStructurallyAssignable(array.getOwnersType_Entity(), oldContainerId.getType())) {
            addArrayChange(new ArrayChange(array, oldContainerId, false));
          }
        }
      }
    }
  }

  private boolean isRemoved() {
    return getType() == REMOVED;
  }

  private boolean isInserted() {
    return getType() == INSERTED;
  }

  private static final class ArrayChangeSet {
    final Set<Key> added = new HashSet<Key>();
    final Set<Key> removed = new HashSet<Key>();

    void add(ArrayChange change, Key elementId) {
      if (change.isAdd()) {
        added.add(elementId);
      } else {
        removed.add(elementId);
      }
    }
  }

  private void addArrayChange(ArrayChange change) {
    // The initial set is the shared immutable empty set, so it is replaced with a HashSet before
    // the first add.
    if (_arrayChanges.size() == 0) {
      _arrayChanges = new HashSet<ArrayChange>();
    }
    _arrayChanges.add(change);
  }
}
