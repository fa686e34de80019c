/*
 * Extends the object-name I/O wait event with a block count, which is stored once and never
 * changed.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * A SQLIDASHIOObjectNameWaitEvent that also counts the blocks read from the object.
 */
public class SQLIDASHIOObjectNameNumBlocksWaitEvent extends SQLIDASHIOObjectNameWaitEvent {

  private final BigDecimal _numBlocks;

  public SQLIDASHIOObjectNameNumBlocksWaitEvent(OracleQuery oracleQuery, ASHWaitEvent event, String sessionState, ASHWaitClass waitClass, String objectName, BigDecimal numBlocks, BigDecimal dbTime) {
    // The arguments go to the parent constructor in a different order from this one's: event moves
    // after waitClass, and dbTime moves before objectName.
    super(oracleQuery, sessionState, waitClass, event, dbTime, objectName);
    _numBlocks = numBlocks;
  }

  public BigDecimal getNumBlocks() {
    return _numBlocks;
  }
}
