/*
 * Join hint that writes REMOTE at the in-join position.
 */
package com.elnovio.pl.system.database.query.impl;

public class SQLServerRemoteJoinQueryHint extends SQLServerJoinQueryHintBase {

  public SQLServerRemoteJoinQueryHint() {
    super(JoinHintType.REMOTE);
  }
}
