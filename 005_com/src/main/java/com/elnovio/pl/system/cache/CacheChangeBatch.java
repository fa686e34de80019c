package com.elnovio.pl.system.cache;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.EffDated;
import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A committed set of bean changes, grouped as inserted, updated and removed, and serialized in
 * that order.
 */
public class CacheChangeBatch implements Externalizable
{
  private CacheChange[] _inserted;
  private CacheChange[] _updated;
  private CacheChange[] _removed;
  
  public CacheChangeBatch( ChangedBeans changes, CommitOptions commitOptions )
  {
    // Beans that fail the filter in createCacheChanges are dropped, so a batch can be empty even
    // though beans changed.
    _inserted = createCacheChanges( CacheChange.INSERTED, changes.getInsertedBeans(), commitOptions );
    _updated = createCacheChanges( CacheChange.UPDATED, changes.getUpdatedBeans(), commitOptions );
    _removed = createCacheChanges( CacheChange.REMOVED, changes.getRemovedBeans(), commitOptions );
  }
  
  /**
   * The arrays are stored as given, not copied.
   */
  public CacheChangeBatch( CacheChange[] inserted, CacheChange[] updated, CacheChange[] removed )
  {
    _inserted = inserted;
    _updated = updated;
    _removed = removed;
  }
  
  public void merge( CacheChangeBatch batch )
  {
    _inserted = ( CacheChange[] ) CollectionUtil.mergeArrays( _inserted, batch._inserted); 
    _updated = ( CacheChange[] ) CollectionUtil.mergeArrays( _updated, batch._updated );
    _removed = ( CacheChange[] ) CollectionUtil.mergeArrays( _removed, batch._removed );
  }

  /**
   * Constructs a CacheChangeBatch that has no CacheChanges associated with it.  Needed for externalization.
   */
  public CacheChangeBatch()
  {
  }

  public CacheChange[] getInserted()
  {
    // The clone is shallow: callers get their own array, but the CacheChange entries are shared
    // with this batch.
    return ( CacheChange[] ) _inserted.clone();
  }

  public CacheChange[] getInsertedOfBeanClass( IEntityType beanClass )
  {
    return filterOnBeanClass( _inserted, beanClass );
  }

  public CacheChange[] getUpdated()
  {
    return ( CacheChange[] ) _updated.clone();
  }

  public void addUpdated( List updated )
  {
    // Every element must be a CacheChange, otherwise toArray throws ArrayStoreException.
    _updated = ( CacheChange[] ) CollectionUtil.mergeArrays(_updated, ( CacheChange[] ) updated.toArray( CacheChange.EMPTY_ARRAY ));
  }

  public CacheChange[] getUpdatedOfBeanClass( IEntityType beanClass )
  {
    return filterOnBeanClass( _updated, beanClass );
  }

  public CacheChange[] getRemoved()
  {
    return ( CacheChange[] ) _removed.clone();
  }

  public CacheChange[] getRemovedOfBeanClass( IEntityType beanClass )
  {
    return filterOnBeanClass( _removed, beanClass );
  }

  /**
   * Returns true if and only if this batch contains no changes.
   */
  public boolean isEmpty()
  {
    // All three groups must be non-null here.
    return _inserted.length == 0 && _updated.length == 0 && _removed.length == 0;
  }

  /**
   * Applies all of the changes in this CacheChangeBatch to the given Cache
   */
  public void applyToCache( GlobalCache cache )
  {
    // Applied in this order: inserts, then updates, then removes.
    applyChangesToCache( _inserted, cache );
    applyChangesToCache( _updated, cache );
    applyChangesToCache( _removed, cache );
  }

  /**
   * Returns true if and only if the given bean class having any changes in this
   * CacheChangeBatch.
   *
   * @return true if and only if the given bean class has any changes in this
   *         CacheChangeBatch.
   */
  public boolean containsChangesFor( IEntityType beanType )
  {
    // Stops at the first group that has a match.
    return getInsertedOfBeanClass( beanType ).length > 0 ||
           getUpdatedOfBeanClass( beanType ).length > 0 ||
           getRemovedOfBeanClass( beanType ).length > 0;
  }

  /**
   * Returns all CacheChanges for the given the given bean class contained in
   * this batch.
   *
   * @return all CacheChanges for the given the given bean class contained in
   *         this batch.
   */
  public CacheChange[] getAllChangesFor( IEntityType beanType )
  {
    List<CacheChange> allChanges = new ArrayList<CacheChange>();
    // Result order is inserted, then updated, then removed, following the group order within each.
    allChanges.addAll( Arrays.asList( getInsertedOfBeanClass( beanType ) ) );
    allChanges.addAll( Arrays.asList( getUpdatedOfBeanClass( beanType ) ) );
    allChanges.addAll( Arrays.asList( getRemovedOfBeanClass( beanType ) ) );
    return allChanges.toArray( new CacheChange[ allChanges.size() ] );
  }

  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( !( o instanceof CacheChangeBatch ) )
    {
      return false;
    }

    final CacheChangeBatch cacheChangeBatch = ( CacheChangeBatch ) o;

