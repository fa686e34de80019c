/*
 * Gives an effective-dated container bean its branches (periods), found through the branch array
 * property its intrinsic type reports, and answers period questions from them. Navigation starts
 * at getAllMostRecentBoundPeriods, which keeps most-recent-model branches sorted by period start.
 * getIndexOfRange places a date range in that order, and the previous, next, gap and overlap
 * methods look around that index after getFilteredPeriods drops entirely canceled branches and the
 * keyed branch. The expiring-periods builders assemble correlated subselects on the branch entity.
 * A lazily cached set of referencing table names lives in the container's registry array, and
 * cleanEffDatedRegistry removes new entries that are already stored.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedContainer;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.collections.BeanArraySet;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.util.DateRange;

import gw.api.database.DBFunction;
import gw.api.database.IQueryResult;
import gw.api.database.InOperation;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class EffDatedContainerProxy extends AbstractEditableRetireableBeanProxy implements EffDatedContainer {

  protected EffDatedContainerProxy() {
  }

  /**
   * Branch type and branch-to-container link are both derived from this property, so every query
   * here follows the intrinsic type's metadata.
   */
  IArrayPropertyInfo getBranchArray() {
    return getEntityIntrinsicType().getEffDatedBranchesProperty();
  }

  protected IEntityType getBranchType() {
    return getBranchArray().getComponentEntityType();
  }

  protected ILinkPropertyInfo getLinkFromBranchToContainer() {
    return getBranchArray().getAssociatedProperty();
  }

  @Override
  public EffDatedBranch[] getBranchesUntyped() {
    return (EffDatedBranch[]) getFieldValue(getBranchArray());
  }

  public Query getExpiringPeriodsQuery(int numDays, Date dateNow) {
    Query branchQuery = new Query<>(getBranchType());
    attachBasePredicates(numDays, dateNow, branchQuery);
    return branchQuery;
  }

  /**
   * Custom predicates go on the fresh query before the base ones; the Integer the function returns
   * is ignored.
   */
  public Query getExpiringPeriodsQuery(int numDays, Date dateNow, Function<Query, Integer> customPredicates) {
    Query branchQuery = new Query<>(getBranchType());
    customPredicates.apply(branchQuery);
    attachBasePredicates(numDays, dateNow, branchQuery);
    return branchQuery;
  }

  /**
   * Keeps most-recent-model, uncanceled branches ending no later than numDays after dateNow: with
   * numDays 30, a branch ending 10 days after dateNow passes and one ending 40 days after does
   * not. It then keeps only each container's latest-ending branch and drops containers listed by
   * the exclusion subquery, matched through the branch-to-container link.
   */
  private void attachBasePredicates(int numDays, Date dateNow, Query branchQuery) {
    IEntityType branchType = getBranchType();
    Date datePlusDays = new Date(new DateTime(dateNow).plusDays(numDays).getMillis());
    branchQuery.compare(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(branchType), Relop.Equals, true)
        .compare(EffDatedBranch.CANCELLATIONDATE_DYNPROP.get(branchType), Relop.Equals, null)
        .compare(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType), Relop.LessThanOrEquals, datePlusDays);

    addSelectInContainerQuery(branchQuery);

    Query notPromotedBranchQuery = getExcludeFromExpiringQuery(branchQuery);
    branchQuery.subselect(getLinkFromBranchToContainer(), InOperation.CompareNotIn, notPromotedBranchQuery,
        getLinkFromBranchToContainer());
  }

  /**
   * Requires the outer branch's period end to be IN the maximum period end among most-recent-model
   * branches of the same container, correlated on the outer link column, so only each container's
   * latest-ending branch survives; several branches sharing that end all pass. The subselect table
   * is returned for further conditions.
   */
  protected Table addSelectInContainerQuery(Query branchQuery) {
    IEntityType branchType = getBranchType();
    Query selectInContainerBranchQuery = new Query<>(branchType);
    Table mostRecentBranchTable = branchQuery.subselect(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType),
        InOperation.CompareIn, selectInContainerBranchQuery,
        DBFunction.Max(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType)));

    mostRecentBranchTable.compare(getLinkFromBranchToContainer(), Relop.Equals,
        branchQuery.getColumnRef(getLinkFromBranchToContainer()))
        .compare(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(branchType), Relop.Equals, true);
    return mostRecentBranchTable;
  }

  /**
   * Correlated subquery for branches of the same container that have a null model number and start
   * at or after the outer branch's period end; attachBasePredicates removes containers that have
   * such a branch.
   */
  protected Query getExcludeFromExpiringQuery(Query branchQuery) {
    IEntityType branchType = getBranchType();
    Query notPromotedBranchQuery = new Query<>(branchType);

    notPromotedBranchQuery
        .compare(EffDatedBranch.PERIOD_START_DYNPROP.get(branchType), Relop.GreaterThanOrEquals, branchQuery.getColumnRef(EffDatedBranch.PERIOD_END_DYNPROP.get(branchType)))
        .compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(branchType), Relop.Equals, null)
        .compare(getLinkFromBranchToContainer(), Relop.Equals, branchQuery.getColumnRef(getLinkFromBranchToContainer()));
    return notPromotedBranchQuery;
  }

  public boolean isLockable() { return !this.getId().isTemporary(); }

  public void getExclusiveLock() {
    if (isLockable())// Don't lock if new.
    {
      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(getId());
    }
  }

  /**
   * Scans in period-start order and returns the first range that includes asOfDate, so with
   * overlapping periods the earlier-starting one wins; null when none matches.
   */
  public EffDatedBranch getBoundPeriod(Date asOfDate) {
    List<EffDatedBranch> branches = getAllMostRecentBoundPeriods();
    for (EffDatedBranch branch : branches) {
      if (((EffDatedBranchProxy) branch).getPeriodRange().includes(asOfDate)) {
        return branch;
      }
    }
    return null;
  }

  /**
   * Returns a new list on each call, so getFilteredPeriods may remove from it without touching the
   * branch array.
   */
  public List<EffDatedBranch> getAllMostRecentBoundPeriods() {
    EffDatedBranch[] branches = getAllBranches();
    List<EffDatedBranch> mostRecent = new ArrayList<EffDatedBranch>();
    for (EffDatedBranch branch : branches) {
      if (branch.isMostRecentModel()) {
        mostRecent.add(branch);
      }
    }
    Collections.sort(mostRecent, EffDatedBranchProxy.SORT_BY_PERIOD_START);
    return mostRecent;
  }

  private EffDatedBranch[] getAllBranches() {
    return (EffDatedBranch[]) getBranchArray().getAccessor().getValue(this);
  }

  /**
   * Last in start order means the latest start, not necessarily the latest end; null when no
   * branch is most recent model.
   */
  public EffDatedBranch getLatestPeriod() {
    List<EffDatedBranch> branches = getAllMostRecentBoundPeriods();
    return branches.size() == 0 ? null : branches.get(branches.size() - 1);
  }

  /**
   * Period just before the range's insertion index; null when the range would sit first.
   */
  EffDatedBranch getPreviousPeriod(EffDatedKey key, DateRange range) {
    List<EffDatedBranch> periods = getFilteredPeriods(key);
    int i = getIndexOfRange(periods, range);
    if (i == 0) {
      return null;
    }
    return periods.get(i - 1);
  }

  /**
   * Index i is already the first period starting after the range start; null when the range would
   * sit last.
   */
  EffDatedBranch getNextPeriod(EffDatedKey key, DateRange range) {
    List<EffDatedBranch> periods = getFilteredPeriods(key);
    int i = getIndexOfRange(periods, range);
    if (i == periods.size()) {
      return null;
    }
    return periods.get(i);
  }

  /**
   * Only a termination strictly before the range start is a gap; a previous period ending exactly
   * at the start, like a next period starting exactly at the end, is contiguous.
   */
  public boolean hasGapBefore(EffDatedKey key, DateRange range) {
    EffDatedBranch before = getPreviousPeriod(key, range);
    if (before == null) {
      return false;
    }
    return ((EffDatedBranchProxy) before).getTerminationDate().compareTo(range.getStart()) < 0;
  }

  public boolean hasGapAfter(EffDatedKey key, DateRange range) {
    EffDatedBranch after = getNextPeriod(key, range);
    if (after == null) {
      return false;
    }
    return after.getPeriodStart().compareTo(range.getEnd()) > 0;
  }

  /**
   * Scans all periods on both sides of the insertion index without stopping early. Earlier ones
   * overlap when they terminate after the range start, later ones when they start before the range
   * end, and touching endpoints do not count. Earlier periods are listed nearest first.
   */
  public List<EffDatedBranch> getOverlaps(EffDatedKey key, DateRange range) {
    List<EffDatedBranch> periods = getFilteredPeriods(key);
    int i = getIndexOfRange(periods, range);
    List<EffDatedBranch> overlaps = new ArrayList<EffDatedBranch>();
    for (int j = i - 1; j >= 0; j--) {
      EffDatedBranchProxy prev = (EffDatedBranchProxy) periods.get(j);
      if (prev.getTerminationDate().after(range.getStart())) {
        overlaps.add(prev);
      }
    }
    for (int j = i; j < periods.size(); j++) {
      EffDatedBranchProxy next = (EffDatedBranchProxy) periods.get(j);
      if (next.getPeriodStart().before(range.getEnd())) {
        overlaps.add(next);
      }
    }
    return overlaps;
  }

  /**
   * Insertion index of the range start in the start-sorted list: 0 when empty or when the start is
   * at or before the first start; i+1 when period i starts at or before it and period i+1 after
   * it; otherwise size. With starts 1, 5, 9: start 1 gives 0, start 5 gives 2, start 7 gives 2,
   * and start 12 gives 3.
   */
  private static int getIndexOfRange(List<EffDatedBranch> periods, DateRange range) {
    if (periods.size() == 0) {
      return 0;
    }
    if (range.getStart().before(periods.get(0).getPeriodStart()) ||
        range.getStart().equals(periods.get(0).getPeriodStart())) {
      return 0;
    }
    for (int i = 0; i < periods.size() - 1; i++) {
      EffDatedBranch prevBranch = periods.get(i);
      EffDatedBranch nextBranch = periods.get(i + 1);
      if (prevBranch.getPeriodStart().before(range.getStart()) ||
          prevBranch.getPeriodStart().equals(range.getStart())) {
        if (nextBranch.getPeriodStart().after(range.getStart())) {
          return i + 1;
        }
      }
    }

    return periods.size();
  }

  // Leaves out entirely canceled branches and the branch identified by the key.
  private List<EffDatedBranch> getFilteredPeriods(EffDatedKey key) {
    List<EffDatedBranch> periods = getAllMostRecentBoundPeriods();
    Iterator<EffDatedBranch> it = periods.iterator();
    while (it.hasNext()) {
      EffDatedBranch branch = it.next();
      if (((EffDatedBranchProxy) branch).isEntirelyCanceled() ||
          branch.getPeriodId().equals(key.getFixedId())) {
        it.remove();
      }
    }
    return periods;
  }

  void addToEffDatedRegistry(IEntityType type) {
    getReferencingTableNames().add(TableMetadata.getTableName(type));
  }
  
  void addEffDatedRegistry(EffDatedContainerProxy container) {
    getReferencingTableNames().addAll(container.getReferencingTableNames());
  }
  
  private BeanArraySet<String> _referencingTableNames;
  /**
   * Built on first call and cached; the set is backed by this bean's registry array, with each
   * entry holding its name in the registry table name property.
   */
  BeanArraySet<String> getReferencingTableNames() {
    BeanArraySet<String> referencingTableNames = _referencingTableNames;
    if (referencingTableNames == null) {
      referencingTableNames = new BeanArraySet<>(
          this, 
          getEntityIntrinsicType().getEffDatedRegistryArrayProperty(),
          getEntityIntrinsicType().getEffDatedRegistryTableNameProperty());
      _referencingTableNames = referencingTableNames;
    }
    return referencingTableNames;
  }

  @SuppressWarnings("unchecked")
  Set<String> getEffDatedRegistryTableNamesInDB() {
    // Selects only the table name column of registry rows owned by this container's id, so column
    // 0 is that name; the HashSet collapses repeats.
    Query<KeyableBean> registryQuery = new Query<>(getEntityIntrinsicType().getEffDatedRegistryType());
    registryQuery.compare(getEntityIntrinsicType().getEffDatedRegistryOwnerProperty(), Relop.Equals, this.getId());
    IQueryResult<KeyableBean, QueryRow> queryResult;
    queryResult = registryQuery.getRawQuery().getProcessor().select(new QueryColumnBeanPath(getEntityIntrinsicType().getEffDatedRegistryTableNameProperty()));

    HashSet<String> result = new HashSet<>();
    for (QueryRow<?> row : queryResult) {
      result.add((String) row.getColumn(0));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  void cleanEffDatedRegistry() {
    // A new container has nothing stored yet, so the database query is skipped.
    if (!this.isNew()) {
      // Remove new registry entries whose table name is already stored in the database, to avoid duplicates.
      Set<String> tableNamesInDB = getEffDatedRegistryTableNamesInDB();
      KeyableBean[] registry = (KeyableBean[]) getEntityIntrinsicType().getEffDatedRegistryArrayProperty().getAccessor().getValue(this);
      IEntityPropInfoInternal tableNameProperty = getEntityIntrinsicType().getEffDatedRegistryTableNameProperty();
      // Stored entries, and new entries whose names are not yet in the database, are kept.
      for (KeyableBean entry : registry) {
        if (entry.isNew() && tableNamesInDB.contains(tableNameProperty.getAccessor().getValue(entry))) {
          entry.remove();
        }
      }
    }
  }

}
