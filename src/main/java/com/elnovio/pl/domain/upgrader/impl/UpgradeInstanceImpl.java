/*
 * Backs an upgrade-run record (the owner bean) with queries, reports and cleanup. Child records
 * (row counts, table registries and storage sets) are fetched by restricting on the owner and
 * ordering by name. Storage sets captured before and after the upgrade are paired by name and
 * merge-joined row by row into display tables of before, after and difference columns. The
 * profiler data blob is unzipped on first use and cached in an analysis object that answers every
 * profiler query. Child deletion runs in one transaction and then evicts the owner from the global
 * cache.
 */
package com.elnovio.pl.domain.upgrader.impl;

import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.upgrader.UpgradeInstancePublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.util.NumberFormatUtil;

import entity.UpgradeDBStorageSet;
import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;
import entity.UpgradeInstance;
import entity.UpgradeRowCount;
import entity.UpgradeTableRegistry;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Relop;
import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.api.tools.OracleAWRHelper;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.Blob;
import gw.pl.util.StaticInt;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import org.apache.commons.beanutils.ConversionException;

public class UpgradeInstanceImpl extends AbstractKeyableBeanProxy implements UpgradeInstancePublicMethods {

  /**
   * Divisor that turns the owner's stored execution duration into seconds.
   */
  private static final Integer SECS_PER_DATE_RESOLUTION = 1000;

  public UpgradeInstanceImpl(UpgradeInstance owner) {
    super(owner);
  }

  @Override
  protected UpgradeInstance getOwner() {
    return (UpgradeInstance) super.getOwner();
  }

  /**
   * Starts as whatever the database reports for AWR support, so the flag is false from the outset
   * on databases without it.
   */
  private boolean _downloadAWR = OracleAWRHelper.dbSupportsAWR();
  /**
   * Built lazily by getProfilerAnalysisData and kept for the life of this object.
   */
  private ProfilerAnalysisData _profilerAnalysisData;

  @SuppressWarnings("UnusedDeclaration")
  public Date getStartTime() {
    // Throws on every call; getName reads the start time from the owner directly instead.
    throw new UnsupportedOperationException();
  }

  @SuppressWarnings("UnusedDeclaration")
  public Date getEndTime() {
    throw new UnsupportedOperationException();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public Integer getExecDurationInSeconds() {
    // Integer division truncates toward zero: a stored duration of 125400 gives 125. A null
    // duration stays null rather than being unboxed.
    return getOwner().getExecDuration() == null ? null : getOwner().getExecDuration() / SECS_PER_DATE_RESOLUTION;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    return null;
  }

  public  IQueryBeanResult<UpgradeRowCount> findUpgradeRowCounts() {
    Query<UpgradeRowCount> q = new QueryImpl<UpgradeRowCount>(UpgradeRowCount.TYPE.get());
    // The final true argument is passed through to the restriction unchanged; only rows belonging
    // to this upgrade run are selected.
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeRowCount.UPGRADEINSTANCE_PROP.get(),
            getOwner(), true);

    IQueryBeanResult<UpgradeRowCount> processor = q.getProcessor();
    // Ordering by table name makes the result stable for display.
    processor.orderBy(UpgradeRowCount.TABLENAME_PROP.get());
    return processor;
  }

  public  IQueryBeanResult<UpgradeTableRegistry> findUpgradeTableRegistries() {
    Query<UpgradeTableRegistry> q = new QueryImpl<UpgradeTableRegistry>(UpgradeTableRegistry.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeTableRegistry.UPGRADEINSTANCE_PROP.get(),
            getOwner(), true);

    IQueryBeanResult<UpgradeTableRegistry> processor = q.getProcessor();
    // Sorted by table name, as with the row counts above.
    processor.orderBy(UpgradeTableRegistry.TABLENAME_PROP.get());
    return processor;
  }

