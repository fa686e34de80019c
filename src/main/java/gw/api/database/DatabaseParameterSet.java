/*
 * Holds one named table of rows for rendering: a fixed list of column names, a growing list of row
 * arrays with one value per column, and display settings such as widths, escaping flags, key
 * columns, super-headers and sparse columns. Callers set the column names first, then add rows.
 * The getters return the rows either raw with nulls replaced by the text "<null>", as strings, or
 * as name-value pairs. Per-column link mappers turn a cell value into a page link, and the key
 * columns drive an in-place sort of the stored rows.
 */
package gw.api.database;

import gw.datatype.GWJdbcType;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import typekey.UpgradeDBStorageSetType;

public class DatabaseParameterSet
{
  private String[] _attributeNames;
  /**
   * Each element is one row; readers index rows by column position up to the number of names, so
   * each row is expected to hold exactly one value per column.
   */
  private List<Object[]> _attributeValues = new ArrayList<Object[]>();
  /**
   * One slot per column, created alongside the names; a null slot means that column has no link.
   */
  private AttributeToHTMLLink[] _linkMappers;
  private String _name;
  private String _renderName;
  private String _transformName;

  private String[] _widths = null;
  private boolean[] _escapeContents = null;
  private String _rowItemLabel = null;
  /**
   * The default sorts by the first column; the three-argument constructor may replace it with null
   * or an empty array, which makes reorderAttributeValuesByKeyColumns do nothing.
   */
  private int[] _keyColumns = new int[]{0};
  private GWJdbcType[] _classes = null;
  private int[] _compareColumns = null;
  private UpgradeDBStorageSetType _storageSetType = null;
  private String[] _superHeaders = null;
  private int[] _superHeaderSpanColumns = null;
  private boolean transformThisSet = false;
  /**
   * Column indexes that getSparseAttributeNames maps to names; the empty default yields no names.
   */
  private int[] _sparseColumnSetArray = new int[0];
  private int _tableNameAttributeIndex = -1;
  private int _setNumber;

  /**
   * Filled on the first call to getNameValuePairArrays and kept from then on.
   */
  private Pair[][] _nameValuePairArrays = (Pair[][])null;
  /**
   * Becomes false on the first add and stays false.
   */
  private boolean _empty = true;

  public DatabaseParameterSet( String... attributeNames )
  {
    _attributeNames = attributeNames;
    // The mapper array must match the column count, since mapAttributeToTableName and getHTMLLink
    // index it by column.
    _linkMappers = new AttributeToHTMLLink[attributeNames.length];
  }
  
  public DatabaseParameterSet( String[] attributeNames, int[] keyColumns, String rowItemLabel )
  {
    _attributeNames = attributeNames;

    _keyColumns = keyColumns;
    _rowItemLabel = rowItemLabel;
    _linkMappers = new AttributeToHTMLLink[attributeNames.length];
  }
  public void mapAttributeToTableName( int index )
  {
    _linkMappers[index] = new TableNameToHTMLLink();
  }

  public void mapAttributeToTableName( int index, String anchor )
  {
    _linkMappers[index] = new TableNameToHTMLLink( anchor );
  }

  /**
   * Returns null for a column with no mapper; for a mapped column the value must be a String, or
   * the cast throws ClassCastException.
   */
  public String getHTMLLink( int index, Object value )
  {
    if( _linkMappers[index] != null )
    {
      return _linkMappers[index].getHTMLLink( (String) value );
    }
    return null;
  }
  
  public int getTableNameAttributeIndex()
  {
    return _tableNameAttributeIndex;
  }

  public void setTableNameAttributeIndex( int tableNameAttributeIndex )
  {
    _tableNameAttributeIndex = tableNameAttributeIndex;
  }
  
  public int getSetNumber()
  {
    return _setNumber;
  }
  
  public void setSetNumber( int setNumber )
  {
    _setNumber = setNumber;
  }


  public String[] getAttributeNames()
  {
    return _attributeNames;
  }
  
  /**
   * Replacing the names also replaces the mappers with an empty array of the new size, so any
   * earlier column links are dropped.
   */
  public void setAttributeNames(List<String> attributeNames)
  {
    _attributeNames = attributeNames.toArray( new String[attributeNames.size()] );
    _linkMappers = new AttributeToHTMLLink[attributeNames.size()];
  }

  public String getName()
  {
    return _name;
  }

