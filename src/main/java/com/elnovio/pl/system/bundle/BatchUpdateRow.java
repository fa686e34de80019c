package com.elnovio.pl.system.bundle;

import com.google.common.collect.ImmutableList;

import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * One row of a {@link BatchBulkUpdate}: the ID of the row to update and its parameter values, the
 * values of all update clause parameters first and then those of all predicate parameters.
 */
public final class BatchUpdateRow {
  private final Key _id;
  private final List<Object> _values;

  public BatchUpdateRow(Key id, List<?> values) {
    _id = id;
    _values = ImmutableList.copyOf(values);
  }

  public Key getId() {
    return _id;
  }

  public List<Object> getValues() {
    return _values;
  }

  @Override
  public String toString() {
    return _id + " " + _values;
  }
}
