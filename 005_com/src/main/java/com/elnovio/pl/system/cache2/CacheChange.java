/*
 * Records the cache effect of one committed bean: its id and version key, plus which array
 * properties on container beans gain or lose that bean. The public constructors build the key from
 * a Versionable or EffDated bean and then scan for array changes. The static evict factories build
 * key-only changes typed UPDATED. applyToCache evicts, updates the eff-dated id index, groups
 * array changes per container and array, and then marks itself applied so that repeat calls do
 * nothing. write and read serialize the key and array changes but not the type, so whoever calls
 * read must supply the type.
 */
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
import java.util.Set;

/**
* A change to be propagated to the cache. Changes can
* be removes, inserts, or updates. Consists of the bean's id/version and bookkeeping around
* array changes.
*/
public class CacheChange {
  /**
   * Enum-like type whose instances register themselves in _members as they are constructed;
   * CacheChange stores only the resulting index.
   */
  public static class Type
  {
    private static List<Type> _members = new ArrayList<Type>();

    public static Type[] getAll()
    {
      return _members.toArray( new Type[ _members.size() ] );
    }

    /**
     * Field initializers run before the constructor body adds this instance to _members, so each
     * Type's index equals its position in _members.
     */
    private int _index = _members.size();
    private transient String _name;

    public String toString()
    {
      return _name;
    }

    private Type( String name )
    {
      _name = name;
      _members.add( this );
    }
  }

  /**
   * Declaration order fixes the indexes: INSERTED is 0, UPDATED is 1 and REMOVED is 2.
   */
  public static final Type INSERTED = new Type( "Inserted" );
  public static final Type UPDATED = new Type( "Updated" );
  public static final Type REMOVED = new Type( "Removed" );
  public static final CacheChange[] EMPTY_ARRAY = new CacheChange[0]; 
    
  /**
   * Holds Type._index rather than the Type itself; getType maps it back through Type._members.
   */
  private int _type;
  private VersionedKey _versionKey;
  /**
   * Starts as the shared immutable empty set; addArrayChange replaces it with a HashSet on the
   * first add, and read sets it to null when the count written was -1.
   */
  private Set<ArrayChange> _arrayChanges = Collections.emptySet();
  private transient boolean _applied = false;


  public CacheChange(Versionable bean, Type type, CommitOptions commitOptions) {
    if (bean.getID().isTemporary())
      throw new IllegalArgumentException( "Cannot construct a CacheChange with a temporary bean." );

    // An update that ignores version conflicts gets a key with no version number; every other case
    // carries the bean's current version.
    if (UPDATED.equals( type ) && commitOptions.ignoreVersionConflicts())
      _versionKey = new VersionedKey( bean.getID() );
    else
      _versionKey = new VersionedKey( bean.getID(), bean.getBeanVersion().intValue() );

    _type = type._index;

    // Must run after _type is assigned, because findArrayChanges branches on isInserted and
    // isRemoved.
    findArrayChanges( bean );
  }

  public CacheChange(EffDated bean, Type type, CommitOptions commitOptions) {
    if (bean.getID().isTemporary())
      throw new IllegalArgumentException( "Cannot construct a CacheChange with a temporary bean." );
    
    if (UPDATED.equals( type ) && commitOptions.ignoreVersionConflicts())
      _versionKey = new EffDatedVersionKey( bean.getID(), bean.getEffDatedKey() );
    else
      _versionKey = new EffDatedVersionKey( bean.getID(), bean.getBeanVersion().intValue(), bean.getEffDatedKey() ); 

    _type = type._index;

    findArrayChanges( bean );
  }


  /**
   * The evict factories build key-only changes typed UPDATED, so applyToCache takes its eviction
   * path; they record no array changes.
   */
  public static CacheChange evictBean( Key id )
  {
    return new CacheChange( new VersionedKey( id ), UPDATED );
  }

  /**
   * applyToCache tests the class of this key to call evictBranch instead of a per-bean eviction.
   */
  public static CacheChange evictBranch( Key id )
  {
    return new CacheChange( new EffDatedBranchEvictionKey( id ), UPDATED );
  }

  public static CacheChange evictMergeBases( Key branchId )
  {
    return new CacheChange( new EffDatedMergeBaseEvictionKey( branchId ), UPDATED );
  }

  /**
   * Used by the factories and by read; it rejects a null or temporary id and leaves the array
   * changes empty.
   */
  private CacheChange( VersionedKey key, Type type )
  {
    Key id = key.getId();
    if( id == null || id.isTemporary() )
    {
      throw new IllegalArgumentException( "Cannot create CacheChange for temporary id" );
    }
    _versionKey = key;
    _type = type._index;
  }
  
  public VersionedKey getVersionKey() {
    return _versionKey;
  }
  
  private boolean isEffDated()
  {
    return InternalMethods.asIEntityTypeInternal( getVersionKey().getId().getType() ).isEffDated();
  }

