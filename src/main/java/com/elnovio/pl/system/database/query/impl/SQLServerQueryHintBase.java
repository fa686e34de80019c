/*
 * Shared defaults for SQL Server hints. A hint applies only while the current database type is SQL
 * Server, with empty pre- and post-text and a single-space separator. Every placement starts
 * disabled, and each append method throws IllegalStateException, so a subclass turns a placement
 * on by overriding both its should-method and its append method. Unlike the Oracle base nothing
 * here is final, so subclasses may change any default.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBType;

import gw.api.database.QueryHint;

/**
 * Base class for SQL Server-specific query hint classes.
 */
abstract class SQLServerQueryHintBase implements QueryHint {
  @Override
  public boolean isApplicable() {
    return DBType.getCurrentType().isSQLServer();
  }

  @Override
  public String getPreText() {
    // Empty wrapper text means a wrapping operator adds only its padding spaces around the hints.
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