    // Arrays.equals compares element by element, so the same changes in a different order are not
    // equal; hashCode is order-sensitive in the same way.
    if( !Arrays.equals( _inserted, cacheChangeBatch._inserted ) )
    {
      return false;
    }
    if( !Arrays.equals( _removed, cacheChangeBatch._removed ) )
    {
      return false;
    }
    if( !Arrays.equals( _updated, cacheChangeBatch._updated ) )
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = 17;
    // For an empty batch each group hashes to 17, giving 17*37+17=646, then 23919, then 885020.
    result = 37 * result + hashCodeForChanges( _inserted );
    result = 37 * result + hashCodeForChanges( _updated );
    result = 37 * result + hashCodeForChanges( _removed );
    return result;
  }

  public String toString()
  {
    return "inserted = " + Arrays.asList( _inserted ) +
        " updated = " + Arrays.asList( _updated ) +
        " removed = " + Arrays.asList( _removed );
  }

  private CacheChange[] createCacheChanges( CacheChange.Type type, List<KeyableBean> beanList, CommitOptions commitOptions )
  {
    List<CacheChange> changes = new ArrayList<CacheChange>();
    for( KeyableBean bean : beanList )
    {
      //Exclude dummy non-versioned beans, only Versionable beans can be cached now
      if( bean instanceof Versionable && !bean.getID().isTemporary() && ((IEntityTypeInternal)bean.getIntrinsicType()).isCacheable() )
      {
        CacheChange change;
        // An EffDated bean here has already passed the Versionable test, so EffDated is checked
        // first to pick its constructor.
        if( bean instanceof EffDated )
        {
          change = new CacheChange( ( EffDated) bean, type, commitOptions );
        }
        else
        {
          change = new CacheChange( ( Versionable ) bean, type, commitOptions );
        }
        changes.add( change );
      }
    }
    return changes.toArray(CacheChange.EMPTY_ARRAY);
  }

  private CacheChange[] filterOnBeanClass( CacheChange[] changes, IEntityType beanClass )
  {
    List<CacheChange> matches = null;
    for( int i = 0; i < changes.length; i++ )
    {
      CacheChange cacheChange = changes[i];
      Key changedId = cacheChange.getVersionKey().getId();
      // Matches the exact type, the root type, or any type assignable to beanClass, so asking for
      // a supertype also returns its subtypes' changes.
      if( changedId.getType() == beanClass
       || changedId.getRootType() == beanClass
       || TypeUtil.isNominallyOrStructurallyAssignable( beanClass, changedId.getType() ) )
      {
        if( matches == null )
        {
          matches = new ArrayList<CacheChange>();
        }
        matches.add( cacheChange );
      }
    }
    // With no match, the shared empty array is returned without allocating.
    return matches != null ? matches.toArray( CacheChange.EMPTY_ARRAY ) : CacheChange.EMPTY_ARRAY;
  }

  private void applyChangesToCache( CacheChange[] changes, GlobalCache cache )
  {
    for( CacheChange change : changes )
    {
      change.applyToCache( cache );
    }
  }

  private int hashCodeForChanges( CacheChange[] changes )
  {
    int result;
    result = 17;
    for( int i = 0; i < changes.length; i++ )
    {
      result = 37 * result + changes[i].hashCode();
    }
    return result;
  }

  /**
   Writes all cache changes in this batch to the given stream.

   @param oos ObjectOutput to write to.

   @throws java.io.IOException When stream could not be written.
   */
  public void writeExternal( ObjectOutput oos ) throws IOException
  {
    writeCacheChanges( oos, _inserted );
    writeCacheChanges( oos, _updated );
    writeCacheChanges( oos, _removed );
  }

  /**
   Reads all cache changes for this batch from the given stream.

   @param ois ObjectInput to read from.

   @throws java.io.IOException Thrown when stream could not be read.
   @throws ClassNotFoundException Thrown when class of read object could not be found.
   */
  public void readExternal( ObjectInput ois ) throws IOException, ClassNotFoundException
  {
    // Read order must match the write order in writeExternal.
    _inserted = readCacheChanges( ois, CacheChange.INSERTED );
    _updated = readCacheChanges( ois, CacheChange.UPDATED );
    _removed = readCacheChanges( ois, CacheChange.REMOVED );
  }

  private void writeCacheChanges( ObjectOutput oos, CacheChange[] changes ) throws IOException
  {
    if(changes == null)
    {
      // -1 marks a null group, kept distinct from an empty one (0); readCacheChanges turns it back
      // into null.
      oos.writeInt( -1 );
      return;
    }
    oos.writeInt( changes.length );
    for( CacheChange change : changes )
    {
      change.write( oos );
    }
  }

  private CacheChange[] readCacheChanges( ObjectInput ois, CacheChange.Type type ) throws IOException, ClassNotFoundException
  {
    final int size = ois.readInt();
    if(size == -1)
    {
      return null;
    }
    // The change type is not in the stream; it is supplied from the group's position.
    CacheChange[] changes = new CacheChange[size];
    for( int i = 0; i < changes.length; i++ )
    {
      changes[i] = CacheChange.read( ois, type );
    }
    return changes;
  }
}
