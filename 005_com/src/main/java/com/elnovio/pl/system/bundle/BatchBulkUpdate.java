package com.elnovio.pl.system.bundle;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents a batch update operation.
 * <p/>
 * Each row to be updated can specify a different set of values to set.
 * The form of the UPDATE statement is a little different compared to {@link BulkUpdate}
 * This is the form:
 * <pre>
 * UPDATE entity_table
 * SET foo0 = ?, foo1 = ?, foo2 = ?
 * WHERE id = ?
 * AND [predicates]
 * </pre>
 * so there is an individual predicate clause for each row (as opposed to {@link BulkUpdate} which applies to all matching rows).
 * <p/>
 * This operation will fail if the list of values of a row returned by the rowSupplier does not have the number of
 * parameters required by the update clauses and predicates, or if the number of rows updated in the database differs
 * from the number of rows supplied.
 * <p/>
 * Rows supplied by the row supplier should contain values in the following order:
 * <pre>
 * (set-clause-1-param-1,
 *  set-clause-1-param-2,
 *  set-clause-2-param-1,
 *  predicate-clause-1-param-1,
 *  predicate-clause-1-param-2)
 * </pre>
 */
public final class BatchBulkUpdate extends BulkWrite {
  /**
   * Rows are written in ascending id order, whatever order the supplier returns them in.
   */
  private static final Ordering<BatchUpdateRow> ID_ORDERING = Ordering.natural().onResultOf(new Function<BatchUpdateRow, Key>() {
    @Override
    public Key apply(BatchUpdateRow from) {
      return from.getId();
    }
  });
  private final ImmutableList<BatchUpdateClause> _updateClauses;
  private final ImmutableList<BatchUpdatePredicate> _predicates;
  private final Supplier<? extends List<BatchUpdateRow>> _rowSupplier;

  private List<BatchUpdateRow> _rowsWrittenToDatabase = null;

  public BatchBulkUpdate(IEntityType entity, Supplier<? extends List<BatchUpdateRow>> rowSupplier, List<? extends BatchUpdateClause> updateClauses) {
    this(entity, rowSupplier, updateClauses, ImmutableList.<BatchUpdatePredicate>of());
  }

  public BatchBulkUpdate(IEntityType entity, Supplier<? extends List<BatchUpdateRow>> rowSupplier, List<? extends BatchUpdateClause> updateClauses, List<? extends BatchUpdatePredicate> predicates) {
    super(Collections.singleton(entity));
    // The editable and version columns added by the statement handler do not count as clauses.
    // Without a clause, an entity that is neither editable nor versionable would produce an UPDATE
    // with an empty SET list.
    Preconditions.checkArgument(!updateClauses.isEmpty(), "updateClauses must contain at least one update clause");
    _updateClauses = ImmutableList.copyOf(updateClauses);
    _predicates = ImmutableList.copyOf(predicates);
    // The supplier is not called here; it is read only when the write runs.
    _rowSupplier = rowSupplier;
  }

  /**
   * Writes the database table for the given entity
   *
   * @param root - must be a root entity type
   * @return the total number of database rows affected
   */
  @Override
  public final int applyBulkWriteToDatabase(IEntityType root) {
    // Sorts a copy, so the supplier's list stays as returned. getRows checks each row's value
    // count first and throws before anything reaches the database.
    List<BatchUpdateRow> rows = ID_ORDERING.sortedCopy(getRows());
    // An empty row list runs no statement but still records an empty written list, so applyToCache
    // and applyToBundle then do nothing.
    if (rows.size() != 0) {
      int updateCount = ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(new BatchBulkWritePreparedStatementHandler(root, _updateClauses, _predicates, rows));
      // The expected count is exactly one updated row per supplied row. Any difference, higher or
      // lower, ends in ConcurrentDataChangeException.
      if (updateCount != rows.size()) {
        updateCountMismatch(root, rows, updateCount);
      }
    }
    _rowsWrittenToDatabase = rows;
    // Returns the number of rows supplied. This equals the update count, because any mismatch has
    // already thrown.
    return _rowsWrittenToDatabase.size();
  }

  /**
   * Makes the equivalent change to the cache.
   *
   * @param cache - the cache that represents the same state as the DB just written.
   * @param cacheChangeBatch - if this bulk update modifies any rows/beans, these cache changes should be accumulated in this batch
   */
  @Override
  public final void applyToCache(GlobalCache cache, CacheChangeBatch cacheChangeBatch) {
    // Must run after applyBulkWriteToDatabase, which sets _rowsWrittenToDatabase. Ids already
    // recorded in the batch as inserted, removed or updated are collected once, before the loop.
    Set<Key> changedIds = getChangedIds(cacheChangeBatch);
    for (BatchUpdateRow row: _rowsWrittenToDatabase) {
      // Every written bean is evicted from the cache. The eviction is added to the batch only when
      // the batch holds no other change for that id, so the batch does not record the id a second
      // time.
      CacheChange change = CacheChange.evictBean(row.getId());
      change.applyToCache(cache);
      if (!changedIds.contains(row.getId())) {
        cacheChangeBatch.addUpdated(Collections.singletonList(change));
      }
    }
  }

