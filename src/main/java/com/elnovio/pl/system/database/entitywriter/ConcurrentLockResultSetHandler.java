package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.util.Assert;

import java.sql.ResultSet;

/**
 * This handler is used with DBLocker.acquireReadCompatableLock. It records whether rows were
 * found and throws an assertion failure if multiple rows were found
 */
public class ConcurrentLockResultSetHandler extends ResultSetHandler {
  /**
   * Hold a flag to indicate if rows were found
   */
  private boolean _foundRow = false;

  /**
   * Constructor
   */
  public ConcurrentLockResultSetHandler() {
    super();
  }

  /**
   * Records that a row was found; fails if a row was already found
   */
  public void readRow(ResultSet rs) {
    // Assert.check passes on null and fails with the message otherwise, so the second row read
    // fails.
    Assert.check(!_foundRow ? null : "Multiple rows found when acquiring concurrent read lock");

    _foundRow = true;
  }

  /**
   * Test to see if the lock acquired a row
   */
  public boolean foundRow() {
    return _foundRow;
  }

  /**
   * Resets results for object reuse
   */
  public void resetResults() {
    super.resetResults();
    // Clear the flag so that a reused handler neither reports a row from an earlier read nor fails
    // on its first row.
    _foundRow = false;
  }
}
