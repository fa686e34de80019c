/*
 * Join hint that writes LOOP at the in-join position.
 */
package com.elnovio.pl.system.database.query.impl;

public class SQLServerLoopJoinQueryHint extends SQLServerJoinQueryHintBase {

  public SQLServerLoopJoinQueryHint() {
    super(JoinHintType.LOOP);
  }
}
