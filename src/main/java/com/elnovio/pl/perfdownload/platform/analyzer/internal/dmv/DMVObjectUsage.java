package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Usage accounting for an object in the database.
 */
public abstract class DMVObjectUsage implements Comparable<DMVObjectUsage> {

  /** Base data model for this object */
  private final DatamodelSnapshot _datamodelSnapshot;

  /** Name of an object in the database */
  private final String _tableName;

  /** Id for an index on the database object */
  private final int _indexId;

  /** Plans for queries that reference this object, i.e. non-scan */
  private final Set<DMVPlan> _referencingPlans = new HashSet<DMVPlan>();

  /** Plans for scan queries that reference this object */
  private final Set<DMVPlan> _referencingScanningPlans = new HashSet<DMVPlan>();

  /** User usage stats */
  private long _totalUsageCount;

  /**
   * Raw user counters, set from outside. This class only combines them in
   * getDifferenceBetweenWritesAndReads.
   */
  private long _userSeeks;
  private long _userScans;
  private long _userLookups;
  private long _userUpdates;

  /** DMV_OS_WAITING_TASKS page io latch waits that reference this table/index */
  private long _pageIOLatchWaitCount;

  /**
   * Constructor for an object usage/status.
   * @param datamodelSnapshot latest datamodel snapshot
   * @param tableName name of the table
   * @param indexId id of the index on that table
   */
  DMVObjectUsage(DatamodelSnapshot datamodelSnapshot, String tableName, int indexId) {
    _datamodelSnapshot = datamodelSnapshot;
    _tableName = tableName;
    _indexId = indexId;
  }

  /**
   * Accessor method for DatamodelSnapshot latest.
   * @return the _datamodelSnapshot
   */
  protected final DatamodelSnapshot getDatamodelSnapshot() {
    return _datamodelSnapshot;
  }

  /**
   * Register a plan as referencing this db object so we can associate execution plans to table/index usage.
   * @param planObjectReference plan/object usage bridge containing scan info
   */
  public void addReferencingPlan(DMVPlanObjectReference planObjectReference) {
    DMVPlan plan = planObjectReference.getDmvPlan();

    // Registering a plan as a scan moves it out of the non-scan set. A non-scan registration does
    // not check the scan set. Membership relies on DMVPlan's equals and hashCode.
    boolean scanOperation = planObjectReference.isScanOperation();
    // track all plans
    if (scanOperation) {
      _referencingScanningPlans.add(plan);
      _referencingPlans.remove(plan);
    } else {
      _referencingPlans.add(plan);
    }
  }

  /**
   * Get all plans regardless of scan/not-scan.
   *
   * @return all plans that reference this object
   */
  public Set<DMVPlan> getAllPlans() {
    // A new set each call, so callers may change it freely. A plan held in both sets appears once.
    HashSet<DMVPlan> allPlans = new HashSet<DMVPlan>();
    allPlans.addAll(_referencingPlans);
    allPlans.addAll(_referencingScanningPlans);
    return allPlans;
  }

  /**
   * Plans that reference this db object.
   *
   * @return all non-scan plans that reference this object
   */
  public List<DMVPlan> getOrderedReferencingPlans() {
    // copy before ordering
    List<DMVPlan> sortedPlans = new ArrayList<DMVPlan>(_referencingPlans);
    // Each call returns a new list, so the sort never touches the backing HashSet.
    Collections.sort(sortedPlans, new PlanStatsTotElapsedTimeDescComparator());
    return sortedPlans;
  }

  /**
   * Plans that scan this object.
   *
   * @return all scan plans that reference this object
   */
  public List<DMVPlan> getOrderedScanningPlans() {
    // copy before ordering
    List<DMVPlan> sortedPlans = new ArrayList<DMVPlan>(_referencingScanningPlans);
    Collections.sort(sortedPlans, new PlanStatsTotElapsedTimeDescComparator());
    return sortedPlans;
  }

  /**
   * Plans that use a hint to force this index.
   *
   * @return an empty set
   */
  public Collection<DMVPlan> getHintedIndexPlans() {
    // The base class always returns an immutable empty set. Subclasses override this to report
    // hinted plans.
    return Collections.emptySet();
  }

  /**
   * Get the table name that is associated with this object.
   *
   * @return the table name
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * Get the index id that is associated with this object.
   *
   * @return the index id
   */
  public int getIndexId() {
    return _indexId;
  }