  public DatabaseParameterSet[] getUpgradeStorageComparisons() {

    ArrayList<DatabaseParameterSet> dbParamSets = new ArrayList<DatabaseParameterSet>();

    // Both queries come from findUpgradeDBStorageSets, which orders by set name. Walking the two
    // iterators in step therefore pairs each before-set with the after-set of the same name.
    IQueryBeanResult<UpgradeDBStorageSet> beforeUpgradeSetsQuery = getOwner().findUpgradeDBStorageSets(false);
    Iterator<UpgradeDBStorageSet> beforeUpgradeSetsIter = beforeUpgradeSetsQuery.iterator();

    IQueryBeanResult<UpgradeDBStorageSet> afterUpgradeSetsQuery = getOwner().findUpgradeDBStorageSets(true);
    Iterator<UpgradeDBStorageSet> afterUpgradeSetsIter = afterUpgradeSetsQuery.iterator();

    // Checked only when assertions are enabled. Without them, the loop below simply stops at the
    // shorter of the two lists.
    assert(beforeUpgradeSetsQuery.getCount() == afterUpgradeSetsQuery.getCount()) : "Before and after Upgrade Storage Sets number doesn't match";

    while (beforeUpgradeSetsIter.hasNext() && afterUpgradeSetsIter.hasNext()) {

      UpgradeDBStorageSet afterSet = afterUpgradeSetsIter.next();
      UpgradeDBStorageSet beforeSet = beforeUpgradeSetsIter.next();

      // The names must agree for the positional pairing to be meaningful; the after-set's name
      // becomes the table name.
      assert(afterSet.getName().equals(beforeSet.getName())) : "Before and after Upgrade Storage Sets names don't match";

      DatabaseParameterSet dbParamSet = compareBeforeAndAfterStorageSet(afterSet, beforeSet);
      dbParamSet.setName(afterSet.getName());

      dbParamSets.add(dbParamSet);

    }

    return dbParamSets.toArray(new DatabaseParameterSet[dbParamSets.size()]);

  }

  /**
   * Derives the display layout from the after-set's column definitions. A compare column expands
   * to three DECIMAL columns (before, after, diff) under a super-header spanning 3, while every
   * other column is a single VARCHAR under an empty super-header. For example, columns TableName
   * (key) and Rows (compare) give display columns TableName, before, after, diff; numDisplayCols
   * 4; super-headers "" and "Rows"; spans 1 and 3.
   */
  private DatabaseParameterSet compareBeforeAndAfterStorageSet(UpgradeDBStorageSet afterSet, UpgradeDBStorageSet beforeSet) {

    Iterator<UpgradeDBStorageSetColumn> colIter = afterSet.findUpgradeDBStorageSetColumns().iterator();

    ArrayList<String> colNameList = new ArrayList<String>();
    ArrayList<String> superHeaderList = new ArrayList<String>();
    ArrayList<Integer> superHeaderSpanColList = new ArrayList<Integer>();
    ArrayList<Integer> keyColList = new ArrayList<Integer>();
    ArrayList<GWJdbcType> classList = new ArrayList<GWJdbcType>();
    ArrayList<Integer> compareColList = new ArrayList<Integer>();
    int numDisplayCols = 0;
    while (colIter.hasNext()) {

      UpgradeDBStorageSetColumn setColumn = colIter.next();

      String colName = setColumn.getColumnName();
      if (setColumn.isCompareColumn()) {
        // Column order values are later compared against positions within a result row, so a
        // column's order must equal its index in that row.
        compareColList.add(setColumn.getColumnOrder());
        superHeaderList.add(setColumn.getColumnName());
        superHeaderSpanColList.add(StaticInt.get(3));
        colNameList.add("before");
        colNameList.add("after");
        colNameList.add("diff");
        classList.add(GWJdbcType.DECIMAL);
        classList.add(GWJdbcType.DECIMAL);
        classList.add(GWJdbcType.DECIMAL);
        numDisplayCols += 3;
      } else {
        colNameList.add(colName);
        superHeaderList.add("");
        superHeaderSpanColList.add(StaticInt.get(1));
        classList.add(GWJdbcType.VARCHAR);
        numDisplayCols++;
        // Only non-compare columns can act as keys, because key cells are compared as strings.
        if (setColumn.isKeyColumn()) {
          keyColList.add(setColumn.getColumnOrder());
        }
      }
    }

    DatabaseParameterSet dbParamSet = matchMergeBeforeAndAfterValues(beforeSet, afterSet, colNameList, classList, keyColList, numDisplayCols, compareColList);
    dbParamSet.setSuperHeaders(superHeaderList.toArray(new String[superHeaderList.size()]));
    dbParamSet.setSuperHeaderSpanColumns(superHeaderSpanColList.toArray(new Integer[superHeaderSpanColList.size()]));

    return dbParamSet;
  }

