package com.elnovio.commons.system.database;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * A base class for all sql functions
 */
public abstract class AbstractSQLFunction implements SQLFunction
{
  /**
   * Must be non-null, because equals and hashCode dereference it.
   */
  private String _functionName;
  /**
   * Null means castToDataType adds no CAST.
   */
  private IDataType _dataType = null;

  protected AbstractSQLFunction(String functionName)
  {
    _functionName = functionName;
  }

  @Override
  public String getFunctionName()
  {
    return _functionName;
  }

  @Override
  public IDataType getDataTypeForColumn()
  {
    return _dataType;
  }

  @Override
  public void setDataTypeForValue(IDataType dataType) {
    _dataType = dataType;
  }

  @Override
  public boolean includeInSelectStatement() {
    return true; // always include
  }

  @Override
  public String getFullPath( String beanPath )
  {
    // Example: function MAX with beanPath a.b gives MAX(a.b).
    return getFunctionName() + "(" + beanPath + ")";
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    // Exact class match, so different subclasses are never equal, even with the same function
    // name.
    if ( o == null || getClass() != o.getClass() ) return false;

    AbstractSQLFunction that = (AbstractSQLFunction) o;

    return _functionName.equals(that._functionName);
  }

  @Override
  public int hashCode()
  {
    int result;
    // Uses only the function name, matching equals.
    result = _functionName.hashCode();
    return result;
  }

  public String wrapInFunctionName( final String value )
  {
    return getFunctionName() + "("+ value + ")";
  }

  /**
   * Generates a cast to the data type of this SQLFunction when applicable, returning the expressionValue unchanged
   * when the data type is not available
   * @param expressionValue the SQL expression to cast
   * @return the cast expression, or expressionValue when there is no data type
   */
  protected String castToDataType(String expressionValue) {
    String result = expressionValue;
    if ( _dataType != null ) {
      // Example: col becomes CAST(col AS <SQL type>), with the type name taken from the current
      // database's DBSupport.
      result = "CAST(" + expressionValue + " AS " + DatabaseDependencies.getDatabase().getDBSupport().getSQLType(_dataType)
              + ")";
    }

    return result;
  }

  protected String getColumnName(QueryColumnBeanPath beanPath, int position, SQLColumnConverter converter) {
    // a leaf property owned directly by the root type is looked up by property, anything else by position
    final IPropertyInfo leafProperty = beanPath.getLeafProperty();
    // Falls back to position when there is no leaf property, when it belongs to another type, or
    // when the path has links.
    if ( leafProperty == null || leafProperty.getOwnersType() != beanPath.getRootType() || beanPath.getLinks().length != 0 ) {
      return converter.getColumnName(position);
    }

    return converter.getColumnName((IEntityPropertyInfo)leafProperty);
  }
}
