/*
 * Join hint that writes HASH at the in-join position.
 */
package com.elnovio.pl.system.database.query.impl;

public class SQLServerHashJoinQueryHint extends SQLServerJoinQueryHintBase {

  public SQLServerHashJoinQueryHint() {
      super(JoinHintType.HASH);
  }


}
