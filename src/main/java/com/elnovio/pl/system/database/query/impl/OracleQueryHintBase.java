package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBType;

import gw.api.database.QueryHint;

/**
 * Base class for Oracle-specific query hint classes.
 */
abstract class OracleQueryHintBase implements QueryHint {
  @Override
  public final boolean isApplicable() {
    return DBType.getCurrentType().isOracle();
  }

  @Override
  public final String getPreText() {
    // Final so that all Oracle hints share one wrapper, which is what QueryHintUtil's asserts
    // expect when several hints are joined into one group.
    return "/*+";
  }

  @Override
  public final String getPostText() {
    return "*/";
  }

  @Override
  public final String getSeparator() {
    return " ";
  }

  @Override
  public boolean shouldAppendComment() {
    return false;
  }

  @Override
  public void appendComment(Appendable sqlBuilder) {
    throw new IllegalStateException("Should not be called unless shouldAppendComment() returns true");
  }

  @Override
  public boolean shouldAppendAfterSelect() {
    return false;
  }

  @Override
  public void appendHintAfterSelect(Appendable sqlBuilder) {
    throw new IllegalStateException("Should not be called unless shouldAppendAfterSelect() returns true");
  }

  @Override
  public boolean shouldAppendInJoin() {
    return false;
  }

  @Override
  public void appendHintInJoin(Appendable sqlBuilder) {
    throw new IllegalStateException("Does not apply to Oracle");
  }

  @Override
  public boolean shouldAppendAfterTable() {
    return false;
  }

  @Override
  public void appendHintAfterTable(Appendable sqlBuilder) {
    throw new IllegalStateException("Does not apply to Oracle");
  }

  @Override
  public final boolean shouldAppendAfterQuery() {
    return false;
  }

  @Override
  public final void appendHintAfterQuery(Appendable sqlBuilder) {
    throw new IllegalStateException("Does not apply to Oracle");
  }
}