  private boolean isBranchEviction()
  {
    return _versionKey instanceof EffDatedBranchEvictionKey;
  }

  public boolean isApplied() {
    return _applied;
  }
  
  public void setApplied() {
    _applied = true;
  }
  
  /**
   * Callers must reach this only when the key is an EffDatedVersionKey, otherwise the cast throws
   * ClassCastException.
   */
  protected EffDatedVersionKey getEffDatedVersionKey() {
    return (EffDatedVersionKey)_versionKey;
  }
  
  
  /**
   * Returns a new array, so callers cannot alter the underlying set through it.
   */
  public ArrayChange[] getArrayChanges() {
    return _arrayChanges.toArray( new ArrayChange[_arrayChanges.size()] );
  }
  
  public Type getType() {
    return Type._members.get( _type );
  }

  public void applyToCache( GlobalCache cache ) {
    if (isApplied())
      return;

    // Inserts skip eviction; every other type evicts by branch, by merge base, or through
    // evictBeanIfVersionOld with the full key.
    if( !isInserted() )
    {
      if( isBranchEviction() )
      {
        cache.evictBranch( getVersionKey().getId() );
      }
      else if( isMergeBaseEviction() )
      {
        cache.evictMergeBases( getVersionKey().getId() );
      }
      else
      {
        cache.evictBeanIfVersionOld( getVersionKey() );
      }
    }
    // For eff-dated entity types, inserts add the id under its eff-dated key and removals drop it;
    // updates leave that index unchanged.
    if (isEffDated()) {
      if (isInserted()) {
        cache.addEffDatedId( getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId() );        
      } else if (isRemoved()) {
        cache.removeEffDatedId( getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId() );        
      } 
    }
    // Groups changes by container id and then by array property, so each pair gets one cache call
    // carrying all added and removed ids. For example, an update moving the bean from C1 to C2 in
    // array A produces two calls: C1/A with removed {id} and C2/A with added {id}.
    Map<Key, Map<IArrayPropInfoInternal, ArrayChangeSet>> containerToArray = new HashMap<Key, Map<IArrayPropInfoInternal, ArrayChangeSet>>();    
    for (ArrayChange change : getArrayChanges()) {
      Key containerId = change.getContainerId();
      Map<IArrayPropInfoInternal, ArrayChangeSet> arrayToChanges = containerToArray.get( containerId );
      if (arrayToChanges == null) {
        arrayToChanges = new HashMap<IArrayPropInfoInternal, ArrayChangeSet>();
        containerToArray.put( containerId, arrayToChanges);
      }
      // The element is always this change's own bean; an ArrayChange carries only the container
      // and the array.
      Key elementId = getVersionKey().getId();
      ArrayChangeSet arrayChanges = arrayToChanges.get( change.getArray() );
      if (arrayChanges == null) {
        arrayChanges = new ArrayChangeSet();
        arrayToChanges.put( (IArrayPropInfoInternal) change.getArray(), arrayChanges );
      }
      if (change.isAdd()) {
        arrayChanges.added.add( elementId );
      } else {
        arrayChanges.removed.add( elementId );
      }
    }
    
    for (Key containerId : containerToArray.keySet()) {
      Map<IArrayPropInfoInternal, ArrayChangeSet> arrayToChanges = containerToArray.get( containerId );
      for (IArrayPropInfoInternal arrayPropInfoInternal : arrayToChanges.keySet()) {
        ArrayChangeSet arrayChangeSet = arrayToChanges.get( arrayPropInfoInternal );
        // Arrays with an eff-dated container are keyed by this change's branch id plus the
        // container id, so this change's key must be an EffDatedVersionKey here.
        if (arrayPropInfoInternal.hasEffDatedContainer()) {
          Key branchId = getEffDatedVersionKey().getEffDatedKey().getBranchId();
          EffDatedKey effDatedKey = new EffDatedKey( branchId, containerId );
          cache.addAndRemoveEffDatedArrayIds( effDatedKey, arrayPropInfoInternal, arrayChangeSet.added, arrayChangeSet.removed );
        } else {
          cache.addAndRemoveArrayIds( containerId, arrayPropInfoInternal, arrayChangeSet.added, arrayChangeSet.removed );
        }
      }
    }

    // The change is marked applied only after every cache call returns; if one throws, a later
    // call repeats the whole sequence.
    setApplied();
  }

  private boolean isMergeBaseEviction()
  {
    return _versionKey instanceof EffDatedMergeBaseEvictionKey;
  }

