/*
 * Proxy for an effdated container, which reaches its branches (periods) through the intrinsic
 * type's branch array. It builds queries for expiring periods and takes locks, including
 * dependents. It finds neighbour, gap and overlap periods among the most recent, non-cancelled
 * bound periods, sorted by start. It also maintains a registry of table names that reference the
 * container. getIndexOfRange gives the insertion position that the previous, next, gap and overlap
 * methods share.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.elnovio.commons.metadata.collections.BeanArraySet;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedContainerPublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedContainerInternalMethods;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDatedBranch;
import entity.EffDatedContainer;
import entity.KeyableBean;

import gw.api.database.DBFunction;
import gw.api.database.IQueryBuilder;
import gw.api.database.IQueryResult;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class EffDatedContainerProxy extends AbstractEditableRetireableBeanProxy implements EffDatedContainerPublicMethods, EffDatedContainerInternalMethods {

  /**
   * Null until getReferencingTableNames creates it on first use, after which it is reused.
   */
  private BeanArraySet<String> _referencingTableNames;


  public EffDatedContainerProxy(final EffDatedContainer owner) {
    super(owner);
  }

  IArrayPropertyInfo getBranchArray() {
    return getIntrinsicType().getEffDatedBranchesProperty();
  }

  protected IEntityType getBranchType() {
    return InternalMethods.asIArrayPropInfoInternal(getBranchArray()).getComponentEntityType();
  }

  protected ILinkPropertyInfo getLinkFromBranchToContainer() {
    return InternalMethods.asIArrayPropInfoInternal( getBranchArray()).getAssociatedProperty();
  }

  public EffDatedBranch[] getBranchesUntyped() {
    return (EffDatedBranch[]) getRawFieldValue( getBranchArray() );
  }

  @Override
  public Query getExpiringPeriodsQuery(int numDays, Date dateNow) {

    final Query branchQuery = Queries.createQuery(getBranchType());
    attachBasePredicates(numDays, dateNow, branchQuery);

    return branchQuery;
  }

  /**
   * The custom predicates are applied before the base predicates, and the function's Integer
   * result is ignored.
   */
  public Query getExpiringPeriodsQuery(int numDays, Date dateNow, Function<Query, Integer> customPredicatesFn) {
    final Query branchQuery = Queries.createQuery( getBranchType() );

    customPredicatesFn.apply( branchQuery );
    attachBasePredicates( numDays, dateNow, branchQuery );

    return branchQuery;
  }

  private void attachBasePredicates( final int numDays, final Date dateNow, final Query branchQuery ) {
    final IEntityType branchType = getBranchType();

    // Query Predicates:
    // - Retrieve most recent bound model only
    // - Not cancelled, and period ends no later than numDays after dateNow
    // - Latest period in the container only
    // - Ignore containers with a non-promoted branch starting at or after the period end
    final Date datePlusDays = new Date( new DateTime(dateNow).plusDays( numDays ).getMillis() );
    branchQuery
      .compare( EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get( branchType ), Relop.Equals, true )
      .compare( EffDatedBranch.CANCELLATIONDATE_DYNPROP.get( branchType ), Relop.Equals, null )
      .compare( EffDatedBranch.PERIOD_END_DYNPROP.get( branchType ), Relop.LessThanOrEquals, datePlusDays )
    ;

    // Narrows the query to branches whose period end is the latest among their container's most
    // recent models.
    addSelectInContainerQuery( branchQuery );

    final Query notPromotedBranchQuery = EffDatedContainerProxy.this.getExcludeFromExpiringQuery( branchQuery );
    // Drops a branch if its container has a branch with no model number that starts at or after
    // this branch's period end.
    branchQuery.subselect( getLinkFromBranchToContainer(), InOperation.CompareNotIn, notPromotedBranchQuery, getLinkFromBranchToContainer() );
  }

  protected Table addSelectInContainerQuery( final Query branchQuery ) {
    final IEntityType branchType = getBranchType();
    final Query selectInContainerBranchQuery = Queries.createQuery( branchType );
    // Correlated subselect: period end IN (the max period end). The compare on the container link
    // below ties it to the outer row's container.
    Table mostRecentBranchTable = branchQuery.subselect(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType), InOperation.CompareIn, selectInContainerBranchQuery, DBFunction.Max(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType)));

    // - Select latest eff-dated model period in the container
    mostRecentBranchTable
      .compare( getLinkFromBranchToContainer(), Relop.Equals, branchQuery.getColumnRef( getLinkFromBranchToContainer() ) )
      .compare( EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(branchType), Relop.Equals, true )
    ;
    return mostRecentBranchTable;
  }

  protected Query getExcludeFromExpiringQuery( final IQueryBuilder<?> branchQuery ) {
    final IEntityType branchType = getBranchType();
    final Query notPromotedBranchQuery = Queries.createQuery( branchType );
    // Correlated with the outer branch row through its period end and its container link.
    notPromotedBranchQuery
      .compare( EffDatedBranch.PERIOD_START_DYNPROP.get(branchType), Relop.GreaterThanOrEquals, branchQuery.getColumnRef( EffDatedBranch.PERIOD_END_DYNPROP.get(branchType) ))
      .compare( EffDatedBranch.MODELNUMBER_DYNPROP.get(branchType), Relop.Equals, null )
      .compare( getLinkFromBranchToContainer(), Relop.Equals, branchQuery.getColumnRef( getLinkFromBranchToContainer() ) )
    ;
    return notPromotedBranchQuery;
  }

  public boolean isLockable() {
    // Beans whose id is still temporary are not locked.
    return !getID().isTemporary();
  }

  public void getExclusiveLock() {
    if( isLockable() ) {
      // Lock the referenced objects as well as the container itself
      for (KeyableBean referencedObject : getReferencedObjectsForLockAcquisition()) {
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(referencedObject.getID(), "effdated container dependents");
      }

      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock( getID(), "effdated container" );
    }
  }

  /**
   * Objects to lock together with this container; none by default.
   */
  protected List<KeyableBean> getReferencedObjectsForLockAcquisition() {
    return Collections.emptyList();
  }


  /***************************************
   * EffdatedContainerInternal Methods
   ***************************************/


  public EffDatedBranch getBoundPeriod(final Date asOfDate) {
    // The list is sorted by start, so this returns the earliest period covering the date, or null
    // when none covers it.
    final List<EffDatedBranch> branches = getAllMostRecentBoundPeriods();
    for( EffDatedBranch branch : branches ) {
      if( InternalMethods.asEffDatedBranchInternal( branch ).getPeriodRange().includes( asOfDate ) ) {
        return branch;
      }
    }
    return null;
  }

  @Override
  public List<EffDatedBranch> getAllMostRecentBoundPeriods() {
    EffDatedBranch[] branches = getAllBranches();
    final List<EffDatedBranch> mostRecent = new ArrayList<EffDatedBranch>();
    for ( EffDatedBranch branch : branches ) {
      if ( branch.isMostRecentModel() ) {
        mostRecent.add( branch );
      }
    }
    // getLatestPeriodInternal and getIndexOfRange depend on this start-date order.
    Collections.sort( mostRecent, EffDatedBranchProxy.SORT_BY_PERIOD_START );

    return mostRecent;
  }

  private EffDatedBranch[] getAllBranches() {
    return (EffDatedBranch[]) getBranchArray().getAccessor().getValue(getOwner());
  }

  @Override
  public EffDatedBranch getLatestPeriodInternal() {
    List<EffDatedBranch> branches = getAllMostRecentBoundPeriods();
    // The last element is the latest-starting period, and the result is null when there are no
    // most recent periods.
    return branches.size() == 0 ? null : branches.get( branches.size() -1 );
  }

  EffDatedBranch getPreviousPeriod(final EffDatedKey key, DateRange range) {
    // getFilteredPeriods removes the key's own period, so the range is compared only with other
    // periods.
    List<EffDatedBranch> periods = getFilteredPeriods( key );
    int i = getIndexOfRange( periods, range );
    // Index 0 means there is no earlier period to return.
    if( i == 0 ) {
      return null;
    }
    return periods.get( i - 1 );
  }

  public EffDatedBranch getNextPeriod(final EffDatedKey key, final DateRange range) {
    List<EffDatedBranch> periods = getFilteredPeriods( key );
    int i = getIndexOfRange( periods, range );
    // An index equal to the size means no period starts after the range.
    if( i == periods.size() ) {
      return null;
    }
    return periods.get( i );
  }

  public boolean hasGapBefore(final EffDatedKey key, final DateRange range) {
    final EffDatedBranch before = getPreviousPeriod( key, range );
    if( before == null ) {
      return false;
    }
    // A gap exists only when the earlier period terminates strictly before the range start, so
    // termination on the start day counts as contiguous.
    return InternalMethods.asEffDatedBranchInternal( before ).getTerminationDate().compareTo( range.getStart() ) < 0;
  }

  public boolean hasGapAfter(final EffDatedKey key, final DateRange range) {
    final EffDatedBranch after = getNextPeriod( key, range );
    if( after == null ) {
      return false;
    }
    // A gap exists only when the next period starts strictly after the range end.
    return after.getPeriodStart().compareTo( range.getEnd() ) > 0;
  }

  public List<EffDatedBranch> getOverlaps(final EffDatedKey key, final DateRange range) {
    List<EffDatedBranch> periods = getFilteredPeriods( key );
    int i = getIndexOfRange( periods, range );
    List<EffDatedBranch> overlaps = new ArrayList<EffDatedBranch> ();
    // Scans backward from the insertion point for earlier periods that end after the range start,
    // then forward for periods that start before the range end. For a range of Mar 1 to Jun 1, a
    // period ending Apr 1 overlaps, but one starting Jun 1 does not.
    for( int j = i - 1; j >= 0; j-- ) {
      final EffDatedBranch prev = periods.get( j );
      if( InternalMethods.asEffDatedBranchInternal( prev ).getTerminationDate().after( range.getStart() ) ) {
        overlaps.add( prev );
      }
    }
    for( int j = i; j < periods.size(); j++ ) {
      final EffDatedBranch next = periods.get( j );
      if( next.getPeriodStart().before( range.getEnd() ) ) {
        overlaps.add( next );
      }
    }
    return overlaps;
  }

  /**
   * Returns 0 for an empty list. Worked example with starts Jan 1, Apr 1, Jul 1: a range start of
   * Jan 1 or earlier gives 0, May 1 gives 2, Apr 1 also gives 2, and Aug 1 falls through the loop
   * to 3.
   */
  private static int getIndexOfRange( final List<EffDatedBranch> periods, final DateRange range ) {
    if( periods.size() == 0 ) {
      return 0;
    }
    if( range.getStart().before( periods.get( 0 ).getPeriodStart() ) || range.getStart().equals(periods.get( 0 ).getPeriodStart()) ) {
      return 0;
    }
    for( int i = 0; i < periods.size() - 1; i++ ) {
      EffDatedBranch prevBranch = periods.get( i );
      EffDatedBranch nextBranch = periods.get( i + 1 );
      if( ( prevBranch.getPeriodStart().before( range.getStart() ) || prevBranch.getPeriodStart().equals( range.getStart() ) ) &&
          nextBranch.getPeriodStart().after( range.getStart() ) ) {
        return i + 1;
      }
    }
    return periods.size();
  }

  private List<EffDatedBranch> getFilteredPeriods(final EffDatedKey key) {
    List<EffDatedBranch> periods = getAllMostRecentBoundPeriods();
    for( Iterator<EffDatedBranch> it = periods.iterator(); it.hasNext(); ) {
      final EffDatedBranch branch = it.next();
      // Removes entirely cancelled periods and the period whose id equals the key's fixed id. The
      // list is a new ArrayList, so the removal does not touch the branch array.
      if( InternalMethods.asEffDatedBranchInternal( branch ).isEntirelyCanceled() || branch.getPeriodId().equals( key.getFixedId() ) ) {
        it.remove();
      }
    }
    return periods;
  }

  public void addToEffDatedRegistry(final IEntityType type) {
    // Records the table name of the given type in the container's registry.
    getReferencingTableNames().add( com.elnovio.pl.system.database.metadata.TableMetadata.getTableName(type) );
  }

  public void addEffDatedRegistry(final EffDatedContainer container) {
    // Merges the other container's registry names into this one.
    getReferencingTableNames().addAll( InternalMethods.asEffDatedContainerInternal(container).getReferencingTableNames() );
  }

  public BeanArraySet<String> getReferencingTableNames() {
    BeanArraySet<String> referencingTableNames = _referencingTableNames;
    if ( referencingTableNames == null ) {
      referencingTableNames = new BeanArraySet<String>(getOwner(),
          getIntrinsicType().getEffDatedRegistryArrayProperty(),
          getIntrinsicType().getEffDatedRegistryTableNameProperty());
      _referencingTableNames = referencingTableNames;
    }
    return referencingTableNames;
  }

  public Set<String> getEffDatedRegistryTableNamesInDB() {
    // Reads only the table name column of the registry rows stored in the database for this
    // container.
    final Query<KeyableBean> registryQuery = Queries.createQuery(getIntrinsicType().getEffDatedRegistryType() );
    registryQuery.compare(getIntrinsicType().getEffDatedRegistryOwnerProperty(), Relop.Equals, getID());
    final IQueryResult<KeyableBean, QueryRow> queryResult = registryQuery.getRawQuery().getProcessor().select( new QueryColumnBeanPath( getIntrinsicType().getEffDatedRegistryTableNameProperty() ));
    final HashSet<String> result = new HashSet<String> ();
    for( final QueryRow<?> row : queryResult ) {
      result.add( (String) row.getColumn(0) );
    }
    return result;
  }

  public void cleanEffDatedRegistry() {
    // A new container has no stored registry rows, so it skips the query.
    if (!isNew()) {
      final Set<String> tableNamesInDB = getEffDatedRegistryTableNamesInDB();
      final KeyableBean[] registry = (KeyableBean[]) getIntrinsicType().getEffDatedRegistryArrayProperty().getAccessor().getValue(getOwner());
      final IEntityPropertyInfo tableNameProperty = getIntrinsicType().getEffDatedRegistryTableNameProperty();
      for( KeyableBean entry : registry) {
        // Removes the new registry entries whose table name is already stored, so the same name is
        // not written again.
        if( entry.isNew() && tableNamesInDB.contains( tableNameProperty.getAccessor().getValue( entry ) ) ) {
          entry.remove();
        }
      }
    }
  }
}
