package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an operation that puts values into an SQL IN list over pieces of a possibly large list of
 * values, so that no single IN list holds more values than the database allows
 * ({@link com.elnovio.pl.system.database.query.impl.DBQuerySupport#getMaxInListSize()}).
 */
public class InListQueryHelper {

  private InListQueryHelper() {
  }

  /**
   * The operation run on each piece of the values.
   */
  public interface InListOperation<T> {
    void operate(List<T> piece);
  }

  /**
   * Calls the operation once per piece, in order; each piece is a new list. An empty list of values
   * gives no call.
   */
  public static <T> void operateOnPotentiallyLargeINList(List<T> values, InListOperation<T> operation) {
    final int maxInListSize = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().getMaxInListSize();
    for (int start = 0; start < values.size(); start += maxInListSize) {
      operation.operate(new ArrayList<T>(values.subList(start, Math.min(start + maxInListSize, values.size()))));
    }
  }
}
