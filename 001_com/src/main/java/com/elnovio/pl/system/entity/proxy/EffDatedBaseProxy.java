/*
 * Base proxy for effective-dated beans that exist either as a master or as slices, each slice tied
 * to one master and one slice date. The master owns the row, events, bundle membership and
 * effectiveness cache. Most overrides test isSlice() and forward to the master, so all slices of a
 * bean share that state. getSliceUntyped creates slices lazily and addSlice registers them.
 * changeSlice instead turns a bundled master into a slice by handing its row to a new master.
 * Links and arrays to effective-dated beans are resolved through version lists as of the traversal
 * date, then sliced to this bean's slice date, so navigation from a slice stays on that date.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBase;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.util.Assert;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EffDatedBaseProxy extends AbstractEditableBeanProxy
                                        implements EffDatedBase
{
  /**
   * Set only by addSlice, always as a new FastCompareDate; it has meaning only while _master is
   * non-null.
   */
  private Date _sliceDate;
  /**
   * Non-null exactly when this proxy is a slice; isSlice() is defined by this field.
   */
  private EffDatedBaseProxy _master;
  /**
   * Filled only on a master: slice date to slice proxy. It stays null until the first slice is
   * added and goes back to null when its last slice moves to another master.
   */
  private Map<Date, EffDatedBaseProxy> _slices;

  /**
   * This is a cache of whether this bean is effective on given dates.
   *
   * <p>This cache only exists on the master: slices will always call up to the master for this method. In this way, the master
   * is a single place that knows all the slices, and can manage the cache.
   */
  private Map<Date, Boolean> _effectiveCache;

  protected EffDatedBaseProxy() {}

  @Override
  public BeanProxy newLHSPathBeanInstance( IEntityType defIntrinsicType )
  {
    // Effective-dated types are created through the branch; any other type uses the default
    // creation.
    if( defIntrinsicType.isEffDated() )
    {
      return (BeanProxy) getBranchUntyped().newBeanInstance( defIntrinsicType );
    }
    else
    {
      return super.newLHSPathBeanInstance( defIntrinsicType );
    }
  }

  @Override
  public EntityRow getDataObject()
  {
    // A slice holds no row of its own (addSlice sets it to null), so reads go to the master's row.
    if( isSlice() )
    {
      return getMaster().getDataObject();
    }
    else
    {
      return super.getDataObject();
    }
  }

  @Override
  public MinimalEntityRow getMinimalDataObject()
  {
    if( isSlice() )
    {
      return getMaster().getMinimalDataObject();
    }
    else
    {
      return super.getMinimalDataObject();
    }
  }

  @Override
  public void refreshDataObject( EntityRow newData )
  {
    // The new row is stored on the master, so every slice sees it at once.
    if( isSlice() )
    {
      getMaster().refreshDataObject( newData );
    }
    else
    {
      super.refreshDataObject( newData );
    }
  }

  @Override
  protected void handleChange( ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property, Object oldValue )
  {
    // Changes made through any slice are recorded once, on the master.
    if( isSlice() )
    {
      getMaster().handleChange( changeType, possibleStateChange, property, oldValue );
    }
    else
    {
      super.handleChange( changeType, possibleStateChange, property, oldValue );
    }
  }

  @Override
  public void addEventInternal( String eventName )
  {
    // Events are collected on the master, so hasEvents, getEventsInternal and clearEvents give the
    // same answer from any slice.
    if( isSlice() )
    {
      getMaster().addEventInternal( eventName );
    }
    else
    {
      super.addEventInternal( eventName );
    }
  }

  @Override
  public void addEventInternal( BeanEvent event )
  {
    if( isSlice() )
    {
      getMaster().addEventInternal( event );
    }
    else
    {
      super.addEventInternal( event );
    }
  }

  @Override
  public boolean hasEvents()
  {
    if( isSlice() )
    {
      return getMaster().hasEvents();
    }
    else
    {
      return super.hasEvents();
    }
  }

  @Override
  public BeanEvent[] getEventsInternal()
  {
    if( isSlice() )
    {
      return getMaster().getEventsInternal();
    }
    else
    {
      return super.getEventsInternal();
    }
  }

  @Override
  public void clearEvents()
  {
    if( isSlice() )
    {
      getMaster().clearEvents();
    }
    else
    {
      super.clearEvents();
    }
  }

  @Override
  public EntityBundle getBundle()
  {
    // Bundle membership is held by the master alone; slices report the master's bundle.
    if( isSlice() )
    {
      return getMaster().getBundle();
    }
    else
    {
      return super.getBundle();
    }
  }

  @Override
  public void setBundle( EntityBundle bundle )
  {
    if( isSlice() )
    {
      getMaster().setBundle( bundle );
    }
    else
    {
      super.setBundle( bundle );
    }
  }

  @Override
  public boolean isSlice()
  {
    return getMaster() != null;
  }

  @Override
  public Date getSliceDate()
  {
    if( !isSlice() )
    {
      // Only slices have a slice date; asking a master is an error.
      throw new IllegalArgumentException( "Not sliced" );
    }
    return _sliceDate;
  }

  /**
   * Get the effective date used for traversals.
   */
  protected abstract Date getTraversalDate();

  @Override
  public KeyableBean reload( EntityBundle bundle )
  {
    // The reloaded bean is treated as a master. If this was a slice and the reloaded bean is still
    // effective on the same date, its slice for that date is returned. Otherwise the master itself
    // is returned.
    EffDatedBaseProxy reloadedBean = (EffDatedBaseProxy) super.reload( bundle );
    if( isSlice() && reloadedBean.isEffective( getSliceDate() ) )
    {
      reloadedBean = (EffDatedBaseProxy) reloadedBean.getSliceUntyped( getSliceDate() );
    }
    return reloadedBean;
  }

  @Override
  public KeyableBean overrideBundleAdd( EntityBundle bundle )
  {
    if( isSlice() )
    {
      // The bundle works with masters, so the master is added and the matching slice of the
      // bundle's copy is returned.
      EffDatedBaseProxy master = getMaster();
      master = bundle.add( master );
      return master.getSliceUntyped( getSliceDate() );
    }
    return super.overrideBundleAdd( bundle );
  }

  @Override
  public boolean addArrayElement( IArrayPropertyInfo property, Bean newElement )
  {
    checkIsWriteable( property );
    // The superclass adds the element first; the split below only adjusts its effective window
    // afterwards.
    boolean result = super.addArrayElement( property, newElement );
    // If this is a slice and the added effective dated element doesn't start at the slice date,
    // split the element at the slice date (when it allows auto-splitting).
    if( ((IArrayPropInfoInternal) property).isEffDated() && isSlice() )
    {
      EffDatedBeanProxy elem = (EffDatedBeanProxy) newElement;
      // If the added bean is a slice, work on its master instead
      if( elem.isSlice() )
      {
        elem = (EffDatedBeanProxy) elem.getMaster();
      }
      // Example: slice date Mar 1 and element starting Jan 1. The element is split at Mar 1 if it
      // allows auto-splitting, and left whole otherwise.
      if( !elem.getEffectiveDate().equals( getSliceDate() ) )
      {
        if( elem.isAutoSplit() )
        {
          elem.splitUntyped( getSliceDate() );
        }
      }
    }
    return result;
  }

  @Override
  public boolean removeArrayElement( IArrayPropertyInfo property, Bean element )
  {
    checkIsWriteable( property );
    KeyableBean toRemove = (KeyableBean) element;
    // Match the element to this bean's slicing before removing it
    toRemove = addAssociatedBean( toRemove, property.getAssociatedProperty() );
    return super.removeArrayElement( property, toRemove );
  }

  // If this is a master that is effective on the edit effective date, return its slice for that date;
  // otherwise return this
  @Override
  public KeyableBean beforeReturn()
  {
    if( isSlice() )
    {
      return this;
    }
    else if( isEffective( getEditEffectiveDate() ) )
    {
      return getSliceUntyped( getEditEffectiveDate() );
    }
    else
    {
      return this;  // since the edit date is not an effective date for this bean, we can't get a valid slice.  Fine, return this
    }
  }
  
  // Return all the beans to fire rules on, when the bean is being committed.
  // If beforeReturn() gives no slice, return the slices of this bean for every slice date of the branch
  // on which it is effective; otherwise just return that slice
  @Override
  public List<KeyableBean> beforeRules()
  {
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    // beforeReturn gives a slice when this bean is already a slice or is effective on the edit
    // effective date.
    EffDatedBaseProxy bean = (EffDatedBaseProxy) beforeReturn();
    if( !bean.isSlice() )
    {
      // get all slices for this branch and trigger rules on them too
      EffDatedBranchProxy branch = (EffDatedBranchProxy) getBranchUntyped();
      // Slices are registered only on a master, so a sliced branch is swapped for its master
      // before its slices are read.
      if( branch.isSlice() )
      {
        branch = (EffDatedBranchProxy) branch.getMaster();
      }
      Collection<EffDatedBaseProxy> slices = branch.getSlices();
      for( EffDatedBaseProxy slice: slices )
      {
        Date sliceDate = slice.getSliceDate();
        // getSliceUntyped throws for dates on which this bean is not effective, so those slice
        // dates are skipped.
        if( isEffective( sliceDate ) )
        {
          beans.add( (KeyableBean) getSliceUntyped( sliceDate ) );
        }
      }
    }
    else
    {
      beans.add( bean );
    }
    return beans;
  }

  public abstract Date getEditEffectiveDate();

  protected abstract Key getBranchId();

  protected abstract EffDatedBranch getBranchUntyped();

  /**
   * Check whether the bean is effective as of the given date
   */
  public boolean isEffective( Date date )
  {
    // Answers are memoized per date in the master's cache. A stale answer stays until
    // clearEffectiveCache runs, as rollbackVersion does.
    Map<Date, Boolean> effectiveCache = getEffectiveCache();
    Boolean effective = effectiveCache.get( date );
    if( effective == null )
    {
      effective = isEffectiveInternal( date );
      effectiveCache.put( date, effective );
    }
    return effective;
  }

  @Override
  public void rollbackVersion()
  {
    super.rollbackVersion();
    // Rolling back can change effective dates, so every cached answer is dropped.
    clearEffectiveCache();
  }

  /**
   * Uncached version of {@link #isEffective(Date)}, to be implemented by subclasses.
   */
  protected abstract boolean isEffectiveInternal( Date date );

  /**
   * Clear all cached information about dates' effectiveness.
   */
  protected void clearEffectiveCache()
  {
    getEffectiveCache().clear();
  }

  private Map<Date, Boolean> getEffectiveCache()
  {
    if( isSlice() )
    {
      // Every slice and the master read and write the same map, so an answer cached through one is
      // seen by all.
      return getMaster().getEffectiveCache();
    }
    else
    {
      // there may be multiple copies of a slice, and they all need to share the same cache.
      if( _effectiveCache == null )
      {
        _effectiveCache = new HashMap<Date, Boolean>( 3 );
      }
      return _effectiveCache;
    }
  }

  protected Key getBasedOnId()
  {
    // The based-on field is looked up per entity type; a null id means the bean is not based on
    // another version.
    return (Key) getFieldValue( BASEDONID_DYNPROP.get( getEntityIntrinsicType() ) );
  }

  protected void setBasedOnId( Key id )
  {
    setFieldValue( BASEDONID_DYNPROP.get( getEntityIntrinsicType() ), id );
  }

  protected EffDatedBase getBasedOnUntypedBase()
  {
    // Reads the same based-on field, returned as an EffDatedBase rather than a Key.
    return (EffDatedBase) getFieldValue( BASEDONID_DYNPROP.get( getEntityIntrinsicType() ), true );
  }

  public boolean isBasedOn()
  {
    return getBasedOnId() != null;
  }

  @Override
  protected void copyRowOnWrite()
  {
    // The row belongs to the master, so copy-on-write happens there.
    if( isSlice() )
    {
      getMaster().copyRowOnWrite();
    }
    else
    {
      super.copyRowOnWrite();
    }
  }

  @Override
  public void setFieldValue( IEntityPropertyInfo property,
                             Object value,
                             boolean bOverrideRO,
                             boolean bDisableLinkRegistration )
  {
    // If this is a GW-defined field (rather than a user defined field in an extension), and this is a slice,
    // then set the value on the master.
    if( isSlice() && ((IEntityPropInfoInternal) property).isGWDefinedField() )
    {
      getMaster().setFieldValue( property, value, bOverrideRO, bDisableLinkRegistration );
    }
    else
    {
      super.setFieldValue( property, value, bOverrideRO, bDisableLinkRegistration );
    }
  }

  @Override
  protected KeyableBean addAssociatedBean( KeyableBean associate, ILinkPropertyInfo toOneAssociation )
  {
    // Only effective-dated beans joined by an effective-dated link, or any effective-dated bean
    // linked from a branch, get the slice checks below.
    if( toOneAssociation != null &&
        associate instanceof EffDatedBaseProxy &&
        (((ILinkPropInfoInternal) toOneAssociation).isEffDated() || this instanceof EffDatedBranchProxy) )
    {
      // This is an effective dated bean or a link to an effective dated bean
      EffDatedBaseProxy effDated = (EffDatedBaseProxy) associate;

      // Both beans must share a branch id.
      if( !getBranchId().equals( effDated.getBranchId() ) )
      {
        throw new IllegalArgumentException( "Can't add a bean with a different branch?" );
      }
      // A master may only link to masters.
      if( !isSlice() )
      {
        if( effDated.isSlice() )
        {
          throw new IllegalArgumentException( "Can't associate a sliced bean with a non-sliced bean" );
        }
        associate = super.addAssociatedBean( associate, toOneAssociation );
      }
      // We are a slice
      else if( effDated.isSlice() )
      {
        // Two slices may be linked only when their slice dates are equal.
        if( !getSliceDate().equals( effDated.getSliceDate() ) )
        {
          throw new IllegalArgumentException( "Can't associate a sliced bean with a bean from a differnt slice date" );
        }
        associate = super.addAssociatedBean( associate, toOneAssociation );
      }
      else
      {
        // A master associate is registered, then replaced by its slice on this slice date.
        // Example: a slice at Mar 1 linking a master gets that master's Mar 1 slice, or an
        // IllegalArgumentException if the master is not effective on Mar 1.
        effDated = (EffDatedBaseProxy) super.addAssociatedBean( effDated, toOneAssociation );
        associate = effDated.getSliceUntyped( getSliceDate() );
      }
    }
    else
    {
      associate = super.addAssociatedBean( associate, toOneAssociation );
    }
    return associate;
  }

  @Override
  protected KeyableBean loadForeignKeyBean( ILinkPropertyInfo linkPropertyInfo, Key fk )
  {
    // The stored key is a fixed id. Joined with this bean's branch id, it picks the version as of
    // the traversal date, which is then sliced when this bean is a slice.
    if( ((ILinkPropInfoInternal) linkPropertyInfo).isEffDated() )
    {
      Date sliceDate = isSlice() ? getSliceDate() : null;
      return loadEffDatedBean( new EffDatedKey( getBranchId(), fk ), getTraversalDate(), sliceDate );
    }
    else
    {
      KeyableBean fkBean = super.loadForeignKeyBean( linkPropertyInfo, fk );
      // A slice that links to its own branch gets the branch's slice for the same date; other
      // branches are returned unsliced.
      if( fkBean instanceof EffDatedBranchProxy )
      {
        if( isSlice() && ((EffDatedBranchProxy) fkBean).getId().equals( getBranchId() ) )
        {
          fkBean = ((EffDatedBranchProxy) fkBean).getSliceUntyped( getSliceDate() );
        }
      }
      return fkBean;
    }
  }

  protected EffDatedBase loadEffDatedBean( EffDatedKey key, Date traversalDate, Date sliceDate )
  {
    // getVersionAsOf may return null when no version covers the traversal date; null is then
    // returned without slicing.
    EffDated effBean = new EffDatedVersionListImpl( getBundle(), key ).getVersionAsOf( traversalDate );
    if( effBean != null && sliceDate != null )
    {
      return effBean.getSliceUntyped( sliceDate );
    }
    else
    {
      return effBean;
    }
  }

  @Override
  public List<KeyableBean> loadArray( IArrayPropertyInfo pi )
  {
    if( ((IArrayPropInfoInternal) pi).isEffDated() )
    {
      // Get all versions.
      List<EffDated> beans = getVersionList().getArrayAsOf( pi, getTraversalDate() );
      if( isSlice() )
      {
        // Slice the beans.
        slice( beans, getSliceDate() );
      }
      return (List) beans;
    }
    else
    {
      return super.loadArray( pi );
    }
  }

  protected void slice( List<EffDated> beans, Date sliceDate )
  {
    // Each element is replaced in place by its slice, so the list must be modifiable.
    for( int i = 0; i < beans.size(); i++ )
    {
      EffDated bean = beans.get( i );
      bean = (EffDated) bean.getSliceUntyped( sliceDate );
      beans.set( i, bean );
    }
  }

  protected EffDatedBaseProxy getMaster()
  {
    return _master;
  }

  protected Collection<EffDatedBaseProxy> getSlices()
  {
    // A copy is returned, so callers can iterate while addSlice changes the map.
    if( _slices != null )
    {
      return new ArrayList<EffDatedBaseProxy>( _slices.values() );
    }
    return Collections.emptyList();
  }

  @Override
  public EffDatedBase getSliceUntyped( Date sliceDate )
  {
    // The effectiveness check comes before delegation, so the error names this bean's own range.
    // That is the effective range for a bean and the period range for a branch.
    if( sliceDate == null)
    {
      throw new IllegalArgumentException( "Can't use null slice date" );
    }

    if( !isEffective( sliceDate ) )
    {
      DateRange range = (this instanceof EffDatedBeanProxy) ? ((EffDatedBeanProxy) this).getEffectiveRange() : ((EffDatedBranchProxy) this).getPeriodRange();
      throw new IllegalArgumentException( "Slice date " + sliceDate + " outside of range [" + range +
                                          "] for bean of type " + this.getClass().getSimpleName() );
    }
    if( isSlice() )
    {
      // Slices never hold slices; the request goes to the master, which owns the map.
      return getMaster().getSliceUntyped( sliceDate );
    }
    EffDatedBaseProxy slice = _slices == null ? null : _slices.get( sliceDate );
    if( slice == null )
    {
      // A new slice starts as a bundle-less proxy over a lazy row keyed by type and id. addSlice
      // then drops that row, so the slice reads through to the master, and later calls for the
      // same date find it in _slices.
      LazyEntityRow entityRow = new LazyEntityRow( getEntityIntrinsicType(), getId() );
      slice = (EffDatedBaseProxy) newBeanInstanceWithoutBundle( entityRow );
      addSlice( slice, sliceDate );
    }
    return slice;
  }

  /**
   * Makes this proxy a slice dated newSliceDate and does nothing if it already is one. A master
   * with existing slices cannot be converted.
   */
  protected void changeSlice( Date newSliceDate )
  {
    if( isSlice() && getSliceDate().equals( newSliceDate ))
    {
      return;
    }
    EffDatedBaseProxy master;
    if( !isSlice() )
    {
      if( _slices != null )
      {
        throw new IllegalArgumentException( "Already sliced" );
      }
      // A fresh master is built over this proxy's row and takes this id's place in the bundle.
      // This proxy is then attached to it as a slice.
      master = (EffDatedBaseProxy) newBeanInstanceWithoutBundle( getDataObject() );
      EntityBundle bundle = getBundle();
      bundle.evict( getId() );
      bundle.add( master );
    }
    else
    {
      // An existing slice keeps its master and is only re-registered under the new date.
      master = getMaster();
    }
    master.addSlice( this, newSliceDate );
  }

  /**
   * Moves the slice registered at oldSliceDate to newSliceDate; with no slice at oldSliceDate,
   * nothing changes.
   */
  protected void changeSlice( Date oldSliceDate, Date newSliceDate )
  {
    if( isSlice() )
    {
      throw new IllegalArgumentException( "Can only be called on master" );
    }
    if( _slices != null )
    {
      EffDatedBaseProxy existingSlice = _slices.get( oldSliceDate );
      if( existingSlice != null )
      {
        addSlice( existingSlice, newSliceDate );
      }
    }
  }

  /**
   * Attaches slice to this master at sliceDate, first removing it from any previous master's map,
   * including this one when only the date changes.
   */
  protected void addSlice( EffDatedBaseProxy slice, Date sliceDate )
  {
    if( isSlice() )
    {
      throw new IllegalArgumentException( "Can only add a slice to a master" );
    }
    EffDatedBaseProxy oldMaster = slice.getMaster();
    if( oldMaster != null )
    {
      oldMaster._slices.remove( slice.getSliceDate() );
      if( oldMaster._slices.isEmpty() )
      {
        oldMaster._slices = null;
      }
    }
    // Clearing the slice's own row makes getDataObject and related calls forward to the master.
    slice.setDataObject( null );
    slice._master = this;
    // A new FastCompareDate is stored, so later changes to the caller's Date do not move the
    // slice.
    slice._sliceDate = new FastCompareDate( sliceDate.getTime() );
    if( _slices == null )
    {
      _slices = new HashMap<Date, EffDatedBaseProxy>();
    }
    _slices.put( slice.getSliceDate(), slice );
  }

  @Override
  public EffDatedVersionList getVersionList()
  {
    // A new version list is built on each call.
    return new EffDatedVersionListImpl( this );
  }

  @Override
  public EffDatedVersionList getLinkVersionList( ILinkPropertyInfo foreignKeyBean )
  {
    // The link's version list is keyed by this bean's branch id plus the foreign key id stored in
    // the link.
    return new EffDatedVersionListImpl( getBundle(), new EffDatedKey( getBranchId(), getForeignKeyId( foreignKeyBean ) ) );
  }

  @Override
  public void setLinkVersionList( ILinkPropertyInfo fkProp, EffDatedKey key )
  {
    // Keys from another branch are rejected. Only the fixed id is stored, since the branch is
    // implied by this bean.
    if( !key.getBranchId().equals( getBranchId() ) )
    {
      throw new IllegalArgumentException( "Can't add a bean from a different branch" );
    }
    setFieldValue( fkProp, key.getFixedId() );
  }

  @Override
  protected boolean setDataFieldValue( IEntityPropertyInfo prop, Object newValue, boolean bOverrideRO )
  {
    // Convert a plain Date into a FastCompareDate before storing it, when the property asks for that.
    if( newValue instanceof Date && !(newValue instanceof FastCompareDate) && convertToFastCompareDate( prop ) )
    {
      newValue = new FastCompareDate( ((Date) newValue).getTime() );
    }
    return super.setDataFieldValue( prop, newValue, bOverrideRO );
  }

  /**
   * Decides per property whether setDataFieldValue stores dates as FastCompareDate.
   */
  protected abstract boolean convertToFastCompareDate( IEntityPropertyInfo prop );

  @Override
  protected void changeEdgeForeignKey( IEdgeLinkPropertyInfo edge, Key newForeignKey )
  {
    // Override to handle effective-dated edges.
    IArrayPropInfoInternal prop = (IArrayPropInfoInternal) edge.getArrayProperty();
    if( prop.isEffDated() )
    {
      // Look for the edge array.
      List<EffDatedVersionList> edgeVersionLists = getVersionList().getArray( prop );
      int numElts = edgeVersionLists.size();
      
      // We could have removed all associated edge beans, so only assert if the list has more than one element.
      Assert.check( numElts <= 1 ? null : ("Edge table array for " + this + " had length " + numElts) );

      EffDated edge2 = null;
      if( !edgeVersionLists.isEmpty() )
      {
        // Get the edge.
        EffDatedVersionList edgeVersionList = edgeVersionLists.get( 0 );
        // When no edge version covers the traversal date but later versions exist, the first is
        // cloned. The clone gets the window from the edit effective date up to that version's
        // effective date. Example: edit date Jan 1, first version starting Apr 1, clone covering
        // Jan 1 to Apr 1.
        edge2 = (EffDated) edgeVersionList.getVersionAsOf( getTraversalDate() );
        if( edge2 == null )
        {
          List<EffDated> versions = edgeVersionList.getAllVersionsUntyped();
          if( !versions.isEmpty() )
          {
            EffDated firstVersion = versions.get( 0 );
            edge2 = firstVersion.cloneUntyped();
            edge2.setEffectiveWindow( getEditEffectiveDate(), firstVersion.getEffectiveDate() );
          }
        }
        else if( isSlice() )
        {
          // An edge found for a slice is used as its slice on the same date.
          edge2 = (EffDated) edge2.getSliceUntyped( getSliceDate() );
        }
      }
      
      if( edge2 == null )
      {
        // No existing edge: create a new one owned by this bean and add it to the array.
        edge2 = (EffDated) newLHSPathBeanInstance( edge.getJoinTableType() );
        // A new edge is linked to this bean as owner before joining the array, so addArrayElement
        // can split it at the slice date.
        edge2.setFieldValue( edge.getOwnerLinkProperty(), this );
        addArrayElement( prop, edge2 );
      }
      // Whether found, cloned or new, the edge then gets the new foreign key.
      edge2.setFieldValue( edge.getForeignEntityLinkProperty(), newForeignKey );
    }
    else
    {
      super.changeEdgeForeignKey( edge, newForeignKey );
    }
  }

  @Override
  protected void changeNonDefaultLocaleValue( IAssociativeArrayPropertyInfo localizedField, Object newValue )
  {
    // Override to handle non-default value of effective-dated bean.
    IArrayPropInfoInternal prop = (IArrayPropInfoInternal) localizedField.getParentArray();
    if( prop.isEffDated() )
    {
      // Look for the localized bean array.
      List<EffDatedVersionList> localizedBeanVersionLists = getVersionList().getArray( prop );

      // Search for the pertinent version list
      EffDatedVersionList beanVersionListForLocale = findBeanVersionListForLocale( localizedBeanVersionLists, localizedField );

      EffDated beanValue = null;
      if( beanVersionListForLocale != null )
      {
        // The same lookup as for edges: the version as of the traversal date, a clone of the first
        // version to fill the gap before it, or the slice on this slice date.
        beanValue = (EffDated) beanVersionListForLocale.getVersionAsOf( getTraversalDate() );
        if( beanValue == null )
        {
          List<EffDated> versions = beanVersionListForLocale.getAllVersionsUntyped();
          if( !versions.isEmpty() )
          {
            EffDated firstVersion = versions.get( 0 );
            beanValue = firstVersion.cloneUntyped();
            beanValue.setEffectiveWindow( getEditEffectiveDate(), firstVersion.getEffectiveDate() );
          }
        }
        else if( isSlice() )
        {
          beanValue = (EffDated) beanValue.getSliceUntyped( getSliceDate() );
        }
      }
      
      if( beanValue == null )
      {
        // No existing entry for this locale: create a new one and store it in the associative array.
        beanValue = (EffDated) newLHSPathBeanInstance( localizedField.getParentArray().getComponentEntityType() );
        setAssociativeArrayValue( localizedField, beanValue );
      }
      // The new text is written to the entry's Value field.
      beanValue.setFieldValue( "Value", newValue );
    }
    else
    {
      super.changeNonDefaultLocaleValue( localizedField, newValue );
    }
  }

  /**
   * Returns the single version list for the locale, or null if none matches. More than one match
   * throws.
   */
  private EffDatedVersionList findBeanVersionListForLocale( List<EffDatedVersionList> localizedBeanVersionLists, IAssociativeArrayPropertyInfo localizedField )
  {
    List<EffDatedVersionList> versionLists = Lists.newArrayList();
    for(EffDatedVersionList localizedBeanVersionList : localizedBeanVersionLists) {
      if( matchesLocale( localizedBeanVersionList, localizedField ) )
      {
        versionLists.add( localizedBeanVersionList );
      }
    }
    
    if (versionLists.size() > 1) {
      throw new IllegalStateException( "For localized property " + localizedField.getParentArray() + ", found multiple entries for locale " + localizedField.getMatchingValue() );
    }
    
    return versionLists.isEmpty() ? null : versionLists.get( 0 );
  }

  /**
   * All versions in one list must carry the same locale key, and that key must equal the field's
   * matching value. An empty list leaves the key null and never matches.
   */
  private boolean matchesLocale( EffDatedVersionList localizedBeanVersionList, IAssociativeArrayPropertyInfo localizedField )
  {
    Object versionListLocaleKey = null;
    for(EffDated localizedBean : localizedBeanVersionList.getAllVersionsUntyped()) {
      Object localeKey = localizedBean.getFieldValue( localizedField.getField() );
      if( versionListLocaleKey == null )
      {
        versionListLocaleKey = localeKey;
      }
      else if( !versionListLocaleKey.equals( localeKey ) )
      {
        throw new IllegalStateException( "Version list " + localizedBeanVersionList.getKey() + " has multiple locale keys: " + 
                                         versionListLocaleKey + ", " + localeKey );
      }
    }
    Object filterValue = localizedField.getMatchingValue();
    
    return filterValue.equals( versionListLocaleKey );
  }

  @Override
  protected void resetFieldsOnClone( EntityRow clone )
  {
    super.resetFieldsOnClone( clone );

    // Null out the base version id because the clone isn't based on the bean from which it was copied.
    IEntityType type = getEntityIntrinsicType();
    clone.setColumnValue( BASEDONID_DYNPROP.get( type ), null );
  }
}
