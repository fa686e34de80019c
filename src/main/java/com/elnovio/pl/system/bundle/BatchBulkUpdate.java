/*
 * Updates a caller-supplied list of rows of one entity type by primary key in a single JDBC batch.
 * It then evicts those rows from the cache and marks any matching beans in the bundle for lazy
 * reload. applyBulkWriteToDatabase checks that each row has exactly as many values as the update
 * clauses and predicates take, sorts the rows by ID and passes them to
 * BatchBulkWritePreparedStatementHandler, which builds and binds the statement. The written rows
 * are kept in a field that getCacheChanges and applyToBundle read, so applyBulkWriteToDatabase
 * must run before either of them. A batch whose update count differs from its row count is logged
 * and ends in ConcurrentDataChangeException.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Generic bulk update implementation that updates a list of rows, each identified by its primary key, in a single
 * JDBC batch.
 * <p/>
 * For editable entities the update user and update time are set as well; the update time is set through a CASE
 * expression so that it is never set before the row's creation time:
 *
 * <code>
 * UPDATE ... SET ..., UpdateUser=?, UpdateTime=(CASE WHEN ? >= CreateTime THEN ? ELSE CreateTime END) WHERE ID = ? ...
 * </code>
 *
 * If the number of updated rows differs from the number of rows specified, a ConcurrentDataChangeException is thrown.
 */
public final class BatchBulkUpdate extends BulkWrite {
  /**
   * Sorts rows by ascending primary key, so the batch writes rows in key order whatever order the
   * supplier returns them in.
   */
  private static final Ordering<BatchUpdateRow> ID_ORDERING = Ordering.natural().onResultOf(new Function<BatchUpdateRow, Key>() {
    @Override
    public Key apply(BatchUpdateRow row) {
      return row.getId();
    }
  });

  private final ImmutableList<BatchUpdateClause> _updateClauses;
  private final ImmutableList<BatchUpdatePredicate> _predicates;
  /**
   * Called once per applyBulkWriteToDatabase call; sortedCopy builds a new list, so the supplier's
   * own list keeps its order.
   */
  private final Supplier<? extends List<BatchUpdateRow>> _rowSupplier;

  /**
   * Null until applyBulkWriteToDatabase runs; afterwards holds the sorted rows (an empty list when
   * the supplier had none) for getCacheChanges and applyToBundle.
   */
  private List<BatchUpdateRow> _rowsWrittenToDatabase = null;

  public BatchBulkUpdate(IEntityType entity,
                         Supplier<? extends List<BatchUpdateRow>> rowSupplier,
                         List<? extends BatchUpdateClause> updateClauses) {
    // No extra predicates, so each row is matched by its ID alone.
    this(entity, rowSupplier, updateClauses, ImmutableList.<BatchUpdatePredicate>of());
  }

  public BatchBulkUpdate(IEntityType entity,
                         Supplier<? extends List<BatchUpdateRow>> rowSupplier,
                         List<? extends BatchUpdateClause> updateClauses,
                         List<? extends BatchUpdatePredicate> predicates) {
    super(Collections.singleton(entity));

    // An update with no clauses of its own is rejected here with IllegalArgumentException;
    // predicates, by contrast, may be empty.
    Preconditions.checkArgument(!updateClauses.isEmpty(), "updateClauses must contain at least one update clause");

    // Clauses and predicates are copied, so later changes to the caller's lists cannot change the
    // SQL or the expected parameter count.
    _updateClauses = ImmutableList.copyOf(updateClauses);
    _predicates = ImmutableList.copyOf(predicates);
    _rowSupplier = rowSupplier;
  }

  /**
   * Returns the number of rows specified, not the driver's count; when the two differ, the method
   * throws instead of returning. With no rows, no statement is sent and 0 is returned.
   */
  @Override
  public final int applyBulkWriteToDatabase(IEntityType entity) {
    List<BatchUpdateRow> rows = ID_ORDERING.sortedCopy(getRows());

    if (rows.size() != 0) {
      int updateCount = ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(
          new BatchBulkWritePreparedStatementHandler(entity, _updateClauses, _predicates, rows));
      // Example: 5 rows sent and 4 reported updated means one row's ID or predicate no longer
      // matched, so updateCountMismatch logs and throws.
      if (updateCount != rows.size()) {
        updateCountMismatch(entity, rows, updateCount);
      }
    }
    // Recorded even when empty, so the later cache and bundle steps see an empty list rather than
    // null.
    _rowsWrittenToDatabase = rows;
    return _rowsWrittenToDatabase.size();
  }