  public String getRenderName()
  {
    // Falls back to the plain name when no render name was set; getTransformName does the same.
    return _renderName == null ? _name : _renderName;
  }

  public String getTransformName()
  {
    return _transformName == null ? _name : _transformName;
  }
  
  public void setName( String name)
  {
    _name = name;
  }
  
  public void setRenderName( String renderName)
  {
    _renderName = renderName;
  }

  public void setTransformName( String transformName)
  {
    _transformName = transformName;
  }

  public void add( Object... attributeValues )
  {
    // This length check runs only when the JVM has assertions enabled.
    assert _attributeNames.length == attributeValues.length : 
      "Expected attributeValues.length to be " + _attributeNames.length + ", not " + attributeValues.length;
    _empty = false;
    _attributeValues.add( attributeValues );
  }

  public boolean isEmpty(){
    return _empty;
  }
  public String getRowItemLabel(){
    return _rowItemLabel;
  }
  
  public void setRowItemLabel( String rowItemLabel ){
    _rowItemLabel = rowItemLabel;
  }
  
  /**
   * Returns the stored row arrays themselves, not copies, and writes "<null>" into their null
   * cells, so the stored rows change and later readers see the placeholder.
   */
  public Object[][] getAttributeValues()
  {
    Object[][] attributeValues = new Object[_attributeValues.size()][];
    for( int ctr = 0; ctr < _attributeValues.size(); ctr++)
    {
      attributeValues[ctr] = _attributeValues.get( ctr );
      for( int j = 0; j < _attributeNames.length; j++ )
        attributeValues[ctr][j] = (attributeValues[ctr][j] == null) ? "<null>" : attributeValues[ctr][j];
    }
    
    return attributeValues;
  }

  /**
   * Built from the rows present on the first call and returned unchanged on later calls. Example:
   * names [id, name] and row [7, null] give the pairs (id, 7) and (name, "<null>").
   */
  public Pair[][] getNameValuePairArrays()
  {
    if( _nameValuePairArrays == null )
    {
      _nameValuePairArrays = new Pair[_attributeValues.size()][];
      for( int ctr = 0; ctr < _attributeValues.size(); ctr++ )
      {
        _nameValuePairArrays[ctr] = new Pair[_attributeNames.length];
        Object[] values = _attributeValues.get( ctr );
        for( int j = 0; j < _attributeNames.length; j++ )
          _nameValuePairArrays[ctr][j] = new Pair( _attributeNames[j], values[j] == null ? "<null>" : values[j] );
      }
    }
    
    return _nameValuePairArrays;
  }
  /**
   * Unlike getAttributeValues, this builds new arrays and leaves the stored rows untouched.
   */
  public String[][] getAttributeValuesAsStrings()
  {
    String[][] attributeValuesAsStrings = new String[_attributeValues.size()][];
    for( int i = 0; i < _attributeValues.size(); i++)
    {
      Object[] objects = (_attributeValues.get( i ));
      attributeValuesAsStrings[i] = new String[_attributeNames.length];
      for( int j = 0; j < _attributeNames.length; j++ )
        attributeValuesAsStrings[i][j] = objects[j] == null ? "<null>" : objects[j].toString();
    }
    
    return attributeValuesAsStrings;
  }

  /**
   * Case-insensitive match on one column; that column's values must be Strings or null, and null
   * cells never match. The returned list shares the row arrays.
   */
  public List<Object[]> getAttributeValues( String filter, int index )
  {
    List<Object[]> list = new ArrayList<Object[]>();
    for (Object[] values : _attributeValues) {
      String value = (String)values[index];
      if (value != null && value.equalsIgnoreCase(filter))
      {
        list.add(values);
      }
    }
    return list;

  }


  /**
   * Returns the live list, so sorting or editing it changes this set's rows.
   */
  public List<?> getAttributeValuesAsList()
  {

    return _attributeValues;
  }
  
