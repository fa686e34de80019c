/*
 * Base for hints that apply only when the current database type is SQL Server. It turns off every
 * hint position and gives empty wrap text and a single-space separator. A subclass switches on one
 * position by overriding both that position's shouldAppend and its append method.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBType;

abstract class SQLServerQueryHintBase extends QueryHintBase {
    @Override
    public final boolean isApplicable() {
        return DBType.getCurrentType().isSQLServer();
    }

    @Override
    public String getPreText() {
        return "";
    }

    @Override
    public String getPostText() {
        return "";
    }

    @Override
    public String getSeparator() {
        return " ";
    }

    @Override
    public boolean shouldAppendComment() {
        return false;
    }

    @Override
    public void appendComment(Appendable sqlBuilder) {
        // Each append method here throws. applyHint checks shouldAppend first, so it never calls
        // an append method for a position that is switched off.
        throw new IllegalStateException("Should not be called");
    }

    @Override
    public boolean shouldAppendAfterSelect() {
        return false;
    }

    @Override
    public void appendHintAfterSelect(Appendable sqlBuilder) {
        throw new IllegalStateException("Should not be called");
    }

    @Override
    public boolean shouldAppendInJoin() {
        return false;
    }

    @Override
    public void appendHintInJoin(Appendable sqlBuilder) {
        throw new IllegalStateException("Should not be called");
    }

  @Override
  public boolean shouldAppendAfterTable() {
      return false;
  }

  @Override
  public void appendHintAfterTable(Appendable sqlBuilder) {
      throw new IllegalStateException("Should not be called");
  }

  @Override
  public boolean shouldAppendAfterQuery() {
    return false;
  }

  @Override
  public void appendHintAfterQuery(Appendable sqlBuilder) {
    throw new IllegalStateException("Should not be called");
  }

}
