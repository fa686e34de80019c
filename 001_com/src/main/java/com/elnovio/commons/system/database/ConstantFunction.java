/*
 * Puts a literal value into the select list: the SQL text is the literal itself, with no function
 * name or cast, and no field path is resolved for it.
 */
package com.elnovio.commons.system.database;

public class ConstantFunction extends SQLFunction
{ 
  private String _rawValue;

  public ConstantFunction( String value )
  {
    super( "constant" );
    // string values become quoted SQL literals with embedded quotes doubled
    _rawValue = value == null ? "NULL" : "'" + value.replace( "'", "''" ) + "'";
  }

  public ConstantFunction( Number value )
  {
    super( "constant" );
    _rawValue = value.toString();
  }

  public boolean verify(QueryColumnBeanPath selectListBeanPathMetatdata)
  {
    return true;
  }

  public boolean includeInSelectStatement() {
    return true;
  }

  /**
   * Returning false makes QueryColumnBeanPath skip resolving a bean path for this column.
   */
  public boolean processFieldData() {
    return false;
  }

  @Override
  public String getSQL( SQLColumnConverter converter, boolean useAlias ) {
    return _rawValue;
  }

  public String getFullPath(String beanPath) {
    return _rawValue;
  }
}
