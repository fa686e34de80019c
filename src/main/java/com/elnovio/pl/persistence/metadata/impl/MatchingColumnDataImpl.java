/*
 * Pairs a column's name with its join column name. Both start as null and are set independently,
 * with no check that links them.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class MatchingColumnDataImpl extends WritableMetadataObject {

  private String _joinColumnName;
  private String _name;

  public String getJoinColumnName() {
    return _joinColumnName;
  }

  public void setJoinColumnName(String joinColumnName) {
    _joinColumnName = joinColumnName;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }
}
