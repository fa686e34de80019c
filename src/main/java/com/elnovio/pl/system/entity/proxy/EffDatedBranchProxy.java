package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Predicates;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.effdate.EffDatedErrorMessageFactory;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.persistence.core.RetireablePublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBranch;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedBranchInternal;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedDiffItem;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.bundle.BundleForeignKeyMap;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedContainer;
import entity.KeyableBean;
import entity.Versionable;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import org.apache.commons.collections.CollectionUtils;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import typekey.EffDatedChangeType;

@SuppressWarnings({"UnusedDeclaration", "MethodMayBeStatic", "PublicMethodWithoutLogging"})
public class EffDatedBranchProxy extends EffDatedBaseProxy
    implements RetireablePublicMethods, EffDatedBranch, RetireableInternalMethods, EffDatedBranchInternal
  {
  // Sorts in descending order, so the highest model number comes first.
  static final Comparator<entity.EffDatedBranch> SORT_BY_MODEL_NUMBER = new Comparator<entity.EffDatedBranch>()
  {
  public int compare( entity.EffDatedBranch b1, entity.EffDatedBranch b2 )
    {
    return b2.getModelNumber().compareTo( b1.getModelNumber() );
    }
  };

  // Sorts by period start first. For equal starts, canceled branches come before uncanceled ones,
  // then null model dates before set ones. The ID decides the rest.
  static final Comparator<entity.EffDatedBranch> SORT_BY_PERIOD_START = new Comparator<entity.EffDatedBranch>()
  {
    public int compare( final entity.EffDatedBranch b1, final entity.EffDatedBranch b2 )
    {
      return ComparisonChain.start().compare( b1.getPeriodStart(), b2.getPeriodStart() )
                .compare( b1.getCancellationDate() == null, b2.getCancellationDate() == null )
                .compare( b1.getModelDate(), b2.getModelDate(), Ordering.natural().nullsFirst() )
                .compare( b1.getID(), b2.getID() ) //This is here to make extra sure this Comparator doesn't treat unique EffDatedBranches as equal.
                .result();
    }
  };

  static final Comparator<KeyableBean> SORT_BY_ID_VALUE = Comparator.comparingLong( o -> o.getID().getValue() );

  private EditableRetirableProxyDelegate _delegate = new EditableRetirableProxyDelegate( getOwner() );
  private EffDatedCommitContext _commitContext;
  private List<EffDatedDiffItem> _diffItemCache;


  public EffDatedBranchProxy( entity.EffDatedBranch owner )
  {
    super( owner );
  }

  @Override
  protected entity.EffDatedBranch getOwner()
  {
    return (entity.EffDatedBranch) super.getOwner();
  }

  @Override
  public boolean isOkToRetire()
  {
    return _delegate.isOkToRetire();
  }

  @Override
  public void setRetired()
  {
    _delegate.setRetired();
  }

  @Override
  public Boolean isRetired()
  {
    return _delegate.isRetired();
  }
  @Override
  public Long getRetiredValue()
  {
    return _delegate.getRetired();
  }

  // Runs when a bundle commits. It collects the edited branches, takes exclusive locks on the
  // containers of every branch they touch, checks those branches against the database version,
  // applies the branch rules, then clears the container registries. The version check has to come
  // after the locks; otherwise another commit could change a branch between the check and the
  // processing.
  public static void handleEffDatedBranchChanges( Bundle bundle )
  {
    Set<entity.EffDatedBranch> changedBranches = new TreeSet<>( SORT_BY_ID_VALUE );
    Set<entity.EffDatedBranch> branchesToVersionCheck = new TreeSet<>( SORT_BY_ID_VALUE );
    // Every set is ordered by ID value, so each commit locks containers and processes branches in
    // the same ascending-ID order. Two beans with the same ID value count as a single entry.
    Set<EffDatedContainer> containersToLock = new TreeSet<>( SORT_BY_ID_VALUE );

    //populate the set of branches that have been changed (and therefore have to have processing)
    //as well as the containers they are from, in order to gain locks on them.
    for( Key branchId : ( (EntityBundleImpl) bundle ).getEffDatedMap().getAllBranchIds() )
    {
      entity.EffDatedBranch changedBranch = (entity.EffDatedBranch) InternalMethods.asBundleInternal( bundle ).getBeanInBundle( branchId );

      // Restored branches are skipped completely: they get no container lock, no version check and
      // no handleBranchChange.
      if( InternalMethods.asEffDatedBranchInternal( changedBranch ).isRestored() )
      {
        continue;
      }

      //only process branches that are actually changed
      if( InternalMethods.asEffDatedBranchInternal( changedBranch ).isBranchEdited() )
      {
        changedBranches.add( changedBranch );
        Set<entity.EffDatedBranch> branchesToLock = InternalMethods.asEffDatedBranchInternal( changedBranch ).getBranchesToLock();
        //For each branch we are interested in, we want to obtain a lock on its container.
        for( entity.EffDatedBranch branchToLock : branchesToLock )
        {
          // This set also holds the branch a copy was made from (see getBranchesToLock), so that
          // source branch is version-checked and its container is locked as well.
          branchesToVersionCheck.add( branchToLock );
          EffDatedContainer containerToLock = InternalMethods.asEffDatedBranchInternal( branchToLock ).getEffDatedContainer();
          // Branches with no container, or whose container is not lockable, are still
          // version-checked below. Only the lock is skipped.
          if( containerToLock != null && InternalMethods.asEffDatedContainerInternal( containerToLock ).isLockable() )
          {
            containersToLock.add( containerToLock );
          }
        }
      }
    }

    //For every container in need of locking, we lock it.
    for( EffDatedContainer container : containersToLock )
    {
      //Locking the container forces concurrency restraints to be applied to it, so only considered non-promoted branches will
      //be allowed to be changed
      InternalMethods.asEffDatedContainerInternal( container ).getExclusiveLock();
    }

    // now that we've locked things, make sure there are no out-of-band changes
    for( entity.EffDatedBranch branch : branchesToVersionCheck )
    {
      InternalMethods.asEffDatedBranchInternal( branch ).checkBranchVersionMostRecent();
    }

    //now that the container is locked, we can actually process the branch changes.
    for( entity.EffDatedBranch branch : changedBranches )
    {
      InternalMethods.asEffDatedBranchInternal( branch ).handleBranchChange();
    }

    //all done with branch changes, clear the registry for now and all changes for the container must be complete
    for( EffDatedContainer container : containersToLock )
    {
      InternalMethods.asEffDatedContainerInternal( container ).cleanEffDatedRegistry();
    }
  }

  //--BundleItem Implementation
  @Override
  public KeyableBean overrideBundleRemove( Bundle bundle )
  {
    // A slice of a branch is never removed by itself. The whole branch is deleted through its
    // master.
    if( isSlice() )
    {
      //A convenience method is provided to allow the removal of an individual slice.  Since a branch is a special case
      //of an effdated entity in that it is a single slice -- there is no removal at the slice level.
      //Call remove() on the master, which is the branch.
      EffDatedBase master = getMaster();
      master = bundle.add( master );
      return (EffDatedBase) bundle.delete( master );
    }

    return super.overrideBundleRemove( bundle );
  }

  @Override
  public void assignPermanentId( Key id )
  {
    super.assignPermanentId( id );

    // These placeholder index values include the ID, so two unpromoted rows never share a value.
    // setModelNumberAndDate later writes the plain model number and "TRUE". Values that are
    // already set are left alone.
    if( getRawFieldValue( MODELNUMBER_INDEX_DYNPROP.get( getIntrinsicType() ) ) == null )
    {
      setFieldValue( MODELNUMBER_INDEX_DYNPROP.get( getIntrinsicType() ), "NULL:" + id );
    }

    if( getRawFieldValue( MOST_RECENT_MODEL_INDEX_DYNPROP.get( getIntrinsicType() ) ) == null )
    {
      setFieldValue( MOST_RECENT_MODEL_INDEX_DYNPROP.get( getIntrinsicType() ), "FALSE:" + id );
    }
  }

  @Override
  public void rollbackCleanup()
  {
    clearCommitContext();
  }
  //--EffDatedBranch

  @Override
  public boolean isNewSubmission()
  {
    // Walks up the chain of unpromoted basedOn branches. It is true only when that chain ends
    // without reaching a promoted branch.
    entity.EffDatedBranch basedOn = getBasedOnUntyped();
    if( basedOn == null )
    {
      return true;
    }
    else
    {
      if( basedOn.isPromoted() )
      {
        return false;
      }
      else
      {
        return basedOn.isNewSubmission();
      }
    }
  }

  @Override
  public boolean isNewPeriod()
  {
  //!CQ If the basedOn branch was not promoted, but is in a different period, that branch will still be used for
  //!CQ resolving properties.  Therefore this branch is effectively a new period because it's changes cannot affect
  //!CQ any of the explicit changes on the previous branch's period.
    entity.EffDatedBranch basedOn = getBasedOnUntyped();
    // A branch with no basedOn is a new submission, not a new period.
    if( basedOn != null )
    {
      if( !basedOn.getPeriodId().equals( getPeriodId() ) )
      {
        return true;
      }
      else if( !basedOn.isPromoted() )
      {
        return basedOn.isNewPeriod();
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }

  @Override
  public final boolean wasPeriodChanged()
  {
    // A period start change counts only on a persisted branch, while a period end change always
    // counts.
    return ( ( getID() != null && !getID().isTemporary() && isFieldChanged( PERIOD_START_DYNPROP.get( getIntrinsicType() ) ) ) ||
             ( isFieldChanged( PERIOD_END_DYNPROP.get( getIntrinsicType() ) ) ) );
  }

  @Override
  public Key getPeriodId()
  {
    return (Key) getRawFieldValue( getIntrinsicType().getPeriodIdProperty() );
  }

  @Override
  public boolean inSamePeriod( entity.EffDatedBranch branch )
  {
    return getPeriodId().equals( branch.getPeriodId() );
  }

  @Override
  public EffDatedKey getEffDatedKey()
  {
    return new EffDatedKey( getID(), getPeriodId() );
  }


  @Override
  public void initInBundle( Key id, Bundle bundle )
  {
    //!CQ when creating a new period, need to set the branches PeriodId before any effdated children get set

    super.initInBundle( id, bundle );

    // A branch without a period ID takes its own ID, so the first branch of a period defines its
    // key.
    if( getPeriodId() == null )
    {
      getDataObject().setColumnValue( PERIODID_DYNPROP.get( getIntrinsicType() ), getID() );
    }
  }

  //--EffDatedBase Implementation

  @Override
  public Date getEditEffectiveDate()
  {
    return getOwner().getEditEffectiveDate();
  }

  @Override
  protected boolean isEffectiveInternal( Date sliceDate )
  {
    return getPeriodRange().includes( sliceDate );
  }

  //--EffDated Implementation

  @Override
  public EffDated newUnslicedBeanInstance( IEntityType type, Date effDate, Date expDate, List<?> requiredValues )
  {
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot add an effdated to a branch with no container" );
    InternalMethods.asEffDatedContainerInternal( container ).addToEffDatedRegistry( type );

    EffDated bean = newBeanInstanceInternal( type, requiredValues );
    InternalMethods.asEffDatedInternal( bean ).setEffectiveDateInternal( effDate );
    InternalMethods.asEffDatedInternal( bean ).setExpirationDateInternal( expDate );
    return bean;
  }

  @Override
  public void initUnslicedBeanInstance( EffDated emptyBean, Date effDate, Date expDate, List<?> requiredValues )
  {
    IEntityType type = getEntityTypeOfEmptyBean( emptyBean );

    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot add an effdated to a branch with no container" );
    InternalMethods.asEffDatedContainerInternal( container ).addToEffDatedRegistry( type );

    // the following block of code is effectively is the same as newPermInstance except basic initialization only
    EntityRow row = EntityRow.newInstanceForWrite( type );
    populateRequiredFields( row, requiredValues );
    PermCheck.setAndCheckCreate( type );
    try
    {
      initNewBeanInstance( emptyBean, null, requiredValues );
      InternalMethods.asEffDatedInternal( emptyBean ).checkForeignKeyType( EffDated.BRANCHID_DYNPROP.get( type ), getID() );
      InternalMethods.asEffDatedInternal( emptyBean ).getDataObject().setColumnValue( EffDated.BRANCHID_DYNPROP.get( type ), getID() );
      getBundle().add( emptyBean );
    }
    finally
    {
      PermCheck.clear();
    }

    InternalMethods.asEffDatedInternal( emptyBean ).setEffectiveDateInternal( effDate );
    InternalMethods.asEffDatedInternal( emptyBean ).setExpirationDateInternal( expDate );
  }

  @Override
  public EffDated newUnslicedBeanInstance( IEntityType type, long fixedId, List<?> requiredValues )
  {
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot add an effdated to a branch with no container" );
    InternalMethods.asEffDatedContainerInternal( container ).addToEffDatedRegistry( type );

    return newBeanInstanceInternal( type, fixedId, requiredValues );
  }

  // The bean becomes effective at this branch's slice date and is returned as the slice at that
  // date.
  @Override
  public EffDated newBeanInstance( IEntityType type, List<?> requiredValues )
  {
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot add an effdated to a branch with no container" );
    InternalMethods.asEffDatedContainerInternal( container ).addToEffDatedRegistry( type );

    EffDated bean = newBeanInstanceInternal( type, requiredValues );
    InternalMethods.asEffDatedInternal( bean ).setEffectiveDateInternal( getSliceDate() );
    bean = (EffDated) bean.getSliceUntyped( getSliceDate() );

    InternalMethods.asBeanInternal( bean ).doInitNew();
    return bean;
  }

  @Override
  public void initNewBeanInstance( EffDated emptySlice, List<?> requiredValues )
  {
    //!CQ the windowed case for initBeanInstance is difficult to implement, and also is the case we
    //!CQ care least about. Why?  Because the slice date the branch is being traversed to is the effective date the
    //!CQ bean will be set to by default. In the non-branched case, the branch is traversed up from a bean and where that
    //!CQ bean is implies a single effective date for related beans rather than a window creation.

    //!CQ Reconsider the task of creating the window later
    IEntityType type = getEntityTypeOfEmptyBean( emptySlice );
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot add an effdated to a branch with no container" );
    InternalMethods.asEffDatedContainerInternal( container ).addToEffDatedRegistry( type );

    EffDated bean = newBeanInstanceInternal( type, requiredValues );
    //!CQ Using setEffectiveDate() here results in a bulk write for a branch with no changes?
    InternalMethods.asEffDatedInternal( bean ).setEffectiveDateInternal( getSliceDate() );
    InternalMethods.asEffDatedInternal( bean ).addSlice( emptySlice, getSliceDate() );
    InternalMethods.asBeanInternal( emptySlice ).doInitNew();
  }

  @Override
  public Iterable<IEntityType> getReferencingTypes()
  {
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot calculate the effdated type set on a branch with no container" );
    return getReferencingTypes( InternalMethods.asEffDatedContainerInternal( container ).getReferencingTableNames() );
  }

  @Override
  public Iterable<IEntityType> getReferencingTypesInDB()
  {
    EffDatedContainer container = getContainerUntyped();
    checkHasContainer( container, "Cannot calculate the effdated type set on a branch with no container" );
    return getReferencingTypes( InternalMethods.asEffDatedContainerInternal( container ).getEffDatedRegistryTableNamesInDB() );
  }

  private void checkHasContainer( EffDatedContainer container, String contextMessage )
  {
    if( container == null )
    {
      throw new IllegalStateException( contextMessage + ". Branch: " + getOwner() );
    }
  }

  private static Iterable<IEntityType> getReferencingTypes( Iterable<String> tableNames )
  {
    return Iterables.transform(
        Iterables.filter(
            Iterables.transform(
                tableNames,
                tableName -> DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName( tableName ) ),
            Predicates.notNull() ),
        TableMetadata::getType );
  }

  private EffDated newBeanInstanceInternal( IEntityType type, List<?> requiredValues )
  {
    return newBeanInstanceInternal( type, (Long) null, requiredValues );
  }

  private EffDated newBeanInstanceInternal( IEntityType type, Long fixedId, List<?> requiredValues )
  {
    EntityRow row = EntityRow.newInstanceForWrite( type );
    populateRequiredFields( row, requiredValues );

    // PermCheck is cleared in the finally block, so a failed creation does not leave the create
    // check set.
    PermCheck.setAndCheckCreate( type );
    try
    {
      EffDated bean = (EffDated) newBeanInstanceWithoutBundle( row );
      InternalMethods.asEffDatedInternal( bean ).checkForeignKeyType( EffDated.BRANCHID_DYNPROP.get( type ), getID() );
      InternalMethods.asEffDatedInternal( bean ).getDataObject().setColumnValue( EffDated.BRANCHID_DYNPROP.get( type ), getID() );
      // A fixed ID is only written when one is given. Otherwise the bean keeps whatever
      // newBeanInstanceWithoutBundle assigned.
      if ( fixedId != null )
      {
        InternalMethods.asEffDatedInternal( bean ).getDataObject().setColumnValue( EffDated.FIXEDID_DYNPROP.get( type ), new Key( type, fixedId ) );
      }
      return getBundle().add( bean );
    }
    finally
    {
      PermCheck.clear();
    }
  }

  @Override
  public void setPeriodStart( final Date newStart )
  {
    setPeriodWindow( newStart, getOwner().getPeriodEnd() );
  }

  @Override
  public void setPeriodEnd( final Date newEnd )
  {
    setPeriodWindow( getOwner().getPeriodStart(), newEnd );
  }

  // Rules: both dates must be non-null; if the range actually changes, end must be after start and
  // must still include any cancellation date. An unchanged range returns without checks or writes.
  // Beans are collected and slice and edit dates are adjusted before the period fields change.
  // Each bean then gets the old range, so it can keep as much of its own dates as the new window
  // allows.
  @Override
  public void setPeriodWindow( Date newStart, Date newEnd )
  {
    if( newStart == null )
    {
      throw new UserDisplayableException( getErrorMessageFactory().getNullPeriodStartDateMessage( getOwner() ) );
    }

    if( newEnd == null )
    {
      throw new UserDisplayableException( getErrorMessageFactory().getNullPeriodEndDateMessage( getOwner() ) );
    }

    DateRange oldRange = getPeriodRange();
    DateRange newRange = DateRange.allDatesBetween( newStart, newEnd );

    if( !oldRange.equals( newRange ) )
    {
      if( newEnd.equals( newStart ) )
      {
        throw new UserDisplayableException( getErrorMessageFactory().getPeriodEndEqualsPeriodStartMessage( getOwner(), newStart, newEnd ) );
      }
      else if( newEnd.before( newStart ) )
      {
        throw new UserDisplayableException( getErrorMessageFactory().getPeriodEndBeforePeriodStartMessage( getOwner(), newStart, newEnd ) );
      }

      if( isCanceled() )
      {
        Date cancellationDate = getOwner().getCancellationDate();
        if( !newRange.includes( cancellationDate ) )
        {
          throw new UserDisplayableException( getErrorMessageFactory().getPeriodRangeExcludesCancellationDateMessage( getOwner(), cancellationDate ) );
        }
      }

      //For effective dates within a period:
      //-Any dates at/after new period end are set to null. (this will result in zero-width slices or pure containers, whichever is appropriate)
      //-Any effective dates at or before the old period start are set to the new period start.
      //-Other dates simply get updated and get forced away from the start or end date due to the use of adjustDateToPeriod.
      List<EffDated> beans = getBeansInBundle();
      // In window mode null is passed, which always counts as needing adjustment. The branch and
      // its beans then move from the old start to newStart.
      if( adjustDateToPeriod( ( isSlice() ? getSliceDate() : null ), newRange, oldRange.getStart() ) )
      {
        changeSlice( newStart );
        for( EffDated bean : beans )
        {
          InternalMethods.asEffDatedInternal( bean ).changeSlice( oldRange.getStart(), newStart );
        }
      }
      if( adjustDateToPeriod( getEditEffectiveDate(), newRange, oldRange.getStart() ) )
      {
        getOwner().setEditEffectiveDate( newStart );
      }

      // The effective cache is cleared before the new period fields are written, so nothing
      // computed against the old window survives the change.
      clearEffectiveCache();
      setFieldValue( PERIOD_START_DYNPROP.get( getIntrinsicType() ), newStart );
      setFieldValue( PERIOD_END_DYNPROP.get( getIntrinsicType() ), newEnd );
      //Allow effective dates to maintain as much of its original state as possible otherwise.
      for( EffDated bean : beans )
      {
        InternalMethods.asEffDatedInternal( bean ).setPeriodWindow( oldRange );
      }
    }
  }

  // Returns true when d must move to the new period start, and false when it can stay. It throws
  // if d is at or after the new end. Example: old start Jan 1, new range Dec 1 to Nov 30. Nov 15
  // and Jan 1 both return true, because Jan 1 sits on the old start while the start moves back.
  // Mar 1 returns false. Dec 5 throws.
  private boolean adjustDateToPeriod( Date d, DateRange newRange, Date oldStart )
  {
    // A null date always counts as needing adjustment.
    if( d == null )
    {
      return true;
    }
    if( d.before( newRange.getStart() ) )
    {
      return true;
    }
    else if( newRange.getStart().before( oldStart ) && d.equals( oldStart ) )
    {
      //If we are trying to move the start date back, we must adjust any effective dates that matching the original
      //start date so that they continue to overlap the current slice they are on.
      return true;
    }
    else if( d.after( newRange.getEnd() ) || d.equals( newRange.getEnd() ) )
    {
      throw new UserDisplayableException( getErrorMessageFactory().getPeriodEndBeforeEditEffectiveDateMessage( getOwner(), newRange.getStart(), newRange.getEnd() ) );
    }
    else
    {
      return false;
    }
  }

  @Override
  public entity.EffDatedBranch getBasedOnUntyped()
  {
    return (entity.EffDatedBranch) getFieldValue( BASEDONID_DYNPROP.get( getIntrinsicType() ) );
  }

  @Override
  public Date getTerminationDate()
  {
    return isCanceled() ? getOwner().getCancellationDate() : getOwner().getPeriodEnd();
  }

  @Override
  public boolean isEntirelyCanceled()
  {
    // True when the cancellation date equals the period start, so no day of the period is in
    // force.
    return getOwner().getPeriodStart().equals( getTerminationDate() );
  }

  @Override
  public void setCancellationDate( Date date )
  {
    if( date == null )
    {
      throw new IllegalArgumentException( "Cancellation date must be non null." );
    }
    else if( !isEffective( date ) )
    {
      throw new IllegalArgumentException( "Cancellation date must be within period window." );
    }

    setFieldValue( entity.EffDatedBranch.CANCELLATIONDATE_DYNPROP.get( getIntrinsicType() ), date );
  }

  @Override
  public boolean isCanceled()
  {
    return getOwner().getCancellationDate() != null;
  }

  @Override
  public void uncancel()
  {
    setFieldValue( entity.EffDatedBranch.CANCELLATIONDATE_DYNPROP.get( getIntrinsicType() ), null );
  }

  // Preconditions: this branch is neither a new submission nor locked, its basedOn branch is
  // promoted, and at least one branch preempts it. The new branch starts from the highest-numbered
  // preempting branch. It takes this branch's period window, cancellation state and edit date,
  // where these fit its period. This branch is locked last, so a failure above leaves it unlocked.
  @Override
  public entity.EffDatedBranch createNewBranchForPreemption()
  {
    if( isNewSubmission() )
    {
      throw new IllegalArgumentException( "Can't handle preemptions on a new submission" );
    }
    if( getOwner().isLocked() )
    {
      throw new IllegalArgumentException( "A locked branch cannot be preempted" );
    }
    entity.EffDatedBranch basedOnBranch = getBasedOnUntyped();
    if( !basedOnBranch.isPromoted() )
    {
      throw new IllegalArgumentException( "Can't handle preemptions for a branch based on an unpromoted branch" );
    }
    List<? extends entity.EffDatedBranch> preemptingBranches = getPreemptingBranches();
    if( preemptingBranches.isEmpty() )
    {
      throw new IllegalArgumentException( "Branch not preempted" );
    }

    entity.EffDatedBranch preemptingBranch = preemptingBranches.get( 0 );
    if( preemptingBranch.isEffective( getEditEffectiveDate() ) )
    {
      // The preempting branch is sliced at this branch's edit date only when that date falls
      // inside its period.
      preemptingBranch = (entity.EffDatedBranch) preemptingBranch.getSliceUntyped( getEditEffectiveDate() );
    }
    entity.EffDatedBranch newBranch = InternalMethods.asEffDatedBranchInternal( preemptingBranch ).createNewBranch();

    if( !getOwner().getPeriodStart().equals( basedOnBranch.getPeriodStart() ) ||
         !getOwner().getPeriodEnd().equals( basedOnBranch.getPeriodEnd() ) )
    {
      newBranch.setPeriodWindow( getOwner().getPeriodStart(), getOwner().getPeriodEnd() );
    }

    if( isCanceled() && !basedOnBranch.isCanceled() )
    {
      if( InternalMethods.asEffDatedBranchInternal( newBranch ).isEffective( getOwner().getCancellationDate() ) )
      {
        InternalMethods.asEffDatedBranchInternal( newBranch ).setCancellationDate( getOwner().getCancellationDate() );
      }
    }
    else if( basedOnBranch.isCanceled() && !isCanceled() )
    {
      InternalMethods.asEffDatedBranchInternal( newBranch ).uncancel();
    }


    if( InternalMethods.asEffDatedBranchInternal( newBranch ).isEffective( getEditEffectiveDate() ) )
    {
      newBranch.setEditEffectiveDate( getEditEffectiveDate() );
    }

    newBranch = InternalMethods.asEffDatedBranchInternal( newBranch ).getEditSlice();
    lockBranch();
    return newBranch;
  }

  @Override
  public entity.EffDatedBranch createNewBranch()
  {
    if( !getOwner().isLocked() )
    {
      throw new IllegalArgumentException( "Cannot create a new branch from a non-promoted branch" );
    }

    return createNewBranch( true, true );
  }

  @Override
  public entity.EffDatedBranch createNewBranchFromUnlocked()
  {
    if( getOwner().isLocked() )
    {
      throw new IllegalArgumentException( "Can only create a branch from an unlocked, unpromoted branch" );
    }

    return createNewBranch( true, false );
  }

  // Resetting basedOn requires a locked source. Edits must be committed first, because the copy
  // comes from the database. The new branch's commit context records the multiple-branch setting,
  // which handleBranchInsert checks again at commit.
  @Override
  public entity.EffDatedBranch createNewBranch( boolean allowMultipleNonPromotedBranches, boolean resetBasedOn )
  {
    if( !getOwner().isLocked() && resetBasedOn )
    {
      throw new IllegalArgumentException( "You cannot reset the basedOn if the source branch is unlocked" );
    }

    checkBranchNotEdited();

    entity.EffDatedBranch newBranch = cloneBranch( false );
    InternalMethods.asEffDatedBranchInternal( newBranch ).getCommitContext().setAllowMultipleNonPromotedBranches( allowMultipleNonPromotedBranches );
    if( !allowMultipleNonPromotedBranches )
    {
      checkForExistingNonPromotedBranch();
    }

    newBranch = copyEffDatedGraph( newBranch, resetBasedOn ? BasedOnHandling.Reset : BasedOnHandling.Preserve, null, false );
    return newBranch;
  }

  @Override
  public entity.EffDatedBranch createNewPeriod( Date startDate, Date endDate, boolean allowGapBefore )
  {
    //!CQ as this is a new period, the diff lists are empty and the changes would be from this base comparison
    return createNewPeriod( startDate, endDate, getOwner().getPeriodEnd(), allowGapBefore );
  }

  @Override
  public entity.EffDatedBranch createNewPeriodWithHistory( Date startDate, Date endDate, boolean allowGapBefore )
  {
    return createNewPeriod( startDate, endDate, null, allowGapBefore );
  }

  // Only promoted branches can start a new period, and only when they have no outstanding edits.
  // The cancellation date is removed from the clone before setPeriodWindow, because a new window
  // that excludes that date would be rejected. basedOnDate defaults to the current period end.
  // createNewPeriodWithHistory passes null instead.
  @Override
  public entity.EffDatedBranch createNewPeriod( Date startDate, Date endDate, Date basedOnDate, boolean allowGapBefore )
  {

    if( !canCreateNewBranch() )
    {
      throw new IllegalArgumentException( "Cannot create a new period from a non-promoted branch" );
    }

    checkBranchNotEdited();

    entity.EffDatedBranch newPeriod = cloneBranch( true );
    boolean wasCanceled = newPeriod.isCanceled();
    if( wasCanceled )
    {
      newPeriod.setFieldValue( entity.EffDatedBranch.CANCELLATIONDATE_DYNPROP.get( newPeriod.getIntrinsicType() ), null );
    }
    newPeriod.setEditEffectiveDate( startDate );
    newPeriod.setPeriodWindow( startDate, endDate );
    InternalMethods.asEffDatedBranchInternal( newPeriod ).setAllowGapsBefore( allowGapBefore );
    InternalMethods.asEffDatedBranchInternal( newPeriod ).checkForOverlapsAndGaps();
    /**
     * Always reset for a new period even if the basedOnDate exists.  When we promote the new period we handle what is between the basedOn and this new period.
     */
    newPeriod = copyEffDatedGraph( newPeriod, BasedOnHandling.Reset, basedOnDate, true );
    // copyEffDatedGraph returns a different bean than the one cleared above, so the cancellation
    // is cleared again on that result.
    if( wasCanceled )
    {
      InternalMethods.asEffDatedBranchInternal( newPeriod ).uncancel();
    }
    return newPeriod;
  }

  protected boolean canCreateNewBranch()
  {
    return isPromoted();
  }

  // Copies this branch's graph into newBranch by committing its private bundle (created by
  // cloneBranch) through bulk writes, then pulls the committed beans into this bundle. The order
  // matters. copiedFrom is set first, so getBranchesToLock locks the source at commit.
  // setTemporaryBranch needs newBranch to still be new, and it also locks it. clearTemporaryBranch
  // needs the committed, permanent ID, and it also unlocks it.
  protected entity.EffDatedBranch copyEffDatedGraph(
      entity.EffDatedBranch newBranch, BasedOnHandling basedOnHandling, Date basedOnDate, boolean newPeriod )
  {
    InternalMethods.asEffDatedBranchInternal( newBranch ).getCommitContext().setCopiedFrom( getOwner() );
    if( basedOnHandling == BasedOnHandling.Reset )
    {
      InternalMethods.asEffDatedBranchInternal( newBranch ).setBasedOnId( getID() );
    }
    else if( basedOnHandling == BasedOnHandling.Preserve )
    {
      InternalMethods.asEffDatedBranchInternal( newBranch ).setBasedOnId( getBasedOnId() );
    }
    else if( basedOnHandling == BasedOnHandling.Clear )
    {
      InternalMethods.asEffDatedBranchInternal( newBranch ).setBasedOnId( null );
    }
    InternalMethods.asEffDatedBranchInternal( newBranch ).setBasedOnDate( basedOnDate );

    Set<IEntityType> typesNotToCopy = newPeriod ? getTypesToNotCopyOnNewPeriod() : getTypesToNotCopyOnNewBranch();
    // Copied types are every traversed type of this branch type minus the subclass exclusion set.
    // By default that set is empty, so everything is copied.
    Collection types = CollectionUtils.subtract( getIntrinsicType().getTraversedTypes(), typesNotToCopy );
    InternalMethods.asEffDatedBranchInternal( newBranch ).setTemporaryBranch();
    EntityBundleImpl targetBundle = (EntityBundleImpl) newBranch.getBundle();
    Key targetId = targetBundle.reserveId( newBranch );

    EffDatedBranchTypesSupplier typesInBranch = new EffDatedBranchTypesSupplier( getOwner() );
    targetBundle.addBulkWrite( new EffDatedBranchCopy( getID(), getPeriodRange(), targetId, InternalMethods.asEffDatedBranchInternal( newBranch ).getPeriodRange(), basedOnDate, basedOnHandling, types, typesInBranch ) );
    // The separate period shift is only queued when no basedOnDate is given and the new branch's
    // period range differs from this one.
    if( basedOnDate == null && !getPeriodRange().equals( InternalMethods.asEffDatedBranchInternal( newBranch ).getPeriodRange() ) )
    {
      targetBundle.addBulkWrite( new EffDatedPeriodChange( targetId, getPeriodRange(), InternalMethods.asEffDatedBranchInternal( newBranch ).getPeriodRange(), typesInBranch ) );
    }
    targetBundle.commit();

    Collection<KeyableBean> committedBeans = targetBundle.getBeansInBundle();
    // The target bundle is cleared after its committed beans are collected, so those beans can be
    // added to this bundle instead.
    targetBundle.clear();

    for( KeyableBean bean : committedBeans )
    {
      bean = getBundle().add( bean );
      // The bean carrying the reserved ID is the committed form of newBranch. The reference is
      // replaced, because the earlier object belonged to the cleared bundle.
      if( targetId.equals( bean.getID() ) )
      {
        newBranch = (entity.EffDatedBranch) bean;
      }
    }

    // New periods are sliced at their own period start, because this branch's slice date may lie
    // outside the new period. Other copies keep this branch's slice date.
    Date sliceDate = newPeriod ? newBranch.getPeriodStart() : getSliceDate();
    newBranch = (entity.EffDatedBranch) newBranch.getSliceUntyped( sliceDate );

    InternalMethods.asEffDatedBranchInternal( newBranch ).clearTemporaryBranch();
    return newBranch;
  }

  @Override
  public entity.EffDatedBranch copyBranchIntoNewContainer( EffDatedContainer newContainer )
  {
    return copyBranchIntoNewContainer( newContainer, BasedOnHandling.Clear );
  }

  public entity.EffDatedBranch copyBranchIntoNewContainer( EffDatedContainer newContainer, BasedOnHandling basedOnHandling )
  {
    checkBranchNotEdited();

    EffDatedContainer oldContainer = getContainerUntyped();
    checkHasContainer( oldContainer, "Cannot copy a branch with no container into a new container" );
    InternalMethods.asEffDatedContainerInternal( newContainer ).addEffDatedRegistry( oldContainer );
    entity.EffDatedBranch newBranch = cloneBranch( true );

    // A new container is only in this bundle. Its graph moves into the clone's bundle so that both
    // commit together.
    if( newContainer.isNew() )
    {
      transferContainerGraphToNewBranchBundle( newContainer, newBranch );
    }

    InternalMethods.asEffDatedBranchInternal( newBranch ).setContainerId( newContainer.getID() );
    newBranch = copyEffDatedGraph( newBranch, basedOnHandling, null, false );

    return newBranch;
  }

  private void transferContainerGraphToNewBranchBundle( EffDatedContainer newContainer, entity.EffDatedBranch newBranch )
  {
    BundleForeignKeyMap bundleForeignKeyMap = new BundleForeignKeyMap( getBundle() );
    bundleForeignKeyMap.buildMap();
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans( Collections.emptySet(), newContainer );

    //!CQ Since we don't cluster new containers on creation of the original branch, they have to be in the same bundle as the source branch.
    if( connectedBeans.length == 0 )
    {
      throw new IllegalArgumentException( "When the container is new, it must be in the same bundle as the source branch." );
    }

    for( KeyableBean bean : connectedBeans )
    {
      if( bean.isNew() )
      {
        InternalMethods.asBundleInternal( getBundle() ).evict( bean.getID() );
        newBranch.getBundle().add( bean );
      }
    }
  }

  @Override
  public DateRange getPeriodRange()
  {
    return DateRange.allDatesBetween( getOwner().getPeriodStart(), getOwner().getPeriodEnd() );
  }

  @Override
  public final DateRange getOriginalPeriodRange()
  {
    return DateRange.allDatesBetween(
        (Date) getOriginalValue( entity.EffDatedBranch.PERIOD_START_DYNPROP.get( getIntrinsicType() ) ),
        (Date) getOriginalValue( entity.EffDatedBranch.PERIOD_END_DYNPROP.get( getIntrinsicType() ) ) );
  }


  //!CQ There can be currently be model number gaps using this API. If theres a modelNumber for branch 1 & 3
  //!CQ it means there was never a promote for branch 2.
  @Override
  public void promoteBranch()
  {
    // Promotion fails for a branch that is already promoted, one whose basedOn is unpromoted, or
    // one that is preempted or overlaps other periods. The model number is only written at commit.
    // Until then, isPromoted reads it from the commit context.
    if( isPromoted() )
    {
      throw new IllegalArgumentException( "Cannot promote an already promoted branch?" );
    }
    if( !isNewSubmission() && !getBasedOnUntyped().isPromoted() )
    {
      throw new IllegalArgumentException( "Cannot promote a branch based on an unpromoted branch" );
    }
    checkIfPreempted();
    checkForOverlapsAndGaps();
    lockBranch();

    getCommitContext().setWasPromoted();
  }

  @Override
  public Boolean isLocked()
  {
    return getOwner().isLocked();
  }

  @Override
  public void lockBranch()
  {
    lockBranchInternal();
  }

  private void lockBranchInternal()
  {
    if( getOwner().isLocked() )
    {
      throw new IllegalArgumentException( "Cannot lock an already locked branch?" );
    }

    setFieldValue( entity.EffDatedBranch.LOCKED_DYNPROP.get( getIntrinsicType() ), true );
  }

  // Only valid in the same change that cleared the temporary flag, so a branch locked any other
  // way cannot be unlocked here.
  private void unlockBranchInternal()
  {
    if( !getOwner().isLocked() )
    {
      throw new IllegalArgumentException( "Branch not locked" );
    }
    //!CQ If questionable about locked branches, can unlock locked branches upon a !isTemporaryBranch check
    if( !wasTemporaryBranchCleared() )
    {
      throw new IllegalArgumentException( "Can only unlock a temporary branch" );
    }

    setFieldValue( entity.EffDatedBranch.LOCKED_DYNPROP.get( getIntrinsicType() ), false );
  }

  private boolean wasLocked()
  {
    return isFieldChanged( entity.EffDatedBranch.LOCKED_DYNPROP.get( getIntrinsicType() ) ) && getOwner().isLocked();
  }

  @Override
  public void clearResolveWithFuturePeriods()
  {
    setResolveWithFuturePeriods( false );
  }

  // Every user-facing error in this class goes through this method, so without an override those
  // paths throw UnsupportedOperationException.
  @Override
  public EffDatedErrorMessageFactory getErrorMessageFactory()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isResolveWithFuturePeriods()
  {
    return (boolean) getRawFieldValue( FUTURE_PERIODS_DYNPROP.get( getIntrinsicType() ) );
  }

  private void setResolveWithFuturePeriods( boolean resolve )
  {
    setFieldValue( FUTURE_PERIODS_DYNPROP.get( getIntrinsicType() ), resolve );
  }

  @Override
  public void setPreempted()
  {
    setFieldValue( entity.EffDatedBranch.PREEMPTED_DYNPROP.get( getIntrinsicType() ), true );
  }

  @Override
  public void clearTemporaryBranch()
  {
    if( isTemporary() )
    {
      throw new IllegalArgumentException( "Can only clear temporary on an existing bean" );
    }
    if( !InternalMethods.asEffDatedBranchInternal( getOwner() ).isTemporaryBranch() )
    {
      throw new IllegalArgumentException( "Can only set temporary if branch if not temporary" );
    }

    setFieldValue( TEMPORARY_BRANCH_DYNPROP.get( getIntrinsicType() ), false );
    unlockBranchInternal();
  }

  // Allowed only on a new bean that is not yet temporary. It also locks the branch.
  // clearTemporaryBranch reverses both, once the bean has a permanent ID.
  @Override
  public void setTemporaryBranch()
  {
    if( !isTemporary() )
    {
      throw new IllegalArgumentException( "Can only set temporary on a new bean" );
    }
    if( InternalMethods.asEffDatedBranchInternal( getOwner() ).isTemporaryBranch() )
    {
      throw new IllegalArgumentException( "Already set as temporary?" );
    }

    setFieldValue( TEMPORARY_BRANCH_DYNPROP.get( getIntrinsicType() ), true );
    lockBranchInternal();
  }

  @Override
  public boolean isTemporaryBranch()
  {
    return Boolean.TRUE.equals( getFieldValue( TEMPORARY_BRANCH_DYNPROP.get( getIntrinsicType() ) ) );
  }

  private boolean wasTemporaryBranchCleared()
  {
    return isFieldChanged( TEMPORARY_BRANCH_DYNPROP.get( getIntrinsicType() ) ) && !isTemporary();
  }

  @Override
  public List<Date> getAllEffectiveDates()
  {
    EffectiveDateFinder effDateFinder = new EffectiveDateFinder( getOwner() );
    return effDateFinder.getAllEffectiveDates();
  }

  @Override
  public boolean shouldExcludeFromAllEffectiveDates( IEntityType entityType )
  {
    return false;
  }

  //!CQ caching these would be good and easy, but it will lead to caching the getSlice method, which is really big?
  @Override
  public List<? extends entity.EffDatedBranch> getPreemptedBranches()
  {
    return getEditSlices( getPreemptedBranchesInternal() );
  }

  //!CQ caching these would be good and easy, but it will lead to caching the getSlice method, which is really big?
  @Override
  public List<? extends entity.EffDatedBranch> getPreemptingBranches()
  {
    return getEditSlices( getPreemptingBranchesInternal() );
  }

  //!CQ caching these would be good and easy, but it will lead to caching the getSlice method, which is really big?
  @Override
  public List<? extends entity.EffDatedBranch> getFuturePeriodsList()
  {
    return getEditSlices( getFuturePeriodsListInternal() );
  }

  /**
   * Get DiffItems without considering merge bases. Changes may genuinely conflict, but these utilities must report
   * all changes
   */
  @Override
  public List<EffDatedDiffItem> getDiffItems()
  {
    return getDiffItems( false );
  }

  // Only a branch already locked in the database uses the cache, and callers get a copy of the
  // cached list. For other branches the list is rebuilt: changed keys from the database (skipped
  // while this bean is still new) are joined with changed keys from the bundle. Duplicates
  // collapse in the set, and the diffs are then sorted by the diff item comparator.
  protected final List<EffDatedDiffItem> getDiffItems( boolean useMergeBases )
  {
    if( isLockedInDB() && getDiffItemCache() != null )
    {
      return new ArrayList<>( getDiffItemCache() );
    }

    Set<EffDatedKey> changedKeys = new HashSet<>();
    if( !isTemporary() )
    {
      // query the container for changes in the database
      changedKeys.addAll( getChangedKeysFromDB() );
    }

    // and include changes from the bundle
    changedKeys.addAll( getChangedKeysFromBundle() );

    // generate diff items on each version
    List<EffDatedDiffItem> diffs = new ArrayList<>();
    for( EffDatedKey key : changedKeys )
    {
      EffDatedVersionListImpl vl = new EffDatedVersionListImpl( getBundle(), key );
      diffs.addAll( vl.getDiffItems( useMergeBases ) );
    }

    Collections.sort( diffs, PLDependencies.getDiffItemFactory().getDiffItemComparator() );

    if( isLockedInDB() ) //Cached values can only be used if they must be static, locked branches.
    {
      setDiffItemCache( diffs );
    }

    return diffs;
  }

  private Set<EffDatedKey> getChangedKeysFromBundle()
  {
    Set<EffDatedKey> changedKeys = new HashSet<>();
    // now, compare any beans in the bundle
    List<EffDated> changedBeans = getChangedBeansInBundle();
    for( EffDated changedBean : changedBeans )
    {
      // if the bean is new or has been changed then add a diff item
      if( InternalMethods.asBundleInternal( changedBean.getBundle() ).isForInsert( changedBean.getID() ) )
      {
        changedKeys.add( changedBean.getEffDatedKey() );
      }
      else if( changedBean.getChangeType() != null )
      {
        changedKeys.add( changedBean.getEffDatedKey() );
      }
    }
    return changedKeys;
  }

  private Set<EffDatedKey> getChangedKeysFromDB()
  {
    Set<EffDatedKey> changedKeys = new HashSet<>();
    for( IEntityType type : getReferencingTypes() )
    {
      // query for changes to beans bound to this branch
      Query<KeyableBean> q = new QueryImpl<>( type );
      q.setDistinct( true );
      Restriction r = q.getPrimaryTableObject().getRestriction();
      r.compareEquals( EffDated.BRANCHID_DYNPROP.get( type ), getID(), true );
      Restriction r2 = r.createAndRestriction();
      // changeType<>null or basedOnId is null, which indicates changes were made
      r2.createOrRestriction().compare( EffDated.CHANGETYPE_DYNPROP.get( type ), Relop.NE_RELOP, null, false );
      r2.createOrRestriction().compare( EffDated.BASEDONID_DYNPROP.get( type ), Relop.EQ_RELOP, null, false );
      IQueryResult<KeyableBean, QueryRow> results = q.select( new QueryColumnBeanPath( EffDated.FIXEDID_DYNPROP.get( type ) ) );
      for( QueryRow row : results )
      {
        Key fixedId = (Key) row.getColumn( 0 );
        changedKeys.add( new EffDatedKey( getID(), fixedId ) );
      }
    }
    return changedKeys;
  }

  @Override
  public List<EffDatedVersionList> getChangedBeansWithOverlaps()
  {
    return getChangedBeansWithOverlapsOrGaps( false );
  }

  @Override
  public List<EffDatedVersionList> getChangedBeansWithGaps()
  {
    return getChangedBeansWithOverlapsOrGaps( true );
  }

  private List<EffDatedVersionList> getChangedBeansWithOverlapsOrGaps( boolean detectGaps )
  {
    List<EffDated> changedBeans = getBeansWithEffectiveDateChanges();
    Set<EffDatedKey> keys = new HashSet<>();
    for( EffDated bean : changedBeans )
    {
      keys.add( bean.getEffDatedKey() );
    }

    List<EffDatedVersionList> versions = new ArrayList<>();
    for( EffDatedKey key : keys )
    {
      // The overlap and gap test covers every version under each changed key, not just the beans
      // changed here.
      EffDatedVersionListImpl version = new EffDatedVersionListImpl( getBundle(), key );
      if( detectGaps && version.hasGaps() || ( !detectGaps && version.hasOverlaps() ) )
      {
        versions.add( version );
      }
    }
    return versions;
  }

  private List<EffDated> getBeansWithEffectiveDateChanges()
  {
    List<EffDated> changedBeans = getChangedBeansInBundle();
    Iterator<EffDated> it = changedBeans.iterator();
    while( it.hasNext() )
    {
      EffDated bean = it.next();
      if( !bean.isFieldChanged( EffDated.EFFECTIVEDATE_DYNPROP.get( bean.getIntrinsicType() ) ) &&
           !bean.isFieldChanged( EffDated.EXPIRATIONDATE_DYNPROP.get( bean.getIntrinsicType() ) ) )
      {
        it.remove();
      }
    }
    return changedBeans;
  }

  private ILinkPropertyInfo getLinkToContainerProperty()
  {
    return getIntrinsicType().getEffDatedContainerProperty();
  }

  @Override
  public EffDatedContainer getContainerUntyped()
  {
    return (EffDatedContainer) getFieldValue( getLinkToContainerProperty() );
  }

  @Override
  public Key getContainerId()
  {
    return (Key) getFieldValue( getLinkToContainerProperty(), false );
  }

  @Override
  public void setContainerId( Key containerId )
  {
    setFieldValue( getLinkToContainerProperty(), containerId, false );
  }

  // Returns null when no container ID is set. Otherwise the container is loaded through the
  // bundle.
  @Override
  public EffDatedContainer getEffDatedContainer()
  {
    if( getContainerId() == null )
    {
      return null;
    }
    return (EffDatedContainer) getBundle().loadBean( getContainerId() );
  }

  protected Set<IEntityType> getTypesToNotCopyOnNewPeriod()
  {
    return Collections.emptySet();
  }

  protected Set<IEntityType> getTypesToNotCopyOnNewBranch()
  {
    return Collections.emptySet();
  }

  @Override
  public Date getTraversalDate()
  {
    if( !isSlice() )
    {
      throw new IllegalArgumentException( "Cannot traverse in window mode" );
    }
    return getSliceDate();
  }

  // This relies on the list being in period order. The candidate is a future period when this
  // branch's period appears before the candidate's period.
  @Override
  public boolean isFuturePeriod( entity.EffDatedBranch potentialFuturePeriod )
  {
    if( inSamePeriod( potentialFuturePeriod ) )
    {
      return false;
    }
    List<entity.EffDatedBranch> periods =
        InternalMethods.asEffDatedContainerInternal( InternalMethods.asEffDatedBranchInternal( potentialFuturePeriod ).getEffDatedContainer() ).getAllMostRecentBoundPeriods();
    for( entity.EffDatedBranch period : periods )
    {
      //!CQ if you've reached this branch's period, it's not a future period. once you've reached it's period,
      //!CQ any subsequent periods are further in the future
      if( InternalMethods.asEffDatedBranchInternal( potentialFuturePeriod ).inSamePeriod( period ) )
      {
        break;
      }
      if( inSamePeriod( period ) )
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean isNewPeriodWithHistory()
  {
    return isNewPeriod() && InternalMethods.asEffDatedBranchInternal( getOwner() ).getBasedOnDate() == null;
  }

  //Replaces each branch in the given list with its edit slice and returns the same list
  private List<entity.EffDatedBranch> getEditSlices( List<entity.EffDatedBranch> branches )
  {
    for( int i = 0; i < branches.size(); i++ )
    {
      entity.EffDatedBranch branch = branches.get( i );
      branch = getBundle().add( branch );
      branch = InternalMethods.asEffDatedBranchInternal( branch ).getEditSlice();
      branches.set( i, branch );
    }
    return branches;
  }

  @Override
  public entity.EffDatedBranch getEditSlice()
  {
    return (entity.EffDatedBranch) getSliceUntyped( getEditEffectiveDate() );
  }

  @Override
  public Key getBranchId()
  {
    return getID();
  }

  @Override
  protected entity.EffDatedBranch getBranchUntyped()
  {
    return getOwner();
  }

  //--SliceableBeanProxy
  @Override
  protected void resetFieldsOnClone( EntityRow row )
  {
    super.resetFieldsOnClone( row );
    _delegate.resetFieldsOnClone( row );

    //During and after branch cloning we want to set this field to null
    IEntityType type = getIntrinsicType();
    // Clones never inherit the period ID or the locked flag. cloneBranch restores the period ID
    // when the clone stays in the same period.
    row.setColumnValue( PERIODID_DYNPROP.get( type ), null );
    row.setColumnValue( entity.EffDatedBranch.LOCKED_DYNPROP.get( row.getType() ), Boolean.FALSE );
  }

  //--SliceableProxy
  @Override
  public void copyInstanceVariables( Bean source )
  {
    super.copyInstanceVariables( source );
    entity.EffDatedBranch branch = (entity.EffDatedBranch) source;

    // The clone is given the same commit context object, which keeps promotion and copy state. The
    // diff cache is always carried over, even when it is null.
    if( InternalMethods.asEffDatedBranchInternal( branch ).hasCommitContext() )
    {
      setCommitContext( InternalMethods.asEffDatedBranchInternal( branch ).getCommitContext() );
    }
    setDiffItemCache( InternalMethods.asEffDatedBranchInternal( branch ).getDiffItemCache() );
  }

  protected entity.EffDatedBranch cloneBranch( boolean newPeriod )
  {
    IEntityType type = getIntrinsicType();
    EntityRow row = cloneRow();
    // A branch in the same period keeps this period ID. For a new period it stays null, as
    // resetFieldsOnClone left it.
    if( !newPeriod )
    {
      row.setColumnValue( PERIODID_DYNPROP.get( type ), getPeriodId() );
    }
    // The clone is created in a fresh bundle of its own. copyEffDatedGraph commits that bundle
    // separately from this one.
    entity.EffDatedBranch newBranch = (entity.EffDatedBranch) createNewBeanFromData( row, new EntityBundleImpl(), false );
    // The clone starts unpromoted. The index fields are nulled so that assignPermanentId fills in
    // their per-ID placeholders.
    newBranch.setFieldValue( entity.EffDatedBranch.MODELNUMBER_DYNPROP.get( type ), null );
    newBranch.setFieldValue( entity.EffDatedBranch.MODELDATE_DYNPROP.get( type ), null );
    newBranch.setFieldValue( MOST_RECENT_MODEL_DYNPROP.get( type ), false );
    newBranch.setFieldValue( FUTURE_PERIODS_DYNPROP.get( type ), false );
    newBranch.setFieldValue( MODELNUMBER_INDEX_DYNPROP.get( type ), null );
    newBranch.setFieldValue( MOST_RECENT_MODEL_INDEX_DYNPROP.get( type ), null );

    return (entity.EffDatedBranch) newBranch.getSliceUntyped( getSliceDate() );
  }

  @Override
  public boolean isPromoted()
  {
    //If the commit context knows about the promotion, the modelNumber was not yet set at DB.  Otherwise check modelNumber.
    return ( hasCommitContext() && getCommitContext().wasPromoted() ) || getOwner().getModelNumber() != null;
  }

  @Override
  public boolean isOverlappingBoundPeriods( Date periodStart, Date periodEnd )
  {
    return !InternalMethods.asEffDatedContainerInternal( getEffDatedContainer() ).getOverlaps( getEffDatedKey(), DateRange.allDatesBetween( periodStart, periodEnd ) ).isEmpty();
  }

  @Override
  public boolean hasGapAfter( Date periodStart, Date periodEnd )
  {
    return InternalMethods.asEffDatedContainerInternal( getEffDatedContainer() ).hasGapAfter( getEffDatedKey(), DateRange.allDatesBetween( periodStart, periodEnd ) );
  }

  @Override
  public boolean hasGapBefore( Date periodStart, Date periodEnd )
  {
    return InternalMethods.asEffDatedContainerInternal( getEffDatedContainer() ).hasGapBefore( getEffDatedKey(), DateRange.allDatesBetween( periodStart, periodEnd ) );
  }

  @Override
  public List<entity.EffDatedBranch> getOverlappingBoundPeriods( Date periodStart, Date periodEnd )
  {
    return InternalMethods.asEffDatedContainerInternal( getEffDatedContainer() ).getOverlaps( getEffDatedKey(), DateRange.allDatesBetween( periodStart, periodEnd ) );
  }

  void checkBranchNotEdited()
  {
    if( isBranchEdited() )
    {
      throw new IllegalArgumentException( "You cannot perform this operation if your branch has outstanding changes" );
    }
  }

  // Changes limited to the fields in getMutableFields do not count as edits on the branch row.
  @Override
  public boolean isBranchEdited()
  {
    if( !getChangedBeansInBundle().isEmpty() )
    {
      return true;
    }
    if( isChanged( getOwner() ) )
    {
      Set changedFields = getChangedFieldsForRow();
      changedFields.removeAll( getMutableFields() );
      return !changedFields.isEmpty();
    }
    return false;
  }

  List<EffDated> getChangedBeansInBundle()
  {
    List<EffDated> changedBeans = getBeansInBundle();
    Iterator<EffDated> it = changedBeans.iterator();
    while( it.hasNext() )
    {
      EffDatedBase bean = it.next();
      if( !isChanged( bean ) )
      {
        it.remove();
      }
    }
    return changedBeans;
  }

  // A new zero-width merge-base bean is not counted as a change. Any other insert counts, and so
  // does any delete. Updates count according to hasChangesInEffDatedGraph.
  private boolean isChanged( EffDatedBase bean )
  {
    boolean changed;
    if( InternalMethods.asBundleInternal( bean.getBundle() ).isForInsert( bean.getID() ) )
    {
      //New branches are only interesting if they are either a CR change, or have a valid effective date
      //or have a bound period changed (only merge bases do this & contents of merge bases are not interesting).
      if( ( bean instanceof EffDated ) && EffDatedChangeType.TC_MERGE_BASE.equals( ( (EffDated) bean ).getChangeType() ) &&
           InternalMethods.asEffDatedInternal( ( (EffDated) bean ) ).isZeroWidth() )
      {
        changed = false;
      }
      else
      {
        changed = true;
      }
    }
    else if( InternalMethods.asBundleInternal( bean.getBundle() ).isForDelete( bean.getID() ) )
    {
      changed = true;
    }
    else if( hasChangesInEffDatedGraph( bean ) )
    {
      changed = true;
    }
    else
    {
      changed = false;
    }
    return changed;
  }

  // For a bean whose change type is window, changing only the change type or links to
  // non-eff-dated types is not a change.
  private boolean hasChangesInEffDatedGraph( EffDatedBase bean )
  {
    Set<? extends IEntityPropertyInfo> changedFields = InternalMethods.asEffDatedBaseInternal( bean ).getChangedFieldsForRow();
    boolean result;
    if( changedFields.isEmpty() )
    {
      result = false;
    }
    else
    {
      if( ( bean instanceof EffDated ) && EffDatedChangeType.TC_WINDOW.equals( ( (EffDated) bean ).getChangeType() ) )
      {
        result = hasOnlyNonEffDatedChanges( bean, changedFields );
      }
      else
      {
        result = true;
      }
    }
    return result;
  }

  // Returns true as soon as one changed field is neither the change type nor a link to a
  // non-eff-dated type.
  private boolean hasOnlyNonEffDatedChanges( EffDatedBase bean,
                                             Iterable<? extends IEntityPropertyInfo> changedFields )
  {
    Set<? extends ILinkPropInfoInternal> linksToNonEffDatedTypes = InternalMethods.asIEntityTypeInternal( bean.getIntrinsicType() ).getLinksToNonEffDatedTypes();
    for( IEntityPropertyInfo changedField : changedFields )
    {
      if( !isChangeType( changedField ) && !linksToNonEffDatedTypes.contains( changedField ) )
      {
        return true;
      }
    }
    return false;
  }

  private boolean isChangeType( IEntityPropertyInfo property )
  {
    return property.equals( EffDated.CHANGETYPE_DYNPROP.get( property.getOwnersType_Entity() ) );
  }

  @Override
  public List<EffDated> getBeansInBundle()
  {
    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
    Set<Key> branchIds = bundle.getEffDatedMap().getAllIdsForBranch( getID() );
    List<EffDated> beans = new ArrayList<>();
    for( Key id : branchIds )
    {
      beans.add( (EffDated) bundle.getBeanInBundle( id ) );
    }
    return beans;
  }

  @Override
  public Set<entity.EffDatedBranch> getBranchesToLock()
  {
    Set<entity.EffDatedBranch> branches = new HashSet<>();
    if( isBranchEdited() )
    {
      branches.add( getOwner() );
    }

    // getCommitContext creates a context when none exists, so calling this leaves one on the
    // branch until handleBranchChange clears it.
    if( getCommitContext().wasCopiedFrom() )
    {
      branches.add( getCommitContext().getCopiedFrom() );
    }

    return branches;
  }

  // Beans of a branch already locked in the database must not change unless a subclass overrides
  // ignoreLockCheck. The commit context is always discarded at the end, and rollbackCleanup
  // discards it as well.
  @Override
  public void handleBranchChange()
  {
    if( InternalMethods.asBundleInternal( getBundle() ).isForInsert( getID() ) )
    {
      handleBranchInsert();
    }
    else if( isAnyLocalFieldChanged() )
    {
      handleBranchUpdate();
    }

    if( isBranchEdited() )
    {
      if( isLockedInDB() && !ignoreLockCheck() )
      {
        throw new IllegalArgumentException( "You cannot change a locked branch" );
      }

      checkForCommitRestraints();
    }

    clearCommitContext();
  }

  protected boolean ignoreLockCheck()
  {
    return false;
  }

  protected void checkForCommitRestraints()
  {
    //Restraints by domain implementors
  }

  // A branch with a temporary ID has no database row and is not checked. The call throws when the
  // version read from the database differs from the one this bundle loaded.
  @Override
  public void checkBranchVersionMostRecent()
  {
    Key id = getID();
    if( !id.isTemporary() ) // ignore new branches
    {
      Integer beanVersion = (Integer) this.getOriginalValue( Versionable.BEANVERSION_DYNPROP.get( getIntrinsicType() ) );
      if( beanVersion == null )
      {
        throw new IllegalStateException( "The bean version on a " + getIntrinsicType().getName() + " should never be null while checking for version conflicts.  " +
                                          "This most likely means this operation is being done within a context in which the bundle is set to ignore version conflicts.  " +
                                          "Eff-dated branch operations cannot safely done in such contexts." );
      }
      VersionedKey[] versionedKeys = PLDependencies.getVersionKeyFinder().findVersionedKeys( new Key[]{id} );
      if( versionedKeys.length == 1 && versionedKeys[0].getVersion() != beanVersion )
      {
        // the branch row has been edited since this branch was loaded into the bundle!
        throw new ConcurrentDataChangeException( versionedKeys, new Versionable[]{getOwner()} );
      }
    }
  }

  // True only for a branch that was locked before this bundle changed it. Locking it in this
  // bundle does not count, and neither does clearing its temporary flag.
  protected boolean isLockedInDB()
  {
    return getOwner().isLocked() && !wasLocked() && !wasTemporaryBranchCleared();
  }

  /**
   * Attribute fields can be changed on a finished branch, perhaps even multiple times
   * (MostRecentModel, MostRecentModelIndex, AllowGapsBefore, FuturePeriods)
   */
  protected Set<IEntityPropertyInfo> getMutableFields()
  {
    IEntityType type = getIntrinsicType();

    Set<IEntityPropertyInfo> mutableFields = new HashSet<IEntityPropertyInfo>();
    mutableFields.add( MOST_RECENT_MODEL_DYNPROP.get( type ) );
    mutableFields.add( MOST_RECENT_MODEL_INDEX_DYNPROP.get( type ) );
    mutableFields.add( ALLOW_GAPS_BEFORE_DYNPROP.get( type ) );
    mutableFields.add( FUTURE_PERIODS_DYNPROP.get( type ) );
    return mutableFields;
  }

  // Not-yet-promoted new submissions pass through untouched. A plain new branch (neither a new
  // submission nor a new period) is checked against other open branches when only one is allowed.
  // It is flagged preempted if it already is. New periods and promotions get the overlap and gap
  // check, and promotions get their model number.
  private void handleBranchInsert()
  {
    EffDatedCommitContext context = getCommitContext();
    //!CQ This method can be entered for regular new branches as well as completely new periods
    boolean newBranch = !(isNewSubmission() || isNewPeriod());

    if( newBranch || ( isNewPeriod() ) || context.wasPromoted() )
    {
      onBeforeBranchInsert( context );

      if( isNewPeriod() || context.wasPromoted() )
      {
        checkForOverlapsAndGaps();
      }
      if( newBranch )
      {
        if( !context.isAllowMultipleNonPromotedBranches() )
        {
          checkForExistingNonPromotedBranch();
        }

        if( !getPreemptingBranchesInternal().isEmpty() )
        {
          setPreempted();
        }
      }
      if( context.wasPromoted() )
      {
        setModelNumberAndDate();
      }

      onAfterBranchInsert( context );
    }
  }

  protected void onBeforeBranchInsert( EffDatedCommitContext context )
  {
    //Allow clients of this framework the opportunity to engage logic at the same point in time this framework does it
  }

  protected void onAfterBranchInsert( EffDatedCommitContext context )
  {
    //Allow clients of this framework the opportunity to engage logic at the same point in time this framework does it
  }

  // Only a period change, a promotion or clearing the temporary flag triggers work here. A period
  // change queues a bulk shift of every bean bound to the branch, from the original range to the
  // current one.
  private void handleBranchUpdate()
  {
    EffDatedCommitContext context = getCommitContext();
    //!CQ this can be entered for an existing branch's period change and promotion
    if( wasPeriodChanged() || context.wasPromoted() || wasTemporaryBranchCleared() )
    {
      onBeforeBranchUpdate( context );

      if( wasPeriodChanged() || context.wasPromoted() )
      {
        checkForOverlapsAndGaps();
        if( wasPeriodChanged() )
        {
          // need to do a bulk update of all beans bound to this branch to
          // adjust their implicit effective or expiration dates
          EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
          bundle.addBulkWrite(
              new EffDatedPeriodChange(
                  getID(), getOriginalPeriodRange(), getPeriodRange(), new EffDatedBranchTypesSupplier( getOwner() ) ) );
        }
        if( context.wasPromoted() )
        {
          setModelNumberAndDate();
        }
      }

      onAfterBranchUpdate( context );
    }
  }

  protected void onBeforeBranchUpdate( EffDatedCommitContext context )
  {
    //Allow clients of this framework the opportunity to engage logic at the same point in time this framework does it
  }

  protected void onAfterBranchUpdate( EffDatedCommitContext context )
  {
    //Allow clients of this framework the opportunity to engage logic at the same point in time this framework does it
  }

  // Runs at commit for a promoted branch. It fails if the branch is preempted, marks the period's
  // other open branches as preempted, then takes the next model number. Example: the period's most
  // recent model is 4, so this branch becomes 5 with index values "5" and "TRUE". The old model is
  // set to MostRecentModel false, with index "FALSE:" followed by its ID. The first promotion in a
  // period gets 1.
  private void setModelNumberAndDate()
  {
    checkIfPreempted();
    markPreemptedBranches();

    if( !getFuturePeriodsListInternal().isEmpty() )
    {
      setResolveWithFuturePeriods( true );
    }

    IEntityType type = getIntrinsicType();
    Integer modelNumber = 1;
    entity.EffDatedBranch mostRecentBranch = getMostRecentBranchInPeriod();

    if( mostRecentBranch != null )
    {
      // The most recently promoted branch must also hold the period's highest model number, or the
      // numbering would not be consecutive.
      if( !mostRecentBranch.equals( getBranchWithHighestModelNumberInPeriod() ) )
      {
        throw new IllegalArgumentException( "Most recent branch doesn't have the highest model number?" );
      }
      mostRecentBranch = getBundle().add( mostRecentBranch );
      modelNumber = mostRecentBranch.getModelNumber() + 1;
      mostRecentBranch.setFieldValue( MOST_RECENT_MODEL_DYNPROP.get( type ), false );
      mostRecentBranch.setFieldValue( MOST_RECENT_MODEL_INDEX_DYNPROP.get( type ), "FALSE:" + mostRecentBranch.getID() );
    }
    setFieldValue( entity.EffDatedBranch.MODELNUMBER_DYNPROP.get( type ), modelNumber );
    setFieldValue( entity.EffDatedBranch.MODELDATE_DYNPROP.get( type ), PLDependencies.getCommonDependencies().getTimestamp() );
    setFieldValue( MOST_RECENT_MODEL_DYNPROP.get( type ), true );

    setFieldValue( MODELNUMBER_INDEX_DYNPROP.get( type ), modelNumber.toString() );
    setFieldValue( MOST_RECENT_MODEL_INDEX_DYNPROP.get( type ), "TRUE" );
  }

  // Skipped while the period ID is temporary. Otherwise every other unpromoted, unlocked,
  // not-yet-preempted branch of the period is marked preempted.
  private void markPreemptedBranches()
  {
    if( !getPeriodId().isTemporary() )
    {
      Query<entity.EffDatedBranch> q = EffDatedQuery.createQueryToFindAllNonPromotedBranches( getPeriodId() );
      q.getPrimaryTableObject().getRestriction().compareEquals( entity.EffDatedBranch.LOCKED_DYNPROP.get( getIntrinsicType() ), false, false );
      q.getPrimaryTableObject().getRestriction().compareEquals( entity.EffDatedBranch.PREEMPTED_DYNPROP.get( getIntrinsicType() ), false, false );
      List<entity.EffDatedBranch> allPreempted = getEditSlices( loadBranchesExcluding( q ) );
      if( !allPreempted.isEmpty() )
      {
        for( entity.EffDatedBranch preempted : allPreempted )
        {
          InternalMethods.asEffDatedBranchInternal( preempted ).setPreempted();
        }
      }
    }
  }

  private void checkIfPreempted()
  {
    if( !getPreemptingBranchesInternal().isEmpty() )
    {
      throw new IllegalArgumentException( "Cannot promote preempted branch" );
    }
  }

  @Override
  public final boolean hasCommitContext()
  {
    if( isSlice() )
    {
      return InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).hasCommitContext();
    }
    return _commitContext != null;
  }

  @Override
  public EffDatedCommitContext getCommitContext()
  {
    if( isSlice() )
    {
      return InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).getCommitContext();
    }
    if( _commitContext == null )
    {
      _commitContext = new EffDatedCommitContext();
    }
    return _commitContext;
  }

  @Override
  public final void clearCommitContext()
  {
    if( isSlice() )
    {
      InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).clearCommitContext();
    }
    else
    {
      _commitContext = null;
    }
  }

  @Override
  public final void setCommitContext( EffDatedCommitContext context )
  {
    if( isSlice() )
    {
      InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).setCommitContext( context );
    }
    else
    {
      _commitContext = context;
    }
  }

  @Override
  public final List<EffDatedDiffItem> getDiffItemCache()
  {
    if( isSlice() )
    {
      return InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).getDiffItemCache();
    }
    return _diffItemCache;
  }

  @Override
  public void clearDiffItemCache()
  {
    if( isSlice() )
    {
      InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).clearDiffItemCache();
    }
    else
    {
      _diffItemCache = null;
    }
  }

  @Override
  public final void setDiffItemCache( List<EffDatedDiffItem> changes )
  {
    if( isSlice() )
    {
      InternalMethods.asEffDatedBranchInternal( (entity.EffDatedBranch) getMaster() ).setDiffItemCache( changes );
    }
    else
    {
      _diffItemCache = changes;
    }
  }

  // Returns the branches that preempt this one, with the highest model number first. Locked
  // branches and branches that began as new periods are never preempted. A new submission is
  // preempted by every other promoted branch of its period, and only once its period ID is
  // permanent. Any other branch walks up its unpromoted, same-period basedOn chain to the first
  // promoted ancestor. Branches promoted after that ancestor's model number preempt it.
  private List<entity.EffDatedBranch> getPreemptingBranchesInternal()
  {
    List<entity.EffDatedBranch> preemptingBranches = Collections.emptyList();
    if( getOwner().isLocked() )
    {
      //A branch can never be preempted if it is locked
      return preemptingBranches;
    }

    if( isNewSubmission() )
    {
      //All promoted branches preempt a new submission
      if( !getPeriodId().isTemporary() )
      {
        Query<entity.EffDatedBranch> q = EffDatedQuery.createQueryToFindAllPromotedBranches(
            getPeriodId() );
        preemptingBranches = loadBranchesExcluding( q );
      }
    }
    else if( isNewPeriod() )
    {
      //There can be no preemptions if this branch started out as a new period.
      return preemptingBranches;
    }
    else
    {
      entity.EffDatedBranch basedOn = getBasedOnUntyped();
      while( basedOn != null && !basedOn.isPromoted() && inSamePeriod( basedOn ) )
      {
        basedOn = InternalMethods.asEffDatedBranchInternal( basedOn ).getBasedOnUntyped();
      }
      if( basedOn != null )
      {
        Query<entity.EffDatedBranch> q = EffDatedQuery.createQueryToFindMoreRecentBranchesInPeriod(
            getPeriodId(), basedOn.getModelNumber() );
        preemptingBranches = loadBranchesExcluding( q );
      }
    }
    Collections.sort( preemptingBranches, SORT_BY_MODEL_NUMBER );

    //!CQ If required: search all unsliced beans bound to these branches to see if they're effective before this slice date
    //if not, should be able to ignore the preemption
    return preemptingBranches;
  }

  private List<entity.EffDatedBranch> getPreemptedBranchesInternal()
  {
    Query<entity.EffDatedBranch> q = EffDatedQuery.createQueryToFindAllNonPromotedBranches(
        getPeriodId() );
    q.getPrimaryTableObject().getRestriction().compareEquals( entity.EffDatedBranch.LOCKED_DYNPROP.get( getIntrinsicType() ), false, false );
    return loadBranchesExcluding( q );
  }
  
  // Passes when the period has no unpromoted branch, or when the only one is this branch itself.
  private void checkForExistingNonPromotedBranch()
  {
    //!CQ DO NOT check for beans in the bundle and if there are any, throw the exception
    //!CQ Part of branch's concurrency model is that we can allow creating a new branch of a branch in the bundle
    //!CQ While the initial branch is in the bundle to support application server levels of caching in order to keep the UI responsive to the saves the user has done.
    List<entity.EffDatedBranch> branches = loadBranches(
        EffDatedQuery.createQueryToFindAllNonPromotedBranches( getPeriodId() ) );
    if( branches.size() > 0 && ( branches.size() != 1 || !branches.get( 0 ).getID().equals( getID() ) ) )
    {
      throw new IllegalArgumentException( "Cannot create a new branch if multiple non-promoted branches aren't allowed" );
    }
  }

  public entity.EffDatedBranch getMostRecentBranchInPeriod()
  {
    entity.EffDatedBranch mostRecentBranch = null;
    if( !getPeriodId().isTemporary() )
    {
      Query q = EffDatedQuery.createQueryToFindMostRecentlyPromotedBranchInPeriod( getPeriodId() );
      mostRecentBranch = (entity.EffDatedBranch) q.getProcessor().getAtMostOneRow();
    }
    return mostRecentBranch;
  }

  // When any future branch is the most recent model, only the most recent models are kept. The
  // result is sorted by period start, with the oldest first.
  @Override
  public List<entity.EffDatedBranch> getFuturePeriodsListInternal()
  {
    if( getPeriodId().isTemporary() )
    {
      return Collections.emptyList();
    }
    List<entity.EffDatedBranch> futureBoundPeriods = loadBranches( EffDatedQuery.createQueryForFuturePeriods( getPeriodId() ) );
    //If there are any with models, remove those who don't have one.  Sort by period start dates, with newest on bottom
    boolean hasMostRecent = false;
    for( entity.EffDatedBranch branch : futureBoundPeriods )
    {
      if( branch.isMostRecentModel() )
      {
        hasMostRecent = true;
      }
    }
    if( hasMostRecent )
    {
      Iterator<entity.EffDatedBranch> it = futureBoundPeriods.iterator();
      while( it.hasNext() )
      {
        entity.EffDatedBranch branch = it.next();
        if( !branch.isMostRecentModel() )
        {
          it.remove();
        }
      }
    }
    Collections.sort( futureBoundPeriods, SORT_BY_PERIOD_START );
    return futureBoundPeriods;
  }

  private entity.EffDatedBranch getBranchWithHighestModelNumberInPeriod()
  {
    entity.EffDatedBranch mostRecentBranch = null;
    if( !getPeriodId().isTemporary() )
    {
      //There is no explicit deletion dimension on branches, since retirement is also against the flow.
      mostRecentBranch = (entity.EffDatedBranch) EffDatedQuery.createQueryToGetBranchWithHighestModelNumber( getPeriodId() ).getProcessor().getAtMostOneRow();
    }
    return mostRecentBranch;
  }

  @Override
  public void checkForOverlapsAndGaps()
  {
    EffDatedContainer container = getEffDatedContainer();
    // don't call getPeriodRange as that doesn't take into account the cancellation date.
    DateRange range = DateRange.allDatesBetween( getOwner().getPeriodStart(), getTerminationDate() );
    EffDatedKey key = getEffDatedKey();

    if( !InternalMethods.asEffDatedContainerInternal( container ).getOverlaps( key, range ).isEmpty() )
    {
      throw new UserDisplayableException( getErrorMessageFactory().getPeriodDatesOverlapMessage( getOwner() ) );
    }

    //For a gap, let the next period serve as an exception
    if( InternalMethods.asEffDatedContainerInternal( container ).hasGapAfter( key, range ) )
    {
      entity.EffDatedBranch next = InternalMethods.asEffDatedContainerInternal( container ).getNextPeriod( key, range );
      if( next != null && !InternalMethods.asEffDatedBranchInternal( next ).isAllowGapsBefore() )
      {
        throw new UserDisplayableException( getErrorMessageFactory().getGapInCoverageMessage( getOwner() ) );
      }
    }
    //If we have a gap where this branch starts, let it serve as an exception
    if( InternalMethods.asEffDatedContainerInternal( container ).hasGapBefore( key, range ) )
    {
      if( !InternalMethods.asEffDatedBranchInternal( getOwner() ).isAllowGapsBefore() )
      {
        throw new UserDisplayableException( getErrorMessageFactory().getGapInCoverageMessage( getOwner() ) );
      }
    }
  }

  // This adds an ID not equal restriction to the given query itself, so the query always excludes
  // this branch from then on.
  private List<entity.EffDatedBranch> loadBranchesExcluding( Query<entity.EffDatedBranch> q )
  {
    q.getPrimaryTableObject().getRestriction().compare( KeyableBean.ID_DYNPROP.get( getIntrinsicType() ), Relop.NE_RELOP, getID(), true );
    return loadBranches( q );
  }

  private static List<entity.EffDatedBranch> loadBranches( Query<entity.EffDatedBranch> q )
  {
    List<entity.EffDatedBranch> branches = new ArrayList<>();
    for( entity.EffDatedBranch branch : q.getProcessor() )
    {
      branches.add( branch );
    }
    return branches;
  }

  @Override
  protected boolean convertToFastCompareDate( IEntityPropertyInfo property )
  {
    return ( property == PERIOD_START_DYNPROP.get( getIntrinsicType() ) || property == PERIOD_END_DYNPROP.get( getIntrinsicType() ) || property == EDIT_EFFECTIVEDATE_DYNPROP.get( getIntrinsicType() ) );
  }

  @Override
  public List<EventDescriptor> generateInsertEventsInternal()
  {
    List<EventDescriptor> events;
    // don't generate insert event for new temporary branches
    if( InternalMethods.asEffDatedBranchInternal( getOwner() ).isTemporaryBranch() )
    {
      events = Collections.emptyList();
    }
    else
    {
      events = super.generateInsertEventsInternal();
    }
    return events;
  }

  @Override
  public List<EventDescriptor> generateUpdateEventsInternal()
  {
    List<EventDescriptor> events;
    // An update on a branch whose original value was temporary is reported as an insert, because
    // its real insert produced no events.
    if( Boolean.TRUE.equals( getOriginalValue( TEMPORARY_BRANCH_DYNPROP.get( getIntrinsicType() ) ) ) )
    {
      // generate insert for what was originally a new temporary branch
      events = generateInsertEventsInternal();
    }
    else
    {
      events = super.generateUpdateEventsInternal();
    }
    return events;
  }

  @Override
  protected void clearEffectiveCache()
  {
    super.clearEffectiveCache();
    if( getBundle() != null )
    {
      InternalMethods.asEffDatedBranchInternal( getOwner() ).clearOOSDateCache();
    }
  }

  @Override
  public void clearOOSDateCache()
  {
    //Override in branch EffDated Implementation.
    //To be called if effective dates of an attribute values change
  }

  @Override
  public void clearOOSDateCacheIfNeeded( Date newEff, Date newExp )
  {
    //Override in branch EffDated Implementation.
    //Called when oosdate needed to be checked by effective dates
  }

  @Override
  protected Date getVersionEffectiveDate()
  {
    return getOwner().getPeriodStart();
  }

  // Queued as a bulk write, so the merge bases are removed when this bundle commits.
  @Override
  public void removeMergeBases()
  {
    EntityBundleImpl targetBundle = (EntityBundleImpl) getBundle();
    EffDatedBranchTypesSupplier typesInBranch = new EffDatedBranchTypesSupplier( getOwner() );
    targetBundle.addBulkWrite( new MergeBaseRemoval( getID(), typesInBranch ) );
  }

}
