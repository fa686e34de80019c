/*
 * SQL Server join hints that use only the in-join position and write their JoinHintType's name
 * there. Each subclass fixes one type in its constructor.
 */
package com.elnovio.pl.system.database.query.impl;

import java.io.IOException;

abstract class SQLServerJoinQueryHintBase extends SQLServerQueryHintBase {
  protected static enum JoinHintType {
    LOOP,
    HASH,
    MERGE,
    REMOTE,
  }

  private final JoinHintType _hintType;

  protected SQLServerJoinQueryHintBase(JoinHintType hintType) {
    _hintType = hintType;
  }

  @Override
  public boolean shouldAppendInJoin() {
    return true;
  }

  @Override
  public void appendHintInJoin(Appendable sqlBuilder) {
    try {
      // This is the enum's default toString, so the text written is the constant name, such as
      // MERGE.
      sqlBuilder.append(_hintType.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
