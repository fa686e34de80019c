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
 * A SQL function that represents a constant value in a SQL statement (the calculated SQL function is a literal)
 * Functions of this type should be created like a mathematical constant (e.g. new ConstantFunction(1))
 */
public class ConstantFunction extends AbstractSQLFunction {
  private final static String ALIAS_PREFIX = "k";
  /**
   * One counter shared by all instances, so the aliases k0, k1, k2 and so on are unique within the
   * JVM.
   */
  private final static AtomicLong _nextUnique = new AtomicLong();
  private final String _alias;
  private final Object _rawValue;

  public ConstantFunction(final String value) {
    // A null value still gets a type here, so that the delegated constructor rejects the value
    // itself.
    this(value == null ? PLDataTypes.varchar(1) : PLDataTypes.varchar(value.length()), value);
  }

  public ConstantFunction(final Number value) {
    this(PLDataTypes.integer(), value);
  }

  public ConstantFunction(final Object value) {
    // Data type is looked up by runtime class; a null value is rejected in the constructor this
    // delegates to.
    this(value == null ? null : DataTypes.get(value.getClass()), value);
  }

  public ConstantFunction(final IDataType dataType, final Object value) {
    super("constant");
    // Every constructor delegates here, so a null value is always rejected.
    Preconditions.checkArgument(value != null, "value cannot be null");
    Preconditions.checkArgument(dataType != null, "dataType cannot be null");
    this._alias = ALIAS_PREFIX + _nextUnique.getAndIncrement(); // generate a consecutive value starting with 0
    this._rawValue = value;

    setDataTypeForValue(dataType);
  }

  @Override
  public QueryColumnBeanPath getMainPropertyBeanPath() {
    // A constant reads no column.
    return null;
  }

  @Override
  public List<QueryColumnBeanPath> getBeanPaths() {
    return Collections.emptyList();
  }

  @Override
  public boolean isAssociatedWithPersistedPath() {
    return false; // never based on the persistence layer
  }

  /**
   * For a constant function we can refer to the value by referencing the alias.
   * This is similar to derived tables, which only have columns, not paths.
   * @param beanPath the current bean path, this is ignored.
   * @return the alias
   */
  @Override
  public String getFullPath(String beanPath) {
    return _alias;
  }

  @Override
  public IEntityType getOwnersType_Entity() {
    return null;
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException("ConstantFunction does not support getName");
  }

  @Override
  public IType getFeatureType() {
    throw new UnsupportedOperationException("ConstantFunction does not support getFeatureType");
  }

  @Override
  public ValueExpression getValueExpression(final SQLColumnConverter converter) {
    final IDataType dataType = getDataTypeForColumn();
    // Reached only if setDataTypeForValue(null) is called after construction, because the
    // constructor requires a data type; the value is then rendered as a string literal.
    if (dataType == null) {
       return LiteralValues.createStringLiteralValue(getRawValue().toString());
    } else {
      return LiteralValues.createSQLLiteralValue(getRawValue(), dataType);
    }
  }

  public Object getRawValue() {
    return _rawValue;
  }
}
