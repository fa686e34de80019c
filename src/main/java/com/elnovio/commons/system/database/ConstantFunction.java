/*
 * Wraps a literal value as a SQL function. Each instance gets its own alias and a data type, has
 * no bean paths, and renders its value as a SQL literal through LiteralValues.
 */
package com.elnovio.commons.system.database;

import com.google.common.base.Preconditions;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A SQL function to return a constant value.
 */
public class ConstantFunction extends AbstractSQLFunction
{
  private static final String ALIAS_PREFIX = "k";
  private static final AtomicLong _nextUnique = new AtomicLong();

  private final String _alias;
  private final Object _rawValue;

  public ConstantFunction( String value )
  {
    // A null string gets varchar(1). Any other string gets a varchar sized to its length, so "abc"
    // gets varchar(3).
    this( value == null ? PLDataTypes.varchar(1) : PLDataTypes.varchar(value.length()), value );
  }

  public ConstantFunction( Number value)
  {
    // Every Number, including fractional ones, is declared with the integer type.
    this( PLDataTypes.integer(), value );
  }

  public ConstantFunction( Object rawValue)
  {
    // A null value yields a null type. The main constructor rejects that with
    // IllegalArgumentException, so null cannot be passed here.
    this(rawValue == null ? null :  DataTypes.get( rawValue.getClass()), rawValue);
  }

  public ConstantFunction( IDataType rawType, Object rawValue)
  {
    super("constant");
    Preconditions.checkArgument( rawType != null, "dataType cannot be null" );
    // The alias is "k" plus a shared counter, so instances are named k0, k1, and so on. AtomicLong
    // keeps these unique across threads.
    _alias = ALIAS_PREFIX + _nextUnique.getAndIncrement();
    _rawValue = rawValue;

    setDataTypeForValue(rawType);
  }

  @Override
  public QueryColumnBeanPath getMainPropertyBeanPath()
  {
    return null;
  }

  @Override
  public List<QueryColumnBeanPath> getBeanPaths()
  {
    return Collections.emptyList();
  }

  @Override
  public boolean isAssociatedWithPersistedPath()
  {
    return false;
  }

  @Override
  public String getFullPath( String ownerPath )
  {
    // Ignores ownerPath, because a constant is referred to only by its own alias.
    return _alias;
  }

  @Override
  public IEntityType getOwnersType_Entity()
  {
    return null;
  }

  @Override
  public String getName()
  {
    throw new UnsupportedOperationException("ConstantFunction does not support getName");
  }

  @Override
  public IType getFeatureType()
  {
    throw new UnsupportedOperationException("ConstantFunction does not support getFeatureType");
  }

  @Override
  public ValueExpression getValueExpression( SQLColumnConverter converter )
  {
    IDataType rawType = getDataTypeForColumn();
    // If no column type is available, the value falls back to a string literal built from
    // toString().
    return rawType == null ?
        LiteralValues.createStringLiteralValue(getRawValue().toString()) :
        LiteralValues.createSQLLiteralValue( getRawValue(), rawType);
  }

  public Object getRawValue()
  {
    return _rawValue;
  }
}