  /**
   * Get the complete use count for this db object = system + user.
   * @return the count
   */
  public long getTotalUsageCount() {
    return _totalUsageCount;
  }

  /**
   * Setter method for property TotalUsageCount.
   *
   * @param totalUsageCount value to set for total usage count.
   */
  public void setTotalUsageCount(long totalUsageCount) {
    _totalUsageCount = totalUsageCount;
  }

  /**
   * Get the user seeks for this db object.
   * @return the count
   */
  public long getUserSeeks() {
    return _userSeeks;
  }

  /**
   * Setter method for property UserSeeks.
   *
   * @param userSeeks value to set for user seeks.
   */
  public void setUserSeeks(long userSeeks) {
    _userSeeks = userSeeks;
  }

  /**
   * Get the user scans for this db object.
   * @return the count
   */
  public long getUserScans() {
    return _userScans;
  }

  /**
   * Setter method for property UserScans.
   *
   * @param userScans value to set for user scans.
   */
  public void setUserScans(long userScans) {
    _userScans = userScans;
  }

  /**
   * Get the user lookups for this db object.
   * @return the count
   */
  public long getUserLookups() {
    return _userLookups;
  }

  /**
   * Setter method for property UserLookups.
   *
   * @param userLookups value to set for user lookups.
   */
  public void setUserLookups(long userLookups) {
    _userLookups = userLookups;
  }

  /**
   * Get the user updates for this db object.
   * @return the count
   */
  public long getUserUpdates() {
    return _userUpdates;
  }

  /**
   * Setter method for property UserUpdates.
   *
   * @param userUpdates value to set for user updates.
   */
  public void setUserUpdates(long userUpdates) {
    _userUpdates = userUpdates;
  }

  /**
   * Returns the difference between database object writes and reads. A negative value means
   * we are reading more often than writing.
   *
   * @return 0 for equality, negative for read, positive for write
   */
  public long getDifferenceBetweenWritesAndReads() {
    // Example: 10 updates, 5 seeks, 3 scans and 4 lookups give 10 - (5 + 3 + 4) = -2, meaning
    // reads outnumber writes.
    return _userUpdates - (_userSeeks + _userScans + _userLookups);
  }

  public abstract DMVTableUsage getTableUsage();

  /**
   * Provide a consistent way to share a name/id pair
   * @return an anchor for this db object
   */
  public String getAnchor() {
    // The table name and index id joined with no separator. For example, table "Foo" with index 2
    // gives "Foo2".
    return _tableName + _indexId;
  }

  /**
   * Accounting update date if applicable.
   * @return statistics date for the usage record or null if not applicable
   */
  public Date getStatsDate() {
    // The base class has no statistics date, so this always returns null here.
    return null;
  }

  /**
   * DMV_OS_WAITING_TASKS page io latches that reference this db object.
   * @return count of waits
   */
  public long getPageIOLatchWaitCount() {
    return _pageIOLatchWaitCount;
  }

  /**
   * DMV_OS_WAITING_TASKS page io latches that reference this db object, i.e. acquire count on page.
   * @param pageIOLatchWaitCount waits on this db object
   */
  public void setPageIOLatchWaitCount(long pageIOLatchWaitCount) {
    _pageIOLatchWaitCount = pageIOLatchWaitCount;
  }

  /**
   * Default compareTo logic by table name (ASC) and id (ASC).
   * @param o the object to be compared.
   * @return negative, zero, or positive for lower, equal, or higher
   */
  @Override
  public int compareTo(DMVObjectUsage o) {
    // The table name must be non-null. compareTo, equals and hashCode all dereference it.
    int i = _tableName.compareTo(o.getTableName());
    if (i != 0) {
      return i;
    }
    // otherwise equal so compare index ids
    return Integer.compare(getIndexId(), o.getIndexId());
  }


  /**
   * Default equals by table name and index id.
   * @param o other db object in the set
   * @return true if this and o represent the same dbo
   */
  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    // Exact class comparison, so two different subclasses with the same table name and index id
    // are never equal.
    if(o == null || getClass() != o.getClass()) return false;

    DMVObjectUsage objectUsage = (DMVObjectUsage) o;

    return _indexId == objectUsage._indexId && _tableName.equals(objectUsage._tableName);
  }

  /**
   * Default hash code of table name and index id.
   * @return hash code
   */
  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal objects get equal hash codes. Example: 31 *
    // nameHash + 3 for index id 3.
    int result = _tableName.hashCode();
    result = 31 * result + _indexId;
    return result;
  }
}
