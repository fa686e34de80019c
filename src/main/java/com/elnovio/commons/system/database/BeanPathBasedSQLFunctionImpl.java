/*
 * Base for SQL functions applied to exactly one column path, such as AVG or COUNT. Subclasses pass
 * a function name and one of three path sources. That path is then used for naming, typing,
 * equality and SQL generation. The value expression resolves the column at position 0, casts it
 * when a value type was set, and wraps it in the function name.
 */
package com.elnovio.commons.system.database;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Arrays;
import java.util.List;

public abstract class BeanPathBasedSQLFunctionImpl extends AbstractSQLFunction implements BeanPathBasedSQLFunction {
  private QueryColumnBeanPath _beanPath;

  protected BeanPathBasedSQLFunctionImpl(String functionName, DynamicEntityPropertyInfoReference dynamicEntityPropertyInfoReferencee) {
    super(functionName);
    _beanPath = new QueryColumnBeanPath(dynamicEntityPropertyInfoReferencee);
  }

  protected BeanPathBasedSQLFunctionImpl( String functionName, IEntityPropertyInfo property) {
    super(functionName);
    // Rejects a null property, or one not stored as a database column, before building the path.
    // The dynamic-reference constructor above makes no such checks.
    Preconditions.checkArgument(property != null, "property cannot be null. SQL function " + getFunctionName() + " must have 1 property in the derived table");
    Preconditions.checkArgument(InternalMethods.asIEntityPropInfoInternal(property).isColumnInDb(),"Property "+ property + " is not a column in the database.");
    _beanPath = new QueryColumnBeanPath(property);
  }

  protected BeanPathBasedSQLFunctionImpl( String functionName, String beanPath )
  {
    super(functionName);
    Preconditions.checkArgument(beanPath != null, "beanPath cannot be null or empty. SQL function " + getFunctionName() + " must have at least 1 bean path in the derived table");
    _beanPath = new QueryColumnBeanPath(beanPath);
  }

  @Override
  public boolean isAssociatedWithPersistedPath() {
    return true;
  }
  @Override
  public QueryColumnBeanPath getMainPropertyBeanPath() {
    return _beanPath;
  }

  @Override
  public List<QueryColumnBeanPath> getBeanPaths() {
    // A fixed-size list that holds the single path.
    return Arrays.asList(_beanPath);
  }

  @Override
  public IEntityType getOwnersType_Entity()
  {
    // Throws ClassCastException if the leaf property is not an IEntityPropertyInfo.
    return ((IEntityPropertyInfo) getMainPropertyBeanPath().getLeafProperty()).getOwnersType_Entity();
  }

  @Override
  public String getName()
  {
    return getMainPropertyBeanPath().getLeafProperty().getName();
  }

  @Override
  public IType getFeatureType()
  {
    return getMainPropertyBeanPath().getLeafProperty().getFeatureType();
  }

  @Override
  public ValueExpression getValueExpression(final SQLColumnConverter converter) {
    String expression = getFunctionLiteralByBeanPath(converter);
    return LiteralValues.createFunctionLiteralValue(expression , null);
  }

  private String getFunctionLiteralByBeanPath(SQLColumnConverter converter)
  {
    // AVG sets a value type, so it yields AVG(CAST(column AS type)). COUNT sets none, so it yields
    // COUNT(column).
    return wrapInFunctionName(castToDataType( getColumnName( getMainPropertyBeanPath(), 0, converter ) ));
  }

  @Override
  public boolean equals( Object o ) {
    if ( !super.equals( o ) ) {
      return false;
    }

    // super.equals has already matched the runtime class and the function name, so this cast
    // cannot fail.
    BeanPathBasedSQLFunctionImpl that = (BeanPathBasedSQLFunctionImpl) o;

    return _beanPath.equals(that._beanPath);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Combines the name and path hashes, the same fields equals compares, so equal functions hash
    // alike.
    result = 29 * result + _beanPath.hashCode();
    return result;
  }
}
