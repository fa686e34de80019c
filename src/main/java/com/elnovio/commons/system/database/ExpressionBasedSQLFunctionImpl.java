/*
 * Builds a SQL value expression from a text template whose numbered variables refer to an ordered
 * list of query column bean paths, then passes the result through the subclass's function
 * wrapping. The constructors turn property infos, bean path strings or ready-made
 * QueryColumnBeanPath objects into that list. The first entry of the list serves as the main path
 * for the name, feature type and owner lookups. getValueExpression replaces each variable with the
 * converter's column name for its path, applies castToDataType and then wrapInFunctionName, and
 * combines the text with getValues into a function literal value. Equality adds the expression
 * text to the inherited comparison.
 */
package com.elnovio.commons.system.database;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a SQL function in the domain.  For example, Charge.Amount / 100.  The class is associated with a formula
 * that contains this expression. 
 *
 */
public abstract class ExpressionBasedSQLFunctionImpl extends AbstractSQLFunction
    implements ExpressionBasedSQLFunction
{
  /**
   * Template text; it is null only when a constructor was given null, and getExpression reports
   * that case as an error.
   */
  private String _expression;
  /**
   * Ordered paths: position n answers template variable n+1, and position 0 is the main path.
   */
  private List<QueryColumnBeanPath> _beanPaths;

  protected ExpressionBasedSQLFunctionImpl( String functionName, String expression, IEntityPropertyInfo... properties )
  {
    super( functionName );
    Preconditions.checkArgument( properties != null, "properties cannot be null" );

    for ( IEntityPropertyInfo property : properties )
    {
      // A monetary amount property is accepted even when it is not itself a database column.
      Preconditions.checkArgument( InternalMethods.asIEntityPropInfoInternal( property ).isColumnInDb() ||
                                   property instanceof IMonetaryAmountPropertyInfo, "Property " + property +
        " is not a column in the database." );
    }

    setBeanPaths(Arrays.asList(properties));
    _expression = expression;
  }

  protected ExpressionBasedSQLFunctionImpl( String functionName, String expression, String... beanPaths )
  {
    super( functionName );
    Preconditions.checkArgument( beanPaths != null, "beanPaths cannot be null" );
    setBeanPaths(Arrays.asList(beanPaths));
    _expression = expression;
  }

  protected ExpressionBasedSQLFunctionImpl( String functionName, String expression, QueryColumnBeanPath... queryColumnBeanPaths)
  {
    super( functionName );
    Preconditions.checkArgument( queryColumnBeanPaths != null, "queryColumnBeanPaths cannot be null" );
    // Stored without conversion, as a fixed-size list backed by the caller's array.
    _beanPaths = Arrays.asList( queryColumnBeanPaths );
    _expression = expression;
  }

  public String getExpression()
  {
    if ( _expression == null )
    {
      throw new IllegalStateException( "expression cannot be null" );
    }
    return _expression;
  }

  void setExpression( String expression )
  {
    Preconditions.checkArgument( expression != null, "expression cannot be null" );
    _expression = expression;
  }

  private void setBeanPaths( List<?> properties)
  {
    List<QueryColumnBeanPath> beanPaths = new ArrayList<QueryColumnBeanPath>();
    for ( Object property : properties )
    {
      QueryColumnBeanPath beanPath;

      if(property instanceof IEntityPropertyInfo){
        beanPath = new QueryColumnBeanPath( (IEntityPropertyInfo) property );

      }else if(property instanceof String){
        beanPath = new QueryColumnBeanPath( (String) property );
      }else{
        // Only property infos and path strings are supported, so any other element type stops
        // construction.
        throw new IllegalStateException(DisplayKey.get( "Java.Query.InvalidDBFunctionProperty", property )) ;
      }

      beanPaths.add( beanPath );
    }
      _beanPaths = beanPaths;
  }

  public List<ADTValuePair> getValues()
  {
    return Collections.emptyList();
  }

  /**
   * Returns false when there are no paths. A path with no nested SQL function sets the result to
   * true. A nested function associated with a persisted path returns true at once, and any other
   * nested function sets the result to false. The last path visited therefore decides: [plain,
   * unassociated function] gives false, while [unassociated function, plain] gives true.
   */
  public boolean isAssociatedWithPersistedPath() {
    boolean retVal = false;
    for (QueryColumnBeanPath beanPath : getBeanPaths()) {
      retVal = true;
      if (null == beanPath.getSqlFunction()) {
        continue;
      }
      if (beanPath.getSqlFunction().isAssociatedWithPersistedPath() ) {
        retVal = true;
        break;
      }
      retVal = false;
    }
    return retVal;
  }

  public QueryColumnBeanPath getMainPropertyBeanPath()
  {
    // Null when no path qualifies, which makes getName and getFeatureType throw and makes
    // getOwnersType_Entity return null.
    return isAssociatedWithPersistedPath() ? getBeanPaths().get(0) : null;
  }

  public List<QueryColumnBeanPath> getBeanPaths() {
    return _beanPaths;
  }

  public IEntityType getOwnersType_Entity() {
    IQueryablePropertyInfo mainProperty = getMainProperty();
    return mainProperty != null ? mainProperty.getOwnersType_Entity() : null;
  }

  public String getName() {
    IQueryablePropertyInfo mainProperty = getMainProperty();
    if (mainProperty == null) {
      throw new IllegalArgumentException("SQL function " + getFunctionName() + " must have at least 1 property in the derived table");
    }
    return mainProperty.getName();
  }

  public IType getFeatureType() {
    IQueryablePropertyInfo mainProperty = getMainProperty();
    if (mainProperty == null) {
      throw new IllegalArgumentException("SQL function " + getFunctionName() + " must have at least 1 property in the derived table");
    }
    return mainProperty.getFeatureType();
  }

  public ValueExpression getValueExpression(final SQLColumnConverter converter) {
    String expression = getFunctionLiteralByExpression(converter);
    return LiteralValues.createFunctionLiteralValue(expression, getValues());
  }

  private String getFunctionLiteralByExpression(final SQLColumnConverter converter) {
    StringUtil.VariableMap vm = new StringUtil.VariableMap() {
      public String getValue( String variableName ) {

        // Variable names are 1-based indexes, so variable 2 resolves to getBeanPaths().get(1). A
        // non-numeric name throws NumberFormatException, and 0 or an index past the end of the
        // list throws IndexOutOfBoundsException.
        int i = Integer.parseInt( variableName );
        return getColumnName( getBeanPaths().get( i -1 ), i - 1, converter );
      }
    };

    String value = StringUtil.substitute( _expression, vm );
    // Casting runs first, and its output is what wrapInFunctionName receives.
    return wrapInFunctionName( castToDataType( value ) );
  }

  private IQueryablePropertyInfo getMainProperty()
  {
    return isAssociatedWithPersistedPath() ? getMainPropertyBeanPath().getQueryableProperty() : null;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( !super.equals( o ) )
    {
      return false;
    }

    ExpressionBasedSQLFunctionImpl that = (ExpressionBasedSQLFunctionImpl) o;

    // Once the inherited checks pass, two functions differ only by expression text.
    return _expression.equals( that._expression );
  }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same expression field that equals compares, so equal objects keep equal
        // hashes.
        result = 29 * result + _expression.hashCode();
        return result;
    }
}
