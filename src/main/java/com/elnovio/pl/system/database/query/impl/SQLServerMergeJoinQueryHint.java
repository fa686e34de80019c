/*
 * Join hint that writes MERGE at the in-join position.
 */
package com.elnovio.pl.system.database.query.impl;

public class SQLServerMergeJoinQueryHint extends SQLServerJoinQueryHintBase {

  public SQLServerMergeJoinQueryHint() {
    super(JoinHintType.MERGE);
  }
}