  /**
   * Updates every matching bean in the bundle to reflect the changes written to the DB
   */
  @Override
  public final void applyToBundle() {
    // Must run after applyBulkWriteToDatabase. Written beans that are not in this bundle are
    // skipped.
    for (BatchUpdateRow row: _rowsWrittenToDatabase) {
      KeyableBean inBundle = (KeyableBean) getBundle().getBeanInBundle(row.getId());
      if (inBundle != null) {
        InternalMethods.asKeyableBeanInternal(inBundle).setLazyLoadedRow();
      }
    }
  }

  @Override
  public final BulkWrite.Category getCategory() {
    return BulkWrite.Category.UPDATE;
  }

  private List<BatchUpdateRow> getRows() {
    List<BatchUpdateRow> rows = _rowSupplier.get();
    // Example: two update clauses taking one and two parameters, plus one predicate taking one,
    // give 4 values per row. The update user, update time and id parameters are added by the
    // handler and are not counted.
    int expectedParameterCount = calculateParameterCount();
    for (BatchUpdateRow row: rows) {
      if (row.getValues().size() != expectedParameterCount) {
        String message = String.format("Row supplier returned a row that did not have the expected number (%d) of parameters: %s", expectedParameterCount, row);
        throw new IllegalArgumentException(message);
      }
    }
    return rows;
  }

  private int calculateParameterCount() {
    int count = 0;
    for (BatchUpdateClause updateClause: _updateClauses) {
      count += updateClause.getParameterTypes().size();
    }
    for (BatchUpdatePredicate predicate: _predicates) {
      count += predicate.getParameterTypes().size();
    }
    return count;
  }

  private void updateCountMismatch(IEntityType root, List<BatchUpdateRow> rows, int updateCount) {
    // Both branches only log. The exception below is always thrown, whichever way the count was
    // wrong.
    if (updateCount > rows.size()) {
      //There are two possible cases - concurrent update with rows deleted, or the Oracle bug
      //We don't know which one but there is no way to force a retry without a concurrent data change exception
      //If this really is a case of concurrent update, the error will probably be reported as an incorrect update count many times, which would be noisy since we'd have to log a stack trace
      //If it is the Oracle bug occuring, then silently throwing the concurrent update exception will make it undetectable
      //So log an error and then throw the exception
      tooManyRowsUpdated(rows, updateCount);
    } else {
      tooFewRowsUpdated(root, rows, updateCount);
    }
    throw new ConcurrentDataChangeException();
  }

  private void tooManyRowsUpdated(List<BatchUpdateRow> rows, int updateCount) {
    String message = "A batch update operation updated more rows (" + updateCount + ") than were specified (" + rows.size() + ")\n" +
            "  This is usually due to an Oracle bug that results in incorrect update counts when a query plan is invalidated\n" +
            "  A concurrent update exception will be thrown to force a retry\n" +
            "  If you encounter this bug on Oracle make sure you have Oracle patch 12813641 installed if you are running Oracle 11.2.0.2 or 11.2.0.3\n" +
            "  If you encounter this bug on another version of Oracle, or on another database, please contact Elnovio support\n";
    //A stack trace is added only when debug is enabled for CONCURRENT_CHANGE_EXCEPTION
    RuntimeException exceptionForStacktrace = PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.isDebugEnabled() ? new RuntimeException() : null;
    // Logged at error level every time; the stack trace is attached only when debug is on.
    PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.error(message, exceptionForStacktrace);
  }

  /**
   * Logs the rows being written when fewer rows were updated than specified.
   * The caller throws the concurrent data change exception afterwards.
   */
  private void tooFewRowsUpdated(IEntityType root, List<BatchUpdateRow> rows, int updateCount) {
    // Listing every row can be long, so the message is built only when debug logging is on.
    if (PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.isDebugEnabled()) {
      //This message is shown only when debug is enabled for CONCURRENT_CHANGE_EXCEPTION
      StringBuilder message = new StringBuilder();
      message.append("Some rows did not update for entity ")
              .append(root.getRelativeName())
              .append(", specified ")
              .append(rows.size())
              .append(" rows but only ")
              .append(updateCount)
              .append(" rows were updated.\n")
              .append("  This is usually due to another user updating/deleting the same rows concurrently. The rows were:\n");
      for (BatchUpdateRow row: rows) {
        message.append("    ").append(row).append("\n");
      }
      PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.debug(message.toString());
    }
  }

  /**
   * Collects the ids that already have a change of any kind in the batch.
   */
  private Set<Key> getChangedIds(CacheChangeBatch cacheChangeBatch) {
    HashSet<Key> changedIds = Sets.newHashSet();
    addChangedIds(changedIds, cacheChangeBatch.getInserted());
    addChangedIds(changedIds, cacheChangeBatch.getRemoved());
    addChangedIds(changedIds, cacheChangeBatch.getUpdated());
    return changedIds;
  }

  private void addChangedIds(Set<Key> changedIds, CacheChange[] cacheChanges) {
    for (CacheChange cacheChange: cacheChanges) {
      changedIds.add(cacheChange.getVersionKey().getId());
    }
  }
}
