package com.elnovio.pl.system.database.schema;

import com.google.common.base.Splitter;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * A structured way of looking at an index column names or primary key column names.
 */
public class IndexColumns {

  // Key column names (both name and capitalized version)
  private String[] _keyColumnNames;
  /**
   * Upper-cased bracketed form of the names, e.g. [ID, Name] becomes "[ID, NAME]". equals and
   * hashCode use it, so names compare ignoring case.
   */
  private String _keyColumnNamesToUpperCase;

  // boolean indicating sort order (true if ascending; false if descending)
  private boolean[] _sortAscending;

  /**
   * Construct this object by parsing a comma-separated string of column names. Any ' ASC' or
   * ' DESC' string specified with the column name is used to construct the parallel _sortAscending array.
   * @param keyColumnsString comma-separated list of index key column names
   */
  @SuppressWarnings("ConstantConditions")
  public IndexColumns(String keyColumnsString) {
    // "ID, Name DESC" yields names [ID, Name] and flags [true, false]. Empty segments such as in
    // "a,,b" are dropped by the splitter.
    List<String> colNames = new ArrayList<String>();
    List<Boolean> colSortAscending = new ArrayList<Boolean>();

    Iterable<String> keyColumns = Splitter.on(Pattern.compile("[,]")).omitEmptyStrings().split(keyColumnsString);

    for (String keyName : keyColumns) {
      keyName = keyName.trim();
      // Reached when a segment holds only whitespace, e.g. "a, ,b".
      if (keyName.length() == 0) {
        throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexColumns_InvalidColumnSpecification.localize(keyName));
      } else {
        // if column is specified with sort-order, then the specification must separate both
        // components with exactly one space (and two components: name and order).
        String[] split = keyName.split(" ");
        if (split.length == 2) {
          colNames.add(split[0]);
          if (split[1].equalsIgnoreCase("ASC")) {
            colSortAscending.add(true);
          } else if (split[1].equalsIgnoreCase("DESC")) {
            colSortAscending.add(false);
          } else {
            throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexColumns_InvalidColumnSpecification.localize(keyName));
          }
        }
        //if column is specified without any order attribute, then assume ascending and put it
        //into sort-order component
        else if (split.length == 1) {
          colNames.add(keyName);
          colSortAscending.add(true);
        } else {
          // Also reached when two spaces separate name and order, because split then yields an
          // empty middle part.
          throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexColumns_InvalidColumnSpecification.localize(keyName));
        }
      }
    }

    // One flag was added per name, so both arrays have the same length and stay parallel.
    _keyColumnNames = colNames.toArray(new String[colNames.size()]);
    _sortAscending = ArrayUtils.toPrimitive(colSortAscending.toArray(new Boolean[colSortAscending.size()]));
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
  }

  /**
   * Construct an IndexColumns object directly from a set of column names.
   * @param keyColumnNames key column names
   * @param columnSortAscending one boolean value per name value indicating whether the column sort is
   * ascending (true) or descending (false)
   */
  public IndexColumns(String[] keyColumnNames, boolean[] columnSortAscending) {
    // The arrays are stored as given, not copied. Their lengths must match, since toString indexes
    // the flags by name position.
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    _sortAscending = columnSortAscending;
  }

  /**
   * Construct an IndexColumns object directly from a set of column names.
   * @param keyColumnNames key column names
   * @param columnSortAscending one boolean value per name value indicating whether the column sort is
   * ascending (true) or descending (false)
   */
  public IndexColumns(String[] keyColumnNames, Boolean[] columnSortAscending) {
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    // A null element throws NullPointerException when it is unboxed below.
    _sortAscending = new boolean[columnSortAscending.length];
    int i = 0;
    for (Boolean aBoolean : columnSortAscending) {
      _sortAscending[i++] = aBoolean;
    }
  }

  /**
   * Construct an IndexColumns object directly from a set of column names. This object indicates 'ascending'
   * sort for all columns.
   * @param keyColumnNames key column names
   */
  public IndexColumns(String[] keyColumnNames) {
    _keyColumnNames = keyColumnNames;
    _keyColumnNamesToUpperCase = Arrays.toString(_keyColumnNames).toUpperCase();
    _sortAscending = new boolean[keyColumnNames.length];
    Arrays.fill(_sortAscending, true);
  }

  /**
   * Returns the internal array, so changes by the caller affect this instance.
   */
  public String[] getKeyColumnNames() {
    return _keyColumnNames;
  }

  public boolean[] getSortAscending() {
    return _sortAscending;
  }

  /**
   * Returns a string representation of this instance, e.g., for debugging.
   */
  @Override
  public String toString() {
    String toString = "Key column names: ";
    boolean first = true;
    for (int i=0; i<_keyColumnNames.length; i++) {
      if (!first) {
        toString += ", ";
      } else {
        first = false;
      }
      // Builds e.g. "Key column names: ID ASC, Name DESC".
      toString += _keyColumnNames[i] + (_sortAscending[i] ? " ASC":" DESC");
    }

    return toString;
  }

  /**
   * Returns true if the objects have the same key column names and sort order attributes.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IndexColumns that = (IndexColumns) o;

    // Names compare ignoring case, while sort flags must match exactly and in order.
    if (!_keyColumnNamesToUpperCase.equals(that._keyColumnNamesToUpperCase)) return false;
    if (!Arrays.equals(_sortAscending, that._sortAscending)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = _keyColumnNamesToUpperCase.hashCode();
    result = 31 * result + Arrays.hashCode(_sortAscending);
    return result;
  }
}