  /**
   * Merge-joins the two sets' rows, which arrive in row order, by their key columns. Each step
   * emits one display row and advances whichever side (or both) was consumed. The merge works only
   * if both sides are sorted ascending by the key values in the same string ordering that
   * compareResultRows uses. The loop ends once both iterators return null.
   */
  private DatabaseParameterSet matchMergeBeforeAndAfterValues(UpgradeDBStorageSet beforeSet, UpgradeDBStorageSet afterSet,
                                                              ArrayList<String> colNameList, ArrayList<GWJdbcType> classList,
                                                              ArrayList<Integer> keyColList, int numDisplayCols,
                                                              ArrayList<Integer> compareColList) {

    UpgradeStorageSetRowIterator beforeSetRowIterator = new UpgradeStorageSetRowIterator(beforeSet.findUpgradeDBStorageSetResults().iterator());
    UpgradeStorageSetRowIterator afterSetRowIterator = new UpgradeStorageSetRowIterator(afterSet.findUpgradeDBStorageSetResults().iterator());

    DatabaseParameterSet dbParamSet = new DatabaseParameterSet(colNameList.toArray(new String[colNameList.size()]));
    dbParamSet.setClasses(classList.toArray(new GWJdbcType[classList.size()]));

    UpgradeDBStorageSetResult[] beforeRow = (UpgradeDBStorageSetResult[]) beforeSetRowIterator.next();
    UpgradeDBStorageSetResult[] afterRow = (UpgradeDBStorageSetResult[]) afterSetRowIterator.next();

    // compareResultRows treats a null row as sorting last, so when one side is exhausted, the
    // remaining rows of the other side come out as one-sided rows.
    while (beforeRow != null || afterRow != null) {
      int compareRowsResult = compareResultRows(beforeRow, afterRow, keyColList);
      // Sized from the layout; each row is expected to have one result per defined column.
      Object[] dispValues = new Object[numDisplayCols];
      if (compareRowsResult < 0) { //next row exists in beforeSet, but not in afterSet
        int dispValuesCtr = 0;
        for (int i=0; i<beforeRow.length; i++) {
          UpgradeDBStorageSetResult beforeResult = beforeRow[i];
          Integer valInteger = StaticInt.get(i);
          if (compareColList.contains(valInteger)) {
            BigDecimal beforeBD = null;
            try {
              // A value that fails to parse is shown as null in the before slot.
              beforeBD = NumberFormatUtil.parse(beforeResult.getValue());
            }
            catch (ConversionException e) {
              // shown as null, as for matched rows
            }
            dispValues[dispValuesCtr++] = beforeBD;
            // The after and diff slots are blank strings for rows with no counterpart, as opposed
            // to the null that marks an unparseable value.
            dispValues[dispValuesCtr++] = "";
            dispValues[dispValuesCtr++] = "";
          } else {
            dispValues[dispValuesCtr++] = beforeResult.getValue();
          }
        }
        beforeRow = (UpgradeDBStorageSetResult[])beforeSetRowIterator.next();
      } else if (compareRowsResult > 0) { //next row exists in afterSet, but not in beforeSet
        int dispValuesCtr = 0;
        for (int i=0; i<afterRow.length; i++) {
          UpgradeDBStorageSetResult afterResult = afterRow[i];
          Integer valInteger = StaticInt.get(i);
          if (compareColList.contains(valInteger)) {
            // The before slot is blank because the row is new in the after-set.
            dispValues[dispValuesCtr++] = "";
            BigDecimal afterBD = null;
            try {
              afterBD = NumberFormatUtil.parse(afterResult.getValue());
            }
            catch (ConversionException e) {
              // shown as null, as for matched rows
            }
            dispValues[dispValuesCtr++] = afterBD;
            dispValues[dispValuesCtr++] = "";
          } else {
            dispValues[dispValuesCtr++] = afterResult.getValue();
          }
        }
        afterRow = (UpgradeDBStorageSetResult[])afterSetRowIterator.next();
      } else { //same row exists in both beforeSet and afterSet
        int dispValuesCtr = 0;
        // Both rows share the same key values, and each cell is assumed to sit at the same index
        // in both.
        for (int i=0; i<beforeRow.length; i++) {
          String beforeValue = beforeRow[i].getValue();
          String afterValue = afterRow[i].getValue();
          Integer valInteger = StaticInt.get(i);
          if (compareColList.contains(valInteger)) {
            BigDecimal beforeBD = null;
            // Cleared if either side fails to parse. Both slots are still filled (the failing side
            // as null) so the columns stay aligned.
            boolean foundNumbers = true;
            try {
              beforeBD = NumberFormatUtil.parse(beforeValue);
            }
            catch (ConversionException e) {
              foundNumbers = false;
            }
            dispValues[dispValuesCtr++] = beforeBD;
            BigDecimal afterBD = null;
            try {
              afterBD = NumberFormatUtil.parse(afterValue);
            }
            catch (ConversionException e) {
              foundNumbers = false;
            }
            dispValues[dispValuesCtr++] = afterBD;
            if (foundNumbers) {
              // Example: before 100 and after 130 give a diff of 30, while before 130 and after
              // 100 give -30.
              dispValues[dispValuesCtr++] = afterBD.subtract(beforeBD);
            } else {
              dispValues[dispValuesCtr++] = null;
            }
          } else if (beforeValue.equals(afterValue)) {
            dispValues[dispValuesCtr++] = beforeValue;
          } else {
            // Changed text is shown as the new value with the old one in brackets, for example
            // "USERS (SYSTEM)".
            dispValues[dispValuesCtr++] = afterValue + " (" + beforeValue + ")";
          }
        }
        beforeRow = (UpgradeDBStorageSetResult[])beforeSetRowIterator.next();
        afterRow = (UpgradeDBStorageSetResult[])afterSetRowIterator.next();
      }

      dbParamSet.add(dispValues);

    }

    return dbParamSet;

  }