  /**
   * Compares type, array changes and key but ignores _applied; hashCode uses the same three
   * fields.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CacheChange that = (CacheChange) o;

    if (_type != that._type) return false;
    if ( ! _arrayChanges.equals(that._arrayChanges)) return false;
    if ( ! _versionKey.equals(that._versionKey)) return false;

    return true;
  }

  public int hashCode() {
    int result = _type;
    result = 31 * result + _versionKey.hashCode();
    result = 31 * result + _arrayChanges.hashCode();
    return result;
  }

  public String toString() {
    return getType() + ": " + _versionKey + " " + _arrayChanges;
  }

  /**
   * Writes the key, then the count of array changes (-1 when the set is null), then each change.
   * The type is not written.
   */
  public void write( ObjectOutput out ) throws IOException {
    CacheChangeSerializationUtil.writeVersionKey( out, _versionKey );
    if (_arrayChanges == null) {
      out.writeInt( -1 );
    } else {
      out.writeInt( _arrayChanges.size() );
      for( ArrayChange arrayChange : _arrayChanges )
      {
        arrayChange.write( out );
      }
    }
  }

  /**
   * Goes through the private constructor, so a null or temporary id is rejected. A count of 0
   * yields an empty HashSet and -1 restores null.
   */
  public static CacheChange read(ObjectInput in, Type type) throws ClassNotFoundException, IOException {
    CacheChange change = new CacheChange(CacheChangeSerializationUtil.readVersionKey( in ), type);
    int arrayChangesSize = in.readInt();
    if ( arrayChangesSize == -1) {
      change._arrayChanges = null;
    } else {
      change._arrayChanges = new HashSet<ArrayChange>();
      for( int i = 0 ; i < arrayChangesSize ; i++ )
      {
        change._arrayChanges.add( ArrayChange.read( in ) );
      }
    }
    return change;
  }

  /**
   * For every array whose elements are this bean's type, finds the foreign key from the bean to
   * the array's container. Inserts record an add to the current container and removals record a
   * remove from the original one. Updates record both, but only when the key changed. A container
   * is used only when it is non-null and its type is assignable to the array's owner type, so keys
   * pointing at other entity types are skipped.
   */
  private void findArrayChanges(KeyableBean bean) {
    IEntityType type = bean.getIntrinsicType();
    Collection<? extends IArrayNode> refs = InternalMethods.asIEntityTypeInternal( type )
            .getEventType()
            .getArraysReferingToMe();
    for (IArrayNode arrayNode : refs) {
      // Resolves the container entity type by prefixing "entity." to the node's entity name, then
      // looks up the array property by the node's name.
      IEntityType arrayType = (IEntityType) TypeSystem.getByFullName( "entity." + arrayNode.getEntityName() );
      IArrayPropertyInfo array = (IArrayPropertyInfo) arrayType.getTypeInfo_Entity().getProperty( arrayNode.getName() );
      // Foreign key from this bean to the array's container
      ILinkPropertyInfo fkToContainerFD = InternalMethods.asIArrayPropInfoInternal( array ).getAssociatedProperty().asLink();
      if (isInserted()) {
        Key containerId = (Key) InternalMethods.asKeyableBeanInternal( bean ).getRawFieldValue( fkToContainerFD );
        if ( containerId != null && TypeUtil.isNominallyOrStructurallyAssignable( array.getOwnersType_Entity(), containerId.getType() ) ) {
          addArrayChange( new ArrayChange( array, containerId, true ) );
        }
      } else if (isRemoved()) {
        Key containerId = (Key) bean.getOriginalValue( fkToContainerFD );
        if ( containerId != null && TypeUtil.isNominallyOrStructurallyAssignable( array.getOwnersType_Entity(), containerId.getType() ) ) {
          addArrayChange( new ArrayChange( array, containerId, false ) );
        }
      } else {
        // If the foreign key is unchanged, nothing is recorded. If it moved from C1 to C2, this
        // records an add for C2 and a remove for C1.
        if (bean.isFieldChanged( fkToContainerFD )) {
          Key containerId = (Key) InternalMethods.asKeyableBeanInternal( bean ).getRawFieldValue( fkToContainerFD );          
          if ( containerId != null && TypeUtil.isNominallyOrStructurallyAssignable( array.getOwnersType_Entity(), containerId.getType() ) ) {
            addArrayChange( new ArrayChange( array, containerId, true ) );
          }
          Key oldContainerId = (Key) bean.getOriginalValue( fkToContainerFD );
          if ( oldContainerId != null && TypeUtil.isNominallyOrStructurallyAssignable( array.getOwnersType_Entity(), oldContainerId.getType() ) ) {
            addArrayChange( new ArrayChange( array, oldContainerId, false ) );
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

  /**
   * Replaces the immutable empty set before the first add; ArrayChange equality makes duplicate
   * adds collapse.
   */
  private void addArrayChange( ArrayChange change ) {
    if( _arrayChanges.size() == 0 ) {
      _arrayChanges = new HashSet<ArrayChange>();
    }
    _arrayChanges.add( change );
  }

  /**
   * Mutable added and removed buffers for one container and array pair, filled and consumed within
   * applyToCache.
   */
  private static class ArrayChangeSet
  {
    public Set<Key> added = new HashSet<Key>();
    public Set<Key> removed = new HashSet<Key>();
  }
}
