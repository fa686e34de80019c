/*
 * Describes one table or subtype row layout for sizing reports. It holds the table name, subtype,
 * column array and min and max lengths, which are set later. The column and nullable counts are
 * taken once in the constructor. The other column counts are recomputed from the array each time
 * they are read. Three shared comparators order rows by max length, column count or name.
 */
package gw.api.database;

import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.util.Assert;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Predicate;

public class DatabaseRow {
  private String _tableName;
  private String _subType;
  private DatabaseColumn[] _databaseColumns;
  /**
   * Both lengths stay 0 until setMinLength and setMaxLength are called, and nothing here checks
   * that min does not exceed max.
   */
  private int _minLength;
  private int _maxLength;
  private int _numColumns;
  private int _numNullableColumns;
  private boolean _stagingTable;
  /**
   * Stays false unless setTypeListTable is called after construction.
   */
  private boolean _typeListTable;

  /**
   * These are raw, non-final statics, so callers can reassign them. They accept only DatabaseRow
   * arguments.
   */
  public static Comparator MAX_LENGTH_DESC_COMPARATOR = new MaxLengthDescComparator();
  public static Comparator NUM_COLUMNS_DESC_COMPARATOR = new NumColumnsDescComparator();
  public static Comparator TABLE_AND_SUBTYPE_NAME_ASC_COMPARATOR = new TableAndSubtypeNameAscComparator();

  public DatabaseRow(String tableName, String subType, DatabaseColumn[] databaseColumns) {
    // Rows built without the flag are treated as non-staging.
    this(tableName, subType, false, databaseColumns);
  }

  /**
   * stagingTable tells whether the row belongs to a staging table rather than a source table.
   */
  public DatabaseRow(String tableName, String subType, boolean stagingTable, DatabaseColumn[] databaseColumns) {
    _tableName = tableName;
    _stagingTable = stagingTable;
    _subType = subType;
    // The array is stored without copying. Later edits to its elements change the per-kind counts
    // but not the nullable count fixed below.
    _databaseColumns = databaseColumns;
    // A null array throws NullPointerException here, and so does a null element in the loop.
    _numColumns = _databaseColumns.length;
    // For example, a row with five columns where two are nullable gives a column count of 5 and a
    // nullable count of 2.
    for (DatabaseColumn _databaseColumn : _databaseColumns) {
      if (_databaseColumn.isNullable()) {
        _numNullableColumns++;
      }
    }
  }


  /**
   * Lengths print as 0 if their setters have not yet been called.
   */
  public String toString() {
    return "Table name: " + _tableName + ", subtype: " + _subType + ", num columns: " + _numColumns + ", num nullable columns: " + _numNullableColumns + ", min length: " + _minLength + ", max length: " + _maxLength;
  }

  public void setMinLength(int minLength) {
    _minLength = minLength;
  }

  public void setMaxLength(int maxLength) {
    _maxLength = maxLength;
  }


  public String getTableName() {
    return _tableName;
  }

  public boolean isStagingTable() {
    return _stagingTable;
  }

  public boolean isTypeListTable() {
    return _typeListTable;
  }

  /**
   * Marks the row as belonging to a typelist table; set after the row is built.
   */
  public void setTypeListTable(boolean typeListTable) {
    _typeListTable = typeListTable;
  }

  public String getSubType() {
    return _subType;
  }

  public DatabaseColumn[] getDatabaseColumns() {
    return _databaseColumns;
  }

  public int getMinLength() {
    return _minLength;
  }

  public int getMaxLength() {
    return _maxLength;
  }

  public int getNumColumns() {
    return _numColumns;
  }

  public int getNumNullableColumns() {
    return _numNullableColumns;
  }
  /**
   * Each of these getters scans every column on every call, and none caches its result.
   */
  public int getNumExtensionColumns() { return countColumns(DatabaseColumn::isExtension); }
  public int getNumSupportsLinguisticSearchColumns() { return countColumns(c -> c.getDenormColumnType() == DenormColumnType.LINGUISTIC); }
  public int getNumDenormSearchColumns() { return countColumns(c -> c.getDenormColumnType() == DenormColumnType.SEARCH); }
  public int getNumFKColumns() { return countColumns(DatabaseColumn::isForeignKey); }
  public int getNumTypeKeyColumns() { return countColumns(DatabaseColumn::isTypeKey); }
  public int getNumEffDatedFKColumns() { return countColumns(DatabaseColumn::isEffDatedForeignKey); }
  /**
   * The stream count is a long and is cast to int, which is exact for any array length.
   */
  private int countColumns(Predicate<DatabaseColumn> kind) { return (int) Arrays.stream(_databaseColumns).filter(kind).count(); }

  /**
   * Subclasses supply the key through getComponent. This base compares keys in natural ascending
   * order.
   */
  private static abstract class DatabaseRowAscComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      // The check receives null when the type matches and a message otherwise. A null argument
      // throws NullPointerException while the message is built.
      Assert.check(o1 instanceof DatabaseRow ? null : "o1 expected to be instanceof DatabaseRow, not " + o1.getClass().getName());
      Assert.check(o2 instanceof DatabaseRow ? null : "o2 expected to be instanceof DatabaseRow, not " + o2.getClass().getName());
      DatabaseRow dr1 = (DatabaseRow) o1;
      DatabaseRow dr2 = (DatabaseRow) o2;
      return getComponent(dr1).compareTo(getComponent(dr2));
    }

    protected abstract Comparable getComponent(DatabaseRow dr);
  }

  private static abstract class DatabaseRowDescComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Assert.check(o1 instanceof DatabaseRow ? null : "o1 expected to be instanceof DatabaseRow, not " + o1.getClass().getName());
      Assert.check(o2 instanceof DatabaseRow ? null : "o2 expected to be instanceof DatabaseRow, not " + o2.getClass().getName());
      DatabaseRow dr1 = (DatabaseRow) o1;
      DatabaseRow dr2 = (DatabaseRow) o2;
      // The arguments are swapped relative to the ascending base, so larger keys sort first. For
      // example, max lengths 10 and 40 order as 40, then 10.
      return getComponent(dr2).compareTo(getComponent(dr1));
    }

    protected abstract Comparable getComponent(DatabaseRow dr);
  }

	private static class MaxLengthDescComparator extends DatabaseRowDescComparator {
		@Override
    protected Comparable getComponent(DatabaseRow dr) {
      // Wraps the max length as a Comparable so that the descending base can compare it.
      return StaticInt.get(dr.getMaxLength());
    }
	}

	private static class NumColumnsDescComparator extends DatabaseRowDescComparator {
		@Override
  protected Comparable getComponent(DatabaseRow dr) {
      // Rows with more columns sort ahead. For example, 12 columns comes before 7.
      return StaticInt.get(dr.getNumColumns());
    }
	}

	private static class TableAndSubtypeNameAscComparator extends DatabaseRowAscComparator {
    protected Comparable getComponent(DatabaseRow dr) {
      StringBuffer sb = new StringBuffer();
      // A null subtype counts as empty, and the two names are joined with no separator. So "Claim"
      // with subtype "Ext" gives "ClaimExt", and the pairs ("AB","C") and ("A","BC") compare
      // equal.
      sb.append(dr.getTableName()).append(dr.getSubType() != null ? dr.getSubType() : "");
      return sb.toString();
    }
	 }
}
