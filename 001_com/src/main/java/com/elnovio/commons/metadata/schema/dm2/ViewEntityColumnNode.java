/*
 * Exposes a view-entity column whose type facts are borrowed from the field its primary path
 * reaches on the associated entity. Each property goes through getColumnDataTypeSpecifierValue,
 * which resolves that field again on every call. A ColumnNode answers through the supplied
 * function. A link yields a fixed fallback: type "key", empty parameters, no default, and this
 * node's isNullok for SOAP nullability. Anything else, null included, throws
 * IllegalStateException. getDataType joins getType and the parameters through DataTypes.get, and
 * getFieldType reads the value type of that data type; denormalization, auto-increment and
 * linguistic search are fixed off.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.google.common.base.Function;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a column in a view entity.
 */
@SuppressWarnings("UnusedDeclaration")
public class ViewEntityColumnNode extends ViewEntitySimpleFieldNodeBase implements IViewEntityColumnNode {

  public static String getClassDescription() {
    return "Represents a column in a viewEntity.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityColumn";
  }

  @Override
  public IDataType getDataType() {
    // Type name and parameters each resolve the primary field separately; for a link path this
    // becomes DataTypes.get("key", an empty map).
    return DataTypes.get(getType(), getDataTypeParameters());
  }

  private Map<String, String> getDataTypeParameters() {
    // Each call builds a new empty map as the link fallback, so no map instance is shared between
    // callers.
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, Map<String, String>>() {
      @Override
      public Map<String, String> apply(ColumnNode column) {
        return column.getDataTypeParameters();
      }
    }, new HashMap<String, String>());
  }

  @Override
  public boolean isColumn() {
    return true;
  }

  private <T> T getColumnDataTypeSpecifierValue(Function<? super ColumnNode, T> columnFunction, T linkValue) {
    T value;
    FieldNodeBase field = getPrimaryAssociatedField();
    if (field instanceof ColumnNode) {
      value = columnFunction.apply((ColumnNode) field);
    } else if (field instanceof LinkNodeBase) {
      value = linkValue;
    } else {
      // The message names the field's class, or null when the path reaches nothing, together with
      // the path that was followed.
      throw new IllegalStateException(String.format("Associated field must either be a column or link. Got: %s for path \"%s\"",
          field == null ? null : field.getClass().getName(), getPrimaryPath()));
    }
    return value;
  }

  //ICombinedColumn methods

  @Override
  public boolean isDenorm() {
    return false;
  }

  @Override
  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getNonDenormFieldName() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    return null;
  }

  //ColumnNode methods

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public String getType() {
    // A link path makes this column a key, which is also the type name getDataType then builds its
    // data type from.
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, String>() {
      @Override
      public String apply(ColumnNode column) {
        return column.getType();
      }
    }, "key");
  }

  @Override
  public String getDefault() {
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, String>() {
      @Override
      public String apply(ColumnNode column) {
        return column.getDefault();
      }
    }, null);
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isIgnoreForEvents();
      }
    }, false);
  }

  @Override
  public boolean isScalable() {
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isScalable();
      }
    }, false);
  }

  @Override
  public boolean isSoapNullok() {
    // The fallback argument is computed before the field is resolved, so isNullok runs even when
    // the field turns out to be a column.
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isSoapNullok();
      }
    }, isNullok());
  }

  @Override
  public IType getFieldType() {
    return getDataType().getValueType();
  }
}
