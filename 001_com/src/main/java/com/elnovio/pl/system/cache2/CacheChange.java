/*
 * Records one database change as a versioned key plus a change kind and, for bean-based changes, a
 * set of array-membership changes, then replays it onto a CacheChangeHandler. The bean
 * constructors build a VersionedKey or EffDatedVersionKey and scan the array properties that can
 * hold the bean to note which containers gained or lost it. evictBean and evictBranch build
 * UPDATED changes with no array entries. applyToCache first evicts, then keeps effective-dated id
 * sets and container arrays in step, and flags itself applied. The kind is stored as an index into
 * the Type registry so it survives serialization.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.entity.EffDatedBranchEvictionKey;
import com.elnovio.pl.system.entity.EffDatedVersionKey;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a change to the cache due to a DB change.  Does not
 * represent actual entities, only the IDs of the entities that changed.
 */
public class CacheChange
  implements Serializable
{
  /**
   * Enum-like change kinds kept in a static registry in creation order, so INSERTED, UPDATED and
   * REMOVED get indexes 0, 1 and 2.
   */
  public static class Type
  {
    private static List<Type> _members = new ArrayList<Type>();
    /**
     * The field initializer runs before the constructor body adds this instance, so each Type
     * takes the list size as it was before its own add.
     */
    private int _index = _members.size();
    private transient String _name;

    public static Type[] getAll()
    {
      return _members.toArray( new Type[_members.size()] );
    }

    @Override
    public String toString()
    {
      return _name;
    }

    private Type(String name)
    {
      _name = name;
      _members.add( this );
    }

    /**
     * Swaps a deserialized copy for the registered instance with the same index, so identity
     * checks like getType() == REMOVED still hold and the transient name is not lost.
     */
    Object readResolve()
    {
      return _members.get( _index );
    }
  }

  public static final Type INSERTED = new Type( "Inserted" );
  public static final Type UPDATED = new Type( "Updated" );
  public static final Type REMOVED = new Type( "Removed" );
  public static final CacheChange[] EMPTY_ARRAY = new CacheChange[0];

  /**
   * Holds the Type's index rather than the Type; getType maps it back through the registry.
   */
  private int _type;
  private VersionedKey _versionKey;
  /**
   * Starts as the shared immutable empty set; addArrayChange swaps in a HashSet on the first add,
   * so nothing else may add to it directly.
   */
  private Set<ArrayChange> _arrayChanges = Collections.emptySet();
  /**
   * Transient, so a deserialized change always starts as not yet applied.
   */
  private transient boolean _applied = false;

  public CacheChange( VersionableBean bean, Type type )
  {
    this( new VersionedKey( bean ), type );
    // Must run after the delegated constructor has set _type, because findArrayChanges branches on
    // isInserted and isRemoved.
    findArrayChanges( bean );
  }

  public CacheChange( EffDated bean, Type type )
  {
    this( new EffDatedVersionKey( bean ), type );
    findArrayChanges( bean );
  }
  
  public static CacheChange evictBean( Key id ) {
    return new CacheChange( new VersionedKey(id), UPDATED );
  }
  
  public static CacheChange evictBranch( Key branchKey ) {
    // The branch-eviction key makes isBranchEviction true, so applyToCache calls evictBranch for
    // the whole branch instead of evicting by version.
    return new CacheChange( new EffDatedBranchEvictionKey( branchKey ), UPDATED );
  }

  private CacheChange( VersionedKey key, Type type )
  {
    Key id = key.getId();
    // Rejects null and temporary ids with IllegalArgumentException.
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

  /**
   * Returns true if a change is attached to an effectively dated object.
   * @return true if a change is attached to an effectively dated object, false otherwise
   */
  private boolean isEffDated()
  {
    return getVersionKey().getId().getType().isEffDated();
  }

  /**
   * Returns true if this key is an entire branch eviction
   */
  private boolean isBranchEviction()
  {
    return _versionKey instanceof EffDatedBranchEvictionKey;
  }

  /**
   * Determines whether this change has been applied to a cache or not.
   * @return true if the change has previously been applied, false otherwise.
   */
  public boolean isApplied()
  {
    return _applied;
  }

  /**
   * Marks this change as applied to a cache.
   */
  public void setApplied()
  {
    _applied = true;
  }

  /**
   * Returns the version key as an effective-dated version key.
   * @return the effective-dated version key
   */
  protected EffDatedVersionKey getEffDatedVersionKey()
  {
    // currently always a runtime error if it won't cast.
    return (EffDatedVersionKey) _versionKey;
  }

  public ArrayChange[] getArrayChanges()
  {
    return _arrayChanges.toArray( new ArrayChange[_arrayChanges.size()] );
  }

  public Type getType()
  {
    return Type._members.get( _type );
  }

  public void applyToCache( CacheChangeHandler cache )
  {
    if(  isApplied() )
    {
      return;
    }

    // the inserted case means cache is not aware of it yet.
    if( !isInserted() )
    {
      if (isBranchEviction()) {
        cache.evictBranch(getVersionKey().getId());
      } else {
        cache.evictBeanIfVersionOld( getVersionKey() );
      }
    }

    // Decided by the key's entity type, not by the key's class; UPDATED changes leave the
    // effective-dated id sets untouched.
    if( isEffDated() )
    {
      if( isInserted() )
      {
        cache.addEffDatedId( getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId() );
      }
      else if( isRemoved() )
      {
        cache.removeEffDatedId( getEffDatedVersionKey().getEffDatedKey(), getEffDatedVersionKey().getId() );
      }
    }

    for( ArrayChange change : getArrayChanges() )
    {
      Key elementId = getVersionKey().getId();
      Key containerId = change.getContainerId();
      IArrayPropInfoInternal array = (IArrayPropInfoInternal) change.getArray();
      if ( array.hasEffDatedContainer() )
      {
        // An effective-dated container is keyed by this change's branch id plus the container id,
        // so this path needs the version key to be an EffDatedVersionKey.
        Key branchId = getEffDatedVersionKey().getEffDatedKey().getBranchId();
        EffDatedKey edk = new EffDatedKey(branchId, containerId);
        if( change.isAdd() )
        {
          cache.addEffDatedArrayId( edk, change.getArray(), elementId );
        }
        else
        {
          cache.removeEffDatedArrayId( edk, change.getArray(), elementId );
        }
      }
      else
      {
        if( change.isAdd() )
        {
          cache.addArrayId( containerId, change.getArray(), elementId );
        }
        else
        {
          cache.removeArrayId( containerId, change.getArray(), elementId );
        }
      }
    }

    // Set only after every handler call returns; if one throws, a later call replays the whole
    // change from the start.
    setApplied();
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    CacheChange that = (CacheChange) o;

    // Equality and hashCode ignore the applied flag, so an applied change still equals a fresh
    // copy of it.
    if( _type != that._type ) return false;
    if( !_arrayChanges.equals( that._arrayChanges ) ) return false;
    if( !_versionKey.equals( that._versionKey ) ) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _type;
    result = 31 * result + _versionKey.hashCode();
    result = 31 * result + _arrayChanges.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return getType() + ": " + _versionKey + " " + _arrayChanges;
  }

  /**
   * For each array whose elements are of this bean's type, reads the foreign key to the container.
   * An insert adds to the current container, a remove drops from the original one, and an update
   * acts only if the key changed. For example, moving from container A to B records an add for B
   * and a remove for A. Containers not of the array owner's type are skipped.
   */
  @SuppressWarnings({"unchecked"})
  private void findArrayChanges( KeyableBean bean )
  {
    final IEntityType type = bean.getEntityIntrinsicType();
    Collection<ArrayNode> refs = type.getEventType().getArraysReferingToMe();

    for( final ArrayNode arrayNode : refs )
    {
      // Resolves the container entity type by prefixed name, then finds the array property on it
      // by the node's name.
      final IEntityType arrayType = (IEntityType) TypeSystem.getByFullName( CarbonEntityTypeLoader.ENTITY_PREFIX + arrayNode.getEntityName() );
      final IArrayPropertyInfo array = (IArrayPropertyInfo) arrayType.getTypeInfo().getProperty( arrayNode.getName() );
      final ILinkPropertyInfo fkToContainerFD = array.getAssociatedProperty().asLink();

      if( isInserted() )
      {
        Key containerId = (Key) bean.getFieldValue( fkToContainerFD );
        if( containerId != null && array.getOwnersType().isAssignableFrom( containerId.getType() ) )
        {
          addArrayChange( new ArrayChange( array, containerId, true ) );
        }
      }
      else if( isRemoved() )
      {
        Key containerId = (Key)bean.getOriginalValue( fkToContainerFD );
        if( containerId != null && array.getOwnersType().isAssignableFrom( containerId.getType() ) )
        {
          addArrayChange( new ArrayChange( array, containerId, false ) );
        }
      }
      else
      {
        if( ( bean.isFieldChanged( fkToContainerFD ) ) )
        {
          Key containerId = (Key) bean.getFieldValue( fkToContainerFD );
          if( containerId != null && array.getOwnersType().isAssignableFrom( containerId.getType() ) )
          {
            addArrayChange( new ArrayChange( array, containerId, true ) );
          }
          Key oldContainerId = (Key) bean.getOriginalValue( fkToContainerFD );
          if( oldContainerId != null && array.getOwnersType().isAssignableFrom( oldContainerId.getType() ) )
          {
            addArrayChange( new ArrayChange( array, oldContainerId, false ) );
          }
        }
      }
    }
  }

  private boolean isRemoved()
  {
    return getType() == REMOVED;
  }

  private boolean isInserted()
  {
    return getType() == INSERTED;
  }

  private void addArrayChange( ArrayChange change )
  {
    // A zero size means the set is still the shared empty set, which cannot be added to.
    if( _arrayChanges.size() == 0 )
    {
      _arrayChanges = new HashSet<ArrayChange>();
    }
    _arrayChanges.add( change );
  }
}