  /**
   * Sorts the stored rows in place by each key column in turn, moving to the next key column only
   * on a tie.
   */
  public void reorderAttributeValuesByKeyColumns(){
    if( _keyColumns == null || _keyColumns.length == 0 )
      return;
    List<?> values = getAttributeValuesAsList();
    Collections.sort(values, new Comparator(){
      public int compare( Object o1, Object o2)
      {
        Object[] row1 = (Object[])o1;
        Object[] row2 = (Object[])o2;
        // If the two cells are not both Strings or both Numbers, including when either is null,
        // the rows compare equal and later key columns are not consulted.
        for (int _keyColumn : _keyColumns)
        {
          Object row1key = row1[_keyColumn];
          Object row2key = row2[_keyColumn];
          if( row1key instanceof String && row2key instanceof String)
          {
            // String comparison is case-sensitive.
            int sortResult = ((String)row1key).compareTo((String)row2key);
            if( sortResult != 0 )
              return sortResult;
          }
          else if( row1key instanceof Number && row2key instanceof Number)
          {
            // Numbers of different types compare by their double values, e.g. Integer 3 against
            // Long 10 gives -1.
            double double1 = ((Number)row1key).doubleValue();
            double double2 = ((Number)row2key).doubleValue();
            int sortResult = (double1 > double2) ? 1 : ((double1 < double2) ? -1 : 0 );
            if( sortResult != 0 )
              return sortResult;
          }
          else
            return 0;
        }
        return 0;
      }
    });

    
  }
  
  public String[] getWidths()
  {
    return _widths;
  }
  public void setWidths( String[] widths )
  {
    _widths = widths;
  }
  public int[] getKeyColumns()
  {
    return _keyColumns;
  }
  public void setKeyColumns( int[] keyColumns )
  {
    _keyColumns = keyColumns;
  }
  public boolean[] getEscapeContents()
  {
    return _escapeContents;
  }
  public void setEscapeContents( boolean[] escapeContents )
  {
    _escapeContents = escapeContents;
  }
  public GWJdbcType[] getClasses()
  {
    return _classes;
  }
  public void setClasses( GWJdbcType[] _classes )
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
  public void setSuperHeaderSpanColumns( int[] superHeaderSpanColumns )
  {
    _superHeaderSpanColumns = superHeaderSpanColumns;
  }
  /**
   * Unboxes each element, so a null element throws NullPointerException.
   */
  public void setSuperHeaderSpanColumns( Integer[] superHeaderSpanColumns )
  {
    int[] ints = new int[superHeaderSpanColumns.length];
    for (int i = 0; i < superHeaderSpanColumns.length; i++) {
      ints[i] = superHeaderSpanColumns[i];
    }
    _superHeaderSpanColumns = ints;
  }

  public void setAttributeValues( List<Object[]> attributeValues )
  {
    _attributeValues = attributeValues;
  }
  
  


  public boolean shouldTransformThisSet()
  {
    return transformThisSet;
  }

  public void setTransformThisSet(boolean transformThisSet)
  {
    this.transformThisSet = transformThisSet;
  }

  public int[] getSparseColumnSetArray()
  {
    return _sparseColumnSetArray;
  }


  public void setSparseColumnSetArray( int[] sparseColumnSetArray )
  {
    _sparseColumnSetArray = sparseColumnSetArray;
  }
  
  /**
   * Example: sparse indexes {2, 0, 2} with names [a, b, c] give [a, c]; the map drops the
   * duplicate, names come out in column order, and indexes outside the column range are ignored.
   */
  public String[] getSparseAttributeNames(){
    HashMap<Integer, Integer> sparseSet = new HashMap<Integer, Integer>();
    for (int i = 0; i < _sparseColumnSetArray.length; i++)
    {
      Integer one = _sparseColumnSetArray[i];
      sparseSet.put(one, one);
    }
    List<String> sparseAttributeNames = new ArrayList<String>();
    for (int i = 0; i <_attributeNames.length ; i++) {
      if (sparseSet.containsKey(i))
        sparseAttributeNames.add(_attributeNames[i]);
    }
    return sparseAttributeNames.toArray(new String[sparseAttributeNames.size()]);
  }
  /**
   * Subclasses turn a cell's text into a link target.
   */
  abstract private class AttributeToHTMLLink 
  {
    abstract String getHTMLLink(String attribute);
  }

  class TableNameToHTMLLink extends AttributeToHTMLLink
  {
    private String _anchor;
    
    TableNameToHTMLLink()
    {
      super();
    }
    
    TableNameToHTMLLink( String anchor )
    {
      super();
      _anchor = anchor;
    }

    @Override
    String getHTMLLink( String attribute )
    {
      // E.g. value Orders with anchor top gives Orders.html#top; without an anchor it gives
      // Orders.html.
      if( _anchor != null )
        return attribute + ".html#" + _anchor; 
      else 
        return attribute + ".html";
    }
  }
}
