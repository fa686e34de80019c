/*
 * Base for SQL functions used as query columns: it keeps a function name, an optional expression
 * and a list of properties that are either entity properties or bean path strings. getSQL renders
 * the column through a SQLColumnConverter, substituting the properties into the expression or
 * using the single property, then wraps the text in an optional CAST and the function name. The
 * first property is the main one, and root type, leaf property and the IQueryColumn name and owner
 * all come from it. createSQLFunction builds one of five registered aggregates by name through
 * reflection.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.util.StringUtil;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryColumn;
import gw.lang.reflect.IType;
import gw.util.CaseInsensitiveHashMap;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SQLFunction implements IQueryColumn, Serializable {

  private IDataType _dataType = null;
  /**
   * Shared instance that is left out of the select statement, skips field data and always passes
   * verify.
   */
  public static final SQLFunction CUSTOM = new CustomFunction("CUSTOM") ;
  /**
   * A CaseInsensitiveHashMap, so MAX, max and Max all find MaxSQLFunction.
   */
  private static Map<String, Class<? extends SQLFunction>> _functionNameMap = new CaseInsensitiveHashMap();
  static {
    _functionNameMap.put( "SUM", SumSQLFunction.class );
    _functionNameMap.put( "AVG", AvgSQLFunction.class );
    _functionNameMap.put( "COUNT", CountSQLFunction.class );
    _functionNameMap.put( "MIN", MinSQLFunction.class );
    _functionNameMap.put( "MAX", MaxSQLFunction.class );
  }

  private String _functionName;
  /**
   * Entries are IEntityPropertyInfo or bean path strings; their order fixes the positions that
   * expression variables and converter column lookups use.
   */
  protected List<Object> _properties  = new ArrayList<Object>();

  private String _expression;

  protected SQLFunction(String functionName)
  {
    this( functionName, null );
  }

  protected SQLFunction( String functionName, String expression )
  {
    _functionName = functionName;
    _expression = expression;
  }

  public static SQLFunction createSQLFunction( String functionName, String beanPath )
  {
    Class clazz = _functionNameMap.get( functionName.toLowerCase() );
    try
    {
      // Each registered class has a constructor taking one String, which receives the bean path.
      Constructor constructor = clazz.getConstructor( String.class );
      return (SQLFunction) constructor.newInstance( beanPath );
    }
    catch( InstantiationException e )
    {
      // Every reflective failure, including an exception thrown by the constructor, is rethrown
      // unchecked.
      throw new RuntimeException( e );
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
    catch( NoSuchMethodException e )
    {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static SQLFunction createSQLFunction( String functionName, String expression, QueryColumnBeanPath[] properties )
  {
    Class clazz = _functionNameMap.get( functionName.toLowerCase() );
    try
    {
      // Of the registered classes only SumSQLFunction declares this constructor, so any other name
      // ends in a RuntimeException wrapping NoSuchMethodException.
      Constructor constructor = clazz.getConstructor( String.class, QueryColumnBeanPath[].class );
      return (SQLFunction) constructor.newInstance( expression, properties );
    }
    catch( InstantiationException e )
    {
      throw new RuntimeException( e );
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
    catch( NoSuchMethodException e )
    {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }


  public String getFunctionName()
  {
    return _functionName;
  }

  public void addProperty( Object property )
  {
    _properties.add( property );
  }

  public List getProperties()
  {
    return _properties;
  }

  public String getSQL( final SQLColumnConverter converter, final boolean useAlias ) {
    if ( _expression != null ) {
      StringUtil.VariableMap vm = new StringUtil.VariableMap() {
        public String getValue( String variableName ) {
          // Variables are 1-based indexes into _properties: variable 2 renders the second property
          // at position 1.
          int i = Integer.parseInt( variableName );
          return getExpressionValue( _properties.get( i - 1 ), i - 1, converter, useAlias );
        }
      };
      String value = StringUtil.substitute( _expression, vm );
      // The cast goes inside the function name, giving text such as AVG( CAST(col AS type)).
      return wrapInFunctionName( wrapInCast( value ) );
    }
    else {
      // Without an expression, only the first property is rendered.
      assert _properties.size() == 1 : "There must be exactly one property if an expression is not specified";
      Object expressionValue = _properties.get( 0 );
      return wrapInFunctionName( wrapInCast( getExpressionValue( expressionValue, 0, converter, useAlias ) ) );
    }
  }

  private String wrapInCast( String expressionValue ) {
    if ( _dataType != null ) {
      // The SQL type name comes from the current database's support layer.
      return " CAST(" + expressionValue + " AS " +
          DatabaseDependencies.getDatabase().getDBSupport().getSQLType( _dataType ) + ")";
    }
    else {
      return expressionValue;
    }
  }

  protected String wrapInFunctionName( String value ) {
    return getFunctionName()+"(" + value + ")";
  }

  private String getExpressionValue( Object expressionValue, int position, SQLColumnConverter converter, boolean includeAlias ) {
    // Null renders as the SQL null keyword; entity properties are named by the converter with the
    // alias flag, and anything else, such as a bean path string, is looked up by position.
    if ( expressionValue == null )
    {
      return "null";
    }
    else if ( expressionValue instanceof IEntityPropertyInfo )
    {
      return converter.getColumnName( (IEntityPropertyInfo) expressionValue, includeAlias );
    }
    else
    {
      return converter.getColumnName( position );
    }
  }

  public boolean verify( QueryColumnBeanPath selectListBeanPathMetatdata ) {
    return selectListBeanPathMetatdata.getLeafProperty() != null;
  }

  public boolean includeInSelectStatement() {
    return true;
  }

  public boolean processFieldData() {
    return true;
  }

  /**
   * For example, MAX with Claim.Amount gives MAX(Claim.Amount), the form that QueryColumnBeanPath
   * parses back.
   */
  public String getFullPath( String beanPath )
  {
    return getFunctionName() +"(" + beanPath + ")";
  }

  public IDataType getDataTypeForColumn() {
    return _dataType;
  }

  public void setDataTypeForColumn(IDataType dataType) {
    _dataType = dataType;
  }

  public static class CustomFunction extends SQLFunction
  {

    private CustomFunction( String functionName ) {
       super( functionName );
    }

    public boolean includeInSelectStatement()
    {
      return false;
    }

    public boolean verify( QueryColumnBeanPath selectListBeanPathMetatdata )
    {
      return true;
    }

    public boolean processFieldData() {
      return false;
    }
  }

  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    SQLFunction that = (SQLFunction)o;

    // Equality covers class, function name and properties only; expression and data type are
    // ignored.
    if ( !_functionName.equals( that._functionName ) ) return false;
    if ( !_properties.equals( that._properties ) ) return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = _functionName.hashCode();
    result = 29 * result + _properties.hashCode();
    return result;
  }
  public QueryColumnBeanPath getMainPropertyBeanPath()
  {
    // Returns null when there are no properties; otherwise builds a new path from the first
    // property on each call, parsing a string through the string constructor so that a nested
    // function name is recognised.
    if ( getProperties().isEmpty() ) {
      return null;
    }
    else {
      Object mainProperty = getProperties().get( 0 );
      if ( mainProperty instanceof IEntityPropertyInfo ) {
        return new QueryColumnBeanPath((IEntityPropertyInfo) mainProperty );
      }
      else {
        return new QueryColumnBeanPath( (String) mainProperty );
      }
    }
  }

  public IEntityPropertyInfo getMainProperty() {
    QueryColumnBeanPath mainPropertyBeanPath = getMainPropertyBeanPath();
    return mainPropertyBeanPath == null ? null : (IEntityPropertyInfo) mainPropertyBeanPath.getLeafProperty();
  }

  public IEntityType getRootType() {
    QueryColumnBeanPath mainPropertyBeanPath = getMainPropertyBeanPath();
    return mainPropertyBeanPath == null ? null : mainPropertyBeanPath.getRootType();
  }

  public String getExpression() {
    return _expression;
  }

  public boolean isAggregate() {
    return false;
  }

  public IEntityType getOwnersType() {
     IEntityPropertyInfo property = getProperty();
    return property.getOwnersType();
  }

  public String getName() {
   IEntityPropertyInfo property = getProperty();
    return property.getName();
  }

  /**
   * Casts the first property, so the IQueryColumn methods need an IEntityPropertyInfo in first
   * place; a bean path string there throws ClassCastException.
   */
  private IEntityPropertyInfo getProperty() {
     if (getProperties().size() == 0) {
      throw new IllegalArgumentException("SQL function " + getFunctionName()+
        " must have at least 1 property in the derrived table");
    }
    IEntityPropertyInfo property = (IEntityPropertyInfo)getProperties().get( 0 );
    return property;
  }

  public IType getFeatureType() {
     return getProperty().getFeatureType();
  }
}
