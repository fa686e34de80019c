/*
 * Holds a named table of rows, with one Object array per row and one slot per attribute name, plus
 * display and comparison settings. These settings are column widths, escape flags, super headers
 * with spans, JDBC types, key and compare columns, a storage set type and a transform flag. Rows
 * go in through add or setAttributeValues and come out as objects, as strings or as the live list.
 * reorderAttributeValuesByKeyColumns sorts that list in place, so every later read sees the new
 * order.
 */
package gw.api.database;

import com.elnovio.pl.system.typelist.tl.UpgradeDBStorageSetType;

import gw.datatype.JdbcType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseParameterSet {

  private String[] _attributeNames;
  private List<Object[]> _attributeValues = new ArrayList<Object[]>();
  private String _name;
  /** The widths for the columns. Corresponds to _attributeNames. */
  private String[] _widths = null;
  private boolean[] _escapeContents = null;
  private String _rowItemLabel = null;
  /**
   * Without the three-argument constructor or setKeyColumns, rows sort by column 0 alone.
   */
  private int[] _keyColumns = new int[]{0};
  private JdbcType[] _classes = null;
  private int[] _compareColumns = null;
  private UpgradeDBStorageSetType _storageSetType = null;
  private String[] _superHeaders = null;
  private int[] _superHeaderSpanColumns = null;
  private boolean transformThisSet = false;

  public DatabaseParameterSet(String[] attributeNames) {
    _attributeNames = attributeNames;
  }
  public DatabaseParameterSet(String[] attributeNames, int[] keyColumns, String rowItemLabel) {
    _attributeNames = attributeNames;
    _keyColumns = keyColumns;
    _rowItemLabel = rowItemLabel;
  }

  public String[] getAttributeNames() {
    return _attributeNames;
  }

  public String getName() {
    return _name;
  }

  public void setName(String _name) {
    this._name = _name;
  }

  public void add(Object[] attributeValues) {
    // The length check runs only when assertions are enabled; otherwise a short or long row is
    // stored as given.
    assert _attributeNames.length == attributeValues.length : "Expected attributeValues.length to be " + _attributeNames.length + 
                            ", not " + attributeValues.length ;
    _attributeValues.add(attributeValues);
  }

  public String getRowItemLabel() {
    return _rowItemLabel;
  }

  public void setRowItemLabel(String _rowItemLabel) {
    this._rowItemLabel = _rowItemLabel;
  }

  public Object[][] getAttributeValues() {
    // Only the outer array is new: each row is the stored array itself, and nulls in it are
    // replaced by "<null>" in place, so later reads of the list also see that string.
    final Object[][] attributeValues = new Object[_attributeValues.size()][];
    for(int ctr = 0; ctr < _attributeValues.size(); ctr++) {
      attributeValues[ctr] = _attributeValues.get(ctr);
      for(int j = 0;j < _attributeNames.length;j++)
      {
        attributeValues[ctr][j] = attributeValues[ctr][j] == null ? "<null>" : attributeValues[ctr][j];
      }
    }
    return attributeValues;
  }

  /**
   * Get all attribute values as strings.
   * Null values turned to "<null>"
   */
  public String[][] getAttributeValuesAsStrings() {
    final String[][] attributeValuesAsStrings = new String[_attributeValues.size()][];
    for ( int i = 0; i < _attributeValues.size(); i++ )
    {
      Object[] objects = _attributeValues.get( i );
      attributeValuesAsStrings[i] = new String[_attributeNames.length];
      // Unlike getAttributeValues, this fills new arrays and leaves the stored rows untouched.
      for ( int j = 0; j < _attributeNames.length; j++ )
        attributeValuesAsStrings[i][j] = ( objects[j] == null ? "<null>" : objects[j].toString() );
    }
    return attributeValuesAsStrings;
  }

  /**
   * This is the stored list, not a copy, so sorting or editing it changes this set.
   */
  public List<?> getAttributeValuesAsList() {
    return _attributeValues;
  }

  public void reorderAttributeValuesByKeyColumns() {
    // With no key columns, the rows keep their insertion order.
    if (_keyColumns == null || _keyColumns.length == 0) {
      return;
    }
    final List<?> values = getAttributeValuesAsList();
    Collections.sort(values, new Comparator() {
      public int compare(Object o1, Object o2) {
        Object[] row1 = (Object[])o1;
        Object[] row2 = (Object[])o2;
        // Key columns are compared in array order, and the first one that differs decides. For
        // example, with keys {0,1}, rows ["a",2] and ["a",1] tie on column 0, then 2 > 1 returns
        // 1.
        for (int _keyColumn : _keyColumns) {
          Object row1key = row1[_keyColumn];
          Object row2key = row2[_keyColumn];
          if (row1key instanceof String && row2key instanceof String) {
            int sortResult = ((String) row1key).compareTo((String) row2key);
            if (sortResult != 0) {
              return sortResult;
            }
          }
          else if (row1key instanceof Number && row2key instanceof Number) {
            double double1 = ((Number) row1key).doubleValue();
            double double2 = ((Number) row2key).doubleValue();
            int sortResult = (double1 > double2) ? 1 : ((double1 < double2) ? -1 : 0);
            if (sortResult != 0) {
              return sortResult;
            }
          }
          else {
            // A null, mixed types or any other type ends the comparison as equal without checking
            // later keys. Collections.sort is stable, so such rows keep their relative order.
            return 0;
          }
        }
        return 0;
      }
    });
  }

  public String[] getWidths()
  {
    return _widths;
  }

  public void setWidths( String widths[] )
  {
    _widths = widths;
  }

  public int[] getKeyColumns() {
    return _keyColumns;
  }
  public void setKeyColumns(int[] keyColumns) {
    this._keyColumns = keyColumns;
  }

  public boolean[] getEscapeContents()
  {
    return _escapeContents;
  }

  public void setEscapeContents( boolean[] escapeContents )
  {
    _escapeContents = escapeContents;
  }

  public JdbcType[] getClasses()
  {
    return _classes;
  }

  public void setClasses( JdbcType[] _classes )
  {
    this._classes = _classes;
  }

  public int[] getCompareColumns()
  {
    return _compareColumns;
  }

  public void setCompareColumns( int[] compareColumns )
  {
    _compareColumns = compareColumns;
  }

  public UpgradeDBStorageSetType getStorageSetType()
  {
    return _storageSetType;
  }

  public void setStorageSetType( UpgradeDBStorageSetType storageSetType )
  {
    _storageSetType = storageSetType;
  }

  public String[] getSuperHeaders()
  {
    return _superHeaders;
  }

  public void setSuperHeaders( String[] superHeaders )
  {
    _superHeaders = superHeaders;
  }

  public int[] getSuperHeaderSpanColumns()
  {
    return _superHeaderSpanColumns;
  }

  /**
   * Sets the span of crossed columns.
   * @param superHeaderSpanColumns The actual spans, index of this array corresponds to index of super header column in
   *                               setSuperHeaders.
   */
  public void setSuperHeaderSpanColumns( int[] superHeaderSpanColumns )
  {
    _superHeaderSpanColumns = superHeaderSpanColumns;
  }

  public void setSuperHeaderSpanColumns( Integer[] superHeaderSpanColumns )
  {
    // Unboxing throws NullPointerException on any null element, and in that case the stored spans
    // stay unchanged.
    int[] ints = new int[superHeaderSpanColumns.length];
    for ( int i = 0; i < superHeaderSpanColumns.length; i++ )
      ints[i] = superHeaderSpanColumns[i];
    _superHeaderSpanColumns = ints;
  }

  public void setAttributeValues( List<Object[]> attributeValues )
  {
    // The list is kept by reference, not copied, so the caller's later changes show up here and in
    // sorting.
    this._attributeValues = attributeValues;
  }

  public boolean shouldTransformThisSet()
  {
    return transformThisSet;
  }

  public void setTransformThisSet( boolean transformThisSet )
  {
    this.transformThisSet = transformThisSet;
  }
}