  /**
   * Evicts each written row's bean by ID, applied before bean changes; reads the field set by
   * applyBulkWriteToDatabase.
   */
  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    return _rowsWrittenToDatabase.stream()
            .map(row -> new CacheChangeInstruction(
                    CacheChange.evictBean(row.getId()), BulkCacheChangeApplyOrder.BEFORE_BEAN_CHANGES))
            .collect(Collectors.toList());
  }

  /**
   * Beans already loaded in the bundle for the updated IDs are flagged with setLazyLoadedRow; IDs
   * with no bean in the bundle are skipped.
   */
  @Override
  public final void applyToBundle() {
    for (BatchUpdateRow row : _rowsWrittenToDatabase) {
      KeyableBean bean = getBundle().getBeanInBundle(row.getId());
      if (bean != null) {
        InternalMethods.asKeyableBeanInternal(bean).setLazyLoadedRow();
      }
    }
  }

  @Override
  public final Category getCategory() {
    return Category.UPDATE;
  }

  /**
   * @return the list of rows that should be updated, validated to have the expected number of parameter values.
   */
  private List<BatchUpdateRow> getRows() {
    // Fails on the first row with a wrong value count. Example: two clauses taking one value each
    // plus one predicate taking one value means every row must carry exactly 3 values.
    List<BatchUpdateRow> rows = _rowSupplier.get();
    int expectedParameterCount = calculateParameterCount();

    for (BatchUpdateRow row : rows) {
      if (row.getValues().size() != expectedParameterCount) {
        String message = String.format("Row supplier returned a row that did not have the expected number (%d) of parameters: %s", expectedParameterCount, row);
        throw new IllegalArgumentException(message);
      }
    }

    return rows;
  }

  /**
   * Sums the parameter types of clauses, then predicates. This counts only values a row supplies,
   * not the update user, update time and ID parameters the handler adds itself.
   */
  private int calculateParameterCount() {
    int result = 0;

    for (BatchUpdateClause updateClause : _updateClauses) {
      result += updateClause.getParameterTypes().size();
    }

    for (BatchUpdatePredicate predicate : _predicates) {
      result += predicate.getParameterTypes().size();
    }

    return result;
  }

  /**
   * Both branches only log; the ConcurrentDataChangeException below is thrown in every case.
   */
  private void updateCountMismatch(IEntityType entity, List<BatchUpdateRow> rows, int updateCount) {
    if (updateCount > rows.size()) {
      tooManyRowsUpdated(rows, updateCount);
    } else {
      tooFewRowsUpdated(entity, rows, updateCount);
    }

    throw new ConcurrentDataChangeException();
  }

  /**
   * Reached when the driver reports more updated rows than were sent; this case is always logged
   * as an error.
   */
  private void tooManyRowsUpdated(List<BatchUpdateRow> rows, int updateCount) {
    String message =
            "A batch update operation updated more rows (" + updateCount + ") than were specified (" + rows.size() + ")\n" +
                    "  This is usually due to an Oracle bug that results in incorrect update counts when a query plan is invalidated\n" +
                    "  A concurrent update exception will be thrown to force a retry\n" +
                    "  If you encounter this bug on Oracle make sure you have Oracle patch 12813641 installed if you are running Oracle 11.2.0.2 or 11.2.0.3\n" +
                    "  If you encounter this bug on another version of Oracle, or on another database, please contact Elnovio support\n";

    // A throwaway exception is passed only when debug is on, so a stack trace is logged only then.
    RuntimeException exceptionForStacktrace = PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.isDebugEnabled() ? new RuntimeException() : null;
    PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.error(message, exceptionForStacktrace);
  }

  /**
   * Logs nothing unless debug logging is on for the concurrent change category; then it names the
   * entity, both counts and every row of the batch.
   */
  private void tooFewRowsUpdated(IEntityType entity, List<BatchUpdateRow> rows, int updateCount) {
    if (PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.isDebugEnabled()) {
      StringBuilder message = new StringBuilder();
      message.append("Some rows did not update for entity ").append(entity.getRelativeName()).
              append(", specified ").append(rows.size()).
              append(" rows but only ").append(updateCount).append(" rows were updated.\n").
              append("  This is usually due to another user updating/deleting the same rows concurrently. The rows were:\n");

      for (BatchUpdateRow row : rows) {
        message.append("    ").append(row).append("\n");
      }

      PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.debug(message.toString());
    }
  }
}
