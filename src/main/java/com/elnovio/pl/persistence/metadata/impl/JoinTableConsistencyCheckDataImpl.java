/*
 * Mutable holder for one join table consistency check: the table name, a run-after flag, and the
 * matching column entries in the order they were added.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Metadata for a consistency check on a join table.
 */
public class JoinTableConsistencyCheckDataImpl extends WritableMetadataObject
{
  private String _joinTableName;
  /**
   * Stays false until the setter is called.
   */
  private boolean _runAfterPopulatingSourceTables;
  private List<MatchingColumnDataImpl> _matchingColumns = new ArrayList<MatchingColumnDataImpl>();

  public String getJoinTableName() {
    return _joinTableName;
  }

  public void setJoinTableName(@NotNull String joinTableName) {
    _joinTableName = joinTableName;
  }

  public boolean runAfterPopulatingSourceTables() {
    return _runAfterPopulatingSourceTables;
  }

  public void setRunAfterPopulatingSourceTables(boolean runAfterPopulatingSourceTables) {
    _runAfterPopulatingSourceTables = runAfterPopulatingSourceTables;
  }

  public void addMatchingColumn(@NotNull MatchingColumnDataImpl matchingColumnData) {
    _matchingColumns.add(matchingColumnData);
  }

  /**
   * Returns the live backing list, so a caller's changes alter this check's columns directly.
   */
  public List<MatchingColumnDataImpl> getMatchingColumns() {
    return _matchingColumns;
  }

}