  /**
   * Returns the sets of one phase of this run, either before or after the upgrade, sorted by name;
   * getUpgradeStorageComparisons depends on that shared ordering.
   */
  public IQueryBeanResult<UpgradeDBStorageSet> findUpgradeDBStorageSets(boolean afterUpgrade) {

    Query<UpgradeDBStorageSet> q = new QueryImpl<UpgradeDBStorageSet>(UpgradeDBStorageSet.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSet.UPGRADEINSTANCE_PROP.get(),
            getOwner(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSet.AFTERUPGRADE_PROP.get(),
            afterUpgrade, true);

    IQueryBeanResult<UpgradeDBStorageSet> processor = q.getProcessor();
    processor.orderBy(UpgradeDBStorageSet.NAME_PROP.get());
    return processor;
  }

  /**
   * Compares the two result row arrays for the sort order
   * @param beforeRow - results of one row of the before-upgrade set, or null if that set is exhausted
   * @param afterRow - results of one row of the after-upgrade set, or null if that set is exhausted
   * @param keyColList - list of indices of key result columns
   * @return negative if beforeRow comes first; positive if afterRow comes first; 0 if they're the same
   */
  private int compareResultRows(UpgradeDBStorageSetResult[] beforeRow,
                                UpgradeDBStorageSetResult[] afterRow,
                                ArrayList<Integer> keyColList) {
    if (beforeRow == null && afterRow == null) {
      return 0;
    }

    if (beforeRow == null) {
      return 1; //if remaining rows on beforeSet are null, afterRow comes first
    }

    if (afterRow == null) {
      return -1; //if remaining rows on afterSet are null, beforeRow comes first
    }

    for (Integer keyCol : keyColList) {
      // The comparison is a plain String compareTo, so "10" sorts before "9". Key columns are
      // compared in the order they were collected, and the first difference decides.
      int compareOneResult = beforeRow[keyCol].getValue().compareTo(afterRow[keyCol].getValue());
      if (compareOneResult != 0) {
        return compareOneResult;
      }
    }

    return 0; //all key columns are the same, so the rows represent the same 'row'
  }

  public void deleteAllChildren() {
    try {
      // All deletes and the owner update run in one transaction, so a failure part way through
      // rolls back as a unit.
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
        public void run() throws Exception {
          deleteChildren(UpgradeRowCount.TYPE.get());
          deleteChildren(UpgradeTableRegistry.TYPE.get());

          // Read before the bulk delete of storage sets, because each set is needed to reach its
          // own children.
          UpgradeDBStorageSet[] upgradeDBStorageSets = getOwner().getUpgradeDBStorageSets();

          //first remove the children of each UpgradeDBStorageSet
          for (UpgradeDBStorageSet upgradeDBStorageSet : upgradeDBStorageSets) {
            upgradeDBStorageSet.deleteAllChildren();
          }
          // Runs only after every set has cleared its children, so no row still points at a set
          // when the set is removed.
          deleteChildren(UpgradeDBStorageSet.TYPE.get());

          // The owner is added to the session bundle so that clearing the profiler data is written
          // in the same transaction.
          UpgradeInstance upgradeInstance = ServerDependencies.getTransactionManager().getSession().getBundle().add(getOwner());
          upgradeInstance.setProfilerData(null);
        }
      });
    } catch (TransactionException e) {
      // Wrapped so that callers need not declare the checked transaction exception.
      throw new RuntimeException(e);
    }
    // Runs after the transaction has committed, so later reads of the owner reload it without its
    // children and profiler data.
    PLDependencies.getGlobalCache().evictBean(getOwner().getID());
  }

  public boolean hasChild() {
    // Uses the owner's array getters, which load every child; any one non-empty kind is enough to
    // return true.
    return getUpgradeRowCounts().length > 0 || getUpgradeTableRegistries().length > 0 || getUpgradeDBStorageSets().length > 0;
  }

  public boolean isDownloadAWR() {
    return _downloadAWR;
  }

  public void setDownloadAWR(boolean downloadAWR) {
    // Enabling or disabling is allowed only on databases that support AWR; elsewhere the call
    // throws and the flag stays false.
    if (OracleAWRHelper.dbSupportsAWR()) {
      _downloadAWR = downloadAWR;
    } else {
      throw new UnsupportedOperationException("AWR not supported on database");
    }
  }

  /**
   * Issues a bulk delete of every row of the given type whose UpgradeInstance property equals this
   * record's ID. The type must declare a queryable property with exactly that name, or the lookup
   * and cast fail.
   */
  private void deleteChildren(IEntityType entityType) {
    DeleteBuilder deleteBuilder = new DeleteBuilder(entityType);
    deleteBuilder.getQuery().compare((IQueryablePropertyInfo) entityType.getTypeInfo().getProperty("UpgradeInstance"), Relop.Equals, getID());
    deleteBuilder.execute();
  }

  public Integer getSourcePlMajorVersion() {
    return getOwner().getSourcePlMajorVersion();
  }

  public Integer getSourcePlMinorVersion() {
    return getOwner().getSourcePlMinorVersion();
  }

  public Integer getSourceAppMajorVersion() {
    return getOwner().getSourceAppMajorVersion();
  }

  public Integer getSourceAppMinorVersion() {
    return getOwner().getSourceAppMinorVersion();
  }

  public Integer getSourceExtensionsVersion() {
    return getOwner().getSourceExtensionsVersion();
  }

  public Integer getTargetPlMajorVersion() {
    return getOwner().getTargetPlMajorVersion();
  }

  public Integer getTargetPlMinorVersion() {
    return getOwner().getTargetPlMinorVersion();
  }

  public Integer getTargetAppMajorVersion() {
    return getOwner().getTargetAppMajorVersion();
  }

  public Integer getTargetAppMinorVersion() {
    return getOwner().getTargetAppMinorVersion();
  }

  public Integer getTargetExtensionsVersion() {
    return getOwner().getTargetExtensionsVersion();
  }

  /**
   * Groups the flat, ordered stream of cell results into rows. It keeps one result of look-ahead
   * in _nextResult and cuts a row whenever the row order changes. For example, results with row
   * orders 0,0,1,1,1 yield arrays of 2 and then 3.
   */
  private class UpgradeStorageSetRowIterator implements Iterator {

    private Iterator<? extends UpgradeDBStorageSetResult> _resultsIter = null;
    private UpgradeDBStorageSetResult _nextResult = null;

    public UpgradeStorageSetRowIterator(Iterator<? extends UpgradeDBStorageSetResult> resultsQueryIterator) {
      _resultsIter = resultsQueryIterator;
      // Primes the look-ahead, so an empty result stream leaves _nextResult null and the first
      // next() returns null.
      if (_resultsIter.hasNext()) {
        _nextResult = _resultsIter.next();
      }
    }

    public boolean hasNext() {
      return _nextResult != null;
    }

    public Object next() {
      // Signals exhaustion by returning null instead of throwing, which the merge loop relies on.
      if (_nextResult == null) {
        return null;
      }

      ArrayList<UpgradeDBStorageSetResult> list = new ArrayList<UpgradeDBStorageSetResult>();
      Integer currentRow = _nextResult.getRowOrder();
      do {
        list.add(_nextResult);
        if (_resultsIter.hasNext()) {
          _nextResult = _resultsIter.next();
        } else {
          _nextResult = null;
        }
      } while (_nextResult != null && _nextResult.getRowOrder().equals(currentRow));

      return list.toArray(new UpgradeDBStorageSetResult[list.size()]);
    }

    /**
     * Does nothing; results cannot be removed through this iterator.
     */
    public void remove() {
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public String getName() {
    // Formats the owner's start time with a 24-hour clock. A new formatter is created on each
    // call.
    return "Upgrade started at " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getStartTime());
  }

  private ProfilerAnalysisData getProfilerAnalysisData() {
    // Built on first use and then reused. If there is no profiler data, the cached object holds no
    // stacks, and later changes to the owner's blob are not picked up by this object.
    if (_profilerAnalysisData == null) {
      _profilerAnalysisData = new ProfilerAnalysisData();
      ProfilerStack profilerStack = getProfilerStack();
      if (profilerStack != null) {
        _profilerAnalysisData.addProfilerStack(profilerStack);
      }
    }
    return _profilerAnalysisData;
  }

  private ProfilerStack getProfilerStack() {
    if (getOwner().getProfilerData() != null) {
      try {
        // The blob is a zip archive; only its first entry is read as the profiler stack.
        ZipInputStream zis = new ZipInputStream(getOwner().getProfilerData().toInputStream());
        zis.getNextEntry();
        try {
          //noinspection CallToProfilerAPI
          return Profiler.readProfilerStack(zis);
        } finally {
          // Runs whether reading succeeds or fails, so the stream is always closed.
          zis.closeEntry();
          zis.close();
        }
      } catch (IOException e) {
        // The I/O failure is rethrown unchecked, so profiler accessors propagate it instead of
        // returning partial data.
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  public ProfilerStack[] getProfilerStacks() {
    return getProfilerAnalysisData().getProfilerStacks();
  }

  public ProfilerStackGroup[] getStacksGroupedByName() {
    return getProfilerAnalysisData().getStacksGroupedByName();
  }

  public StackQuerySummary[] getStackQuerySummaries() {
    return getProfilerAnalysisData().getStackQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return getProfilerAnalysisData().getAggregatedQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
    return getProfilerAnalysisData().getStackQuerySummariesNear(sql);
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return getProfilerAnalysisData().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return getProfilerAnalysisData().getProfilerFrameGroupSource(stack);
  }


  public Blob getProfilerData() {
    // Profiler data is reached only through the owner; this proxy's accessor and setter throw on
    // any call.
    throw new UnsupportedOperationException();
  }

  public void setProfilerData(Blob value) {
    throw new UnsupportedOperationException();
  }

  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
    return getProfilerAnalysisData().getDbmsCounterZipProvider(reportId);
  }

  public String getFormattedTotalDuration() {
    Integer execDuration = getExecDuration();
    // Passes the stored duration unchanged to formatDuration and returns an empty string when no
    // duration was recorded.
    return execDuration == null ? "" : StringUtil.formatDuration(execDuration, false);
  }

  public String getFormattedDatabaseDuration() {
    if (getDatabaseEndTime() == null || getDatabaseStartTime() == null) {
      return "";
    }
    // Uses the millisecond difference between the two timestamps. If either timestamp is missing,
    // the result is an empty string.
    return StringUtil.formatDuration(getDatabaseEndTime().getTime() - getDatabaseStartTime().getTime(), false);
  }

  public MetadataVersions asMetadataVersionProviderForSource() {
    // Exposes the source versions as a metadata version provider. The int-returning methods unbox
    // the Integer getters, so a null version throws NullPointerException there, while
    // getPlatformMajorVersionInteger returns null unchanged.
    return new MetadataVersionProviderBase() {
      public Integer getPlatformMajorVersionInteger() {
        return getSourcePlMajorVersion();
      }

      public int getPlatformMajorVersion() {
        return getSourcePlMajorVersion();
      }

      public int getPlatformMinorVersion() {
        return getSourcePlMinorVersion();
      }

      public int getApplicationMajorVersion() {
        return getSourceAppMajorVersion();
      }

      public int getApplicationMinorVersion() {
        return getSourceAppMinorVersion();
      }

      public int getExtensionsVersion() {
        return getSourceExtensionsVersion();
      }
    };
  }

  public MetadataVersions asMetadataVersionProviderForTarget() {
    // Same as the source view but built from the target versions, with the same unboxing behaviour
    // for null values.
    return new MetadataVersionProviderBase() {
      public Integer getPlatformMajorVersionInteger() {
        return getTargetPlMajorVersion();
      }

      public int getPlatformMajorVersion() {
        return getTargetPlMajorVersion();
      }

      public int getPlatformMinorVersion() {
        return getTargetPlMinorVersion();
      }

      public int getApplicationMajorVersion() {
        return getTargetAppMajorVersion();
      }

      public int getApplicationMinorVersion() {
        return getTargetAppMinorVersion();
      }

      public int getExtensionsVersion() {
        return getTargetExtensionsVersion();
      }
    };
  }

  /**
   * The private accessors below delegate straight to the owner bean.
   */
  private Boolean isReverseMigration() {
    return getOwner().isReverseMigration();
  }

  private Boolean isBackedOut() {
    return getOwner().isBackedOut();
  }

  private Boolean isRolling() {
    return getOwner().isRolling();
  }

  private Boolean isDefdTasksCompleted() {
    return getOwner().isDefdTasksCompleted();
  }

  private UpgradeDBStorageSet[] getUpgradeDBStorageSets() {
    return getOwner().getUpgradeDBStorageSets();
  }

  private UpgradeTableRegistry[] getUpgradeTableRegistries() {
    return getOwner().getUpgradeTableRegistries();
  }

  private UpgradeRowCount[] getUpgradeRowCounts() {
    return getOwner().getUpgradeRowCounts();
  }

  private Integer getExecDuration() {
    return getOwner().getExecDuration();
  }

  private Date getDatabaseStartTime() {
    return getOwner().getDatabaseStartTime();
  }

  private Date getDatabaseEndTime() {
    return getOwner().getDatabaseEndTime();
  }
}
