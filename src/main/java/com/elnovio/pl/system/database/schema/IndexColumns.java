/*
 * Holds an index's key column names and the sort direction of each, parsed from a comma-separated
 * spec or given as arrays. Each constructor also builds an upper-cased string of the names. equals
 * and hashCode use that string, so names compare case-insensitively while sort directions must
 * match exactly.
 */
package com.elnovio.pl.system.database.schema;

import com.google.common.base.Splitter;
import com.elnovio.pl.system.exception.DBException;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * A convenient class to analyze the key columns of an index column string.
 * The input string is in the format:
 * <column name> <sort order>(optional), <column name> <sort order>(optional)
 */
public class IndexColumns
{
  /**
   * Parallel arrays: _sortAscending[i] is the direction of _keyColumnNames[i], and toString
   * indexes both by the same position.
   */
  private String[] _keyColumnNames;
  /**
   * Built from Arrays.toString output, so the names id and Name give "[ID, NAME]".
   */
  private String _keyColumnNamesToUpperCase;
  private boolean[] _sortAscending;

  public IndexColumns(final String keyColumnsString) {
    List<String> colNames = new ArrayList<String>();
    List<Boolean> colSortAscending = new ArrayList<Boolean>();

    // Empty pieces from repeated or trailing commas are dropped, but a piece made only of spaces
    // survives and is rejected after trimming.
    Iterable<String> keyColumns = Splitter.on(Pattern.compile("[,]")).omitEmptyStrings().split(keyColumnsString);
    for (String keyName : keyColumns) {
      keyName = keyName.trim();
      if (keyName.length() == 0) {
        throw new DBException(
            DisplayKey.get("Java.Database.Configuration.IndexColumns.InvalidColumnSpecification", keyName));
      }
      // the key name may have an optional sort order specification, let's strip it off
      final String[] split = keyName.split(" ");

      // The split is on single spaces, so "Name DESC" gives two parts and "Name" gives one. "Name
      // DESC" with two spaces gives three parts and is rejected.
      if (split.length == 2) {
        colNames.add(split[0]);

        if (split[1].equalsIgnoreCase("ASC")) {
          colSortAscending.add(true);
        }
        else if (split[1].equalsIgnoreCase("DESC")) {
          colSortAscending.add(false);
        }
        else {
          throw new DBException(
              DisplayKey.get("Java.Database.Configuration.IndexColumns.InvalidColumnSpecification", keyName));
        }
      }
      else if (split.length == 1) {
        // A bare name defaults to ascending.
        colNames.add(keyName);
        colSortAscending.add(true);
      }
      else {
        throw new DBException(
            DisplayKey.get("Java.Database.Configuration.IndexColumns.InvalidColumnSpecification", keyName));
      }
    }

    _keyColumnNames = colNames.toArray(new String[colNames.size()]);
    _sortAscending = ArrayUtils.toPrimitive(colSortAscending.toArray(new Boolean[colSortAscending.size()]));
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
  }

  /**
   * Keeps references to the caller's arrays, so later changes to them show through the getters,
   * while the upper-cased name string is computed once here and is not refreshed.
   */
  public IndexColumns(final String[] keyColumnNames, final boolean[] columnSortAscending) {
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    _sortAscending = columnSortAscending;
  }

  /**
   * Each Boolean is unboxed, so a null element throws NullPointerException.
   */
  public IndexColumns(final String[] keyColumnNames, final Boolean[] columnSortAscending) {
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    _sortAscending = new boolean[columnSortAscending.length];
    int i = 0;
    for (Boolean aBoolean : columnSortAscending) {
      _sortAscending[i++] = aBoolean;
    }
  }

  /**
   * Every column is set to ascending.
   */
  public IndexColumns(final String[] keyColumnNames) {
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    _sortAscending = new boolean[keyColumnNames.length];
    Arrays.fill(_sortAscending, true);
  }

  public String[] getKeyColumnNames() {
    return _keyColumnNames;
  }

  public boolean[] getSortAscending() {
    return _sortAscending;
  }

  /**
   * For example, names {A, B} with directions {true, false} give "Key column names: A ASC, B
   * DESC".
   */
  public String toString() {
    String toString = "Key column names: ";
    boolean first = true;
    for(int i = 0; i < _keyColumnNames.length; i++) {
      if (!first) {
        toString += ", ";
      } else {
        first = false;
      }
      toString += _keyColumnNames[i] + (_sortAscending[i] ? " ASC" : " DESC");
    }

    return toString;
  }

  // Column names are compared case-insensitively

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final IndexColumns that = (IndexColumns) o;

    return _keyColumnNamesToUpperCase.equals(that._keyColumnNamesToUpperCase) && Arrays.equals(_sortAscending, that._sortAscending);
  }

  public int hashCode() {
    int result;
    result = _keyColumnNamesToUpperCase.hashCode();
    result = 31 * result + Arrays.hashCode(_sortAscending);
    return result;
  }
}
