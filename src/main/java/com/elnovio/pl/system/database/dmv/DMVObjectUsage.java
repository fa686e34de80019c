/*
 * Records how one table or index, identified by table name and index id, is used: operation
 * counters set from outside, and the query plans that reference it, split into scanning and
 * non-scanning sets. Plans arrive through addReferencingPlan, and the ordered getters copy a set
 * and sort it by elapsed time. Equality, ordering and hashing use only table name and index id, so
 * these objects can key hashed and sorted collections. Subclasses supply the table-level usage and
 * may supply hinted-index plans.
 */
package com.elnovio.pl.system.database.dmv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("rawtypes")
public abstract class DMVObjectUsage implements Comparable {

  private String _tableName;

  private int _tableObjectId;

  private int _indexId;

  /**
   * Non-scanning plans; a plan is taken out of this set when a scanning reference for it arrives.
   */
  private final Set<DMVPlan> _referencingPlans = new HashSet<DMVPlan>();

  private final Set<DMVPlan> _referencingScanningPlans = new HashSet<DMVPlan>();

  private long _totalUsageCount;

  private long _userSeeks;

  private long _userScans;

  private long _userLookups;

  private long _userUpdates;

  private long _pageIOLatchWaitCount;

  private boolean _indexOpCountsSet = false;

  DMVObjectUsage(String tableName, int tableObjectId, int indexId) {
    _tableName = tableName;
    _tableObjectId = tableObjectId;
    _indexId = indexId;
  }

  /**
   * A scan reference moves the plan into the scanning set, so a plan seen both ways is reported as
   * scanning. A non-scanning reference that arrives after the scan adds the plan back here,
   * leaving it in both sets; getAllPlans merges the two without duplicates.
   */
  public void addReferencingPlan(DMVPlanObjectReference planObjectReference) {
    DMVPlan plan = planObjectReference.getDmvPlan();
    if (planObjectReference.isScanOperation()) {
      _referencingScanningPlans.add(plan);
      _referencingPlans.remove(plan);
    } else {
      _referencingPlans.add(plan);
    }
  }

  public Set<DMVPlan> getAllPlans() {
    // A new set is built on each call, so callers can change the result without touching the
    // stored sets.
    HashSet<DMVPlan> allPlans = new HashSet<DMVPlan>();
    allPlans.addAll(_referencingPlans);
    allPlans.addAll(_referencingScanningPlans);
    return allPlans;
  }

  /**
   * Return the non-scanning plans that reference this object, ordered by
   * total elapsed time, highest first.
   * 
   * @return An ordered list of DMVPlan objects.
   */
  public List<DMVPlan> getOrderedReferencingPlans() {
    // The set is copied before sorting, so the stored set stays untouched by the sort and by the
    // caller.
    List<DMVPlan> sortedPlans = new ArrayList<DMVPlan>(_referencingPlans);
    Collections.sort(sortedPlans, new PlanStatsTotElapsedTimeDescComparator());
    return sortedPlans;
  }

  /**
   * Return the plans that scan this object, ordered by total elapsed time,
   * highest first.
   * 
   * @return An ordered list of DMVPlan objects.
   */
  public List<DMVPlan> getOrderedScanningPlans() {
    List<DMVPlan> sortedPlans = new ArrayList<DMVPlan>(_referencingScanningPlans);
    Collections.sort(sortedPlans, new PlanStatsTotElapsedTimeDescComparator());
    return sortedPlans;
  }

  /**
   * Override this to return the plans that hint the index with this object's
   * index.
   * 
   * @return the plans that hint the index with this object's index.
   */
  public Collection<DMVPlan> getHintedIndexPlans() {
    return Collections.emptySet();
  }

  public String getTableName() {
    return _tableName;
  }

  public int getTableObjectId() {
    return _tableObjectId;
  }

  public int getIndexId() {
    return _indexId;
  }

  public long getTotalUsageCount() {
    return _totalUsageCount;
  }

  public void setTotalUsageCount(long totalUsageCount) {
    _totalUsageCount = totalUsageCount;
  }

  public long getUserSeeks() {
    return _userSeeks;
  }

  public void setUserSeeks(long userSeeks) {
    _userSeeks = userSeeks;
  }

  public long getUserScans() {
    return _userScans;
  }

  public void setUserScans(long userScans) {
    _userScans = userScans;
  }

  public long getUserLookups() {
    return _userLookups;
  }

  public void setUserLookups(long userLookups) {
    _userLookups = userLookups;
  }

  public long getUserUpdates() {
    return _userUpdates;
  }

  public void setUserUpdates(long userUpdates) {
    _userUpdates = userUpdates;
  }

  /**
   * Updates minus all read operations: 100 updates with 30 seeks, 10 scans and 5 lookups give 55,
   * and the result is negative when reads outnumber writes.
   */
  public long getDifferenceBetweenWritesAndReads() {
    return _userUpdates - (_userSeeks + _userScans + _userLookups);
  }

  public String getAnchor() {
    // For example, table "Orders" with index id 3 gives "Orders3".
    return _tableName + String.valueOf(_indexId);
  }

  public void setIndexOpCountsSet() {
    _indexOpCountsSet = true;
  }

  public Date getStatsDate() {
    return null;
  }

  public long getPageIOLatchWaitCount() {
    return _pageIOLatchWaitCount;
  }

  public void setPageIOLatchWaitCount(long pageIOLatchWaitCount) {
    _pageIOLatchWaitCount = pageIOLatchWaitCount;
  }

  public abstract DMVTableUsage getTableUsage();

  /**
   * Orders by table name, then by index id, the same fields equals and hashCode use. Ids are
   * compared directly rather than subtracted, which cannot overflow. An argument of another type
   * throws ClassCastException.
   */
  public int compareTo(Object o) {
    DMVObjectUsage dmvObjectUsage = (DMVObjectUsage) o;
    int i = _tableName.compareTo(dmvObjectUsage.getTableName());
    if (i != 0) {
      return i;
    }
    int thisIndexId = getIndexId();
    int thatIndexId = dmvObjectUsage.getIndexId();
    return thisIndexId > thatIndexId ? 1 : (thisIndexId < thatIndexId ? -1 : 0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so two different subclasses with the same table and
    // index are unequal. The table object id and the counters play no part.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DMVObjectUsage objectUsage = (DMVObjectUsage) o;

    return _indexId == objectUsage._indexId && _tableName.equals(objectUsage._tableName);
  }

  @Override
  public int hashCode() {
    // Combines the same two fields as equals; a null table name throws here, as it does in equals
    // and compareTo.
    int result = _tableName.hashCode();
    result = 31 * result + _indexId;
    return result;
  }
}
