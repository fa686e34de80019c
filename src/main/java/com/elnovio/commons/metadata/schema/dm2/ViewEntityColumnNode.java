/*
 * Describes a view entity column whose data type, default and flags are borrowed from the entity
 * field it points at through its primary path. Each of these getters passes an extractor to
 * getColumnDataTypeSpecifierValue, which applies it when that field is a column and returns a
 * fixed fallback when it is a link. A column over a link therefore behaves as a key with no
 * parameters and no default. getDataType and getFieldType build on getType and
 * getDataTypeParameters, so they fail in the same way when the field is neither kind.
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
public class ViewEntityColumnNode extends ViewEntitySimpleFieldNodeBase implements IViewEntityColumnNode {
  public static String getClassDescription() {
    return "Represents a column in a viewEntity.";
  }

  public String getDefaultElementName() {
    return "viewEntityColumn";
  }

  @Override
  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    return null;
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public String getType() {
    // For a link the type is "key", so getDataType then asks DataTypes for the key type with an
    // empty parameter map.
    return getColumnDataTypeSpecifierValue(new Function<ColumnNode, String>() {
      @Override
      public String apply(ColumnNode column) {
        return (column.getType());
      }
    }, "key");
  }

  @Override
  public IDataType getDataType() {
    return DataTypes.get(getType(), getDataTypeParameters());
  }

  @Override
  public boolean requiresLinguisticTransform() {
    return false;
  }

  private Map<String, String> getDataTypeParameters() {
    return getColumnDataTypeSpecifierValue(new com.google.common.base.Function<ColumnNode, Map<String, String>>() {
      @Override
      public Map<String, String> apply(ColumnNode column) {
        return column.getDataTypeParameters();
      }
    }, new HashMap<String, String>());
  }

  /**
   * Any other field, including a null one, throws IllegalStateException naming the field's class
   * (or null) and the primary path.
   */
  private <T> T getColumnDataTypeSpecifierValue(
    com.google.common.base.Function<? super ColumnNode, T> columnFunction, T linkValue) {
    T value = null;
    FieldNodeBase field = getPrimaryAssociatedField();
    if (field instanceof ColumnNode) {
      ColumnNode column = (ColumnNode) field;
      value = columnFunction.apply(column);
    } else if (field instanceof LinkNodeBase) {
      value = linkValue;
    } else {
      throw new IllegalStateException(String.format(
        "Associated field must either be a column or link. Got: %s for path \"%s\"",
        field == null ? null : field.getClass().getName(), getPrimaryPath()));
    }
    return value;
  }

  @Override
  public String getDefault() {
    return getColumnDataTypeSpecifierValue(new com.google.common.base.Function<ColumnNode, String>() {
      @Override
      public String apply(ColumnNode column) {
        return column.getDefault();
      }
    }, null);
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getColumnDataTypeSpecifierValue(new com.google.common.base.Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isIgnoreForEvents();
      }
    }, false);
  }

  @Override
  public boolean isScalable() {
    return getColumnDataTypeSpecifierValue(new com.google.common.base.Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isScalable();
      }
    }, false);
  }

  @Override
  public boolean isSoapNullok() {
    // isNullok() is evaluated before the call even when the field is a column, but its result is
    // used only for links.
    return getColumnDataTypeSpecifierValue(new com.google.common.base.Function<ColumnNode, Boolean>() {
      @Override
      public Boolean apply(ColumnNode column) {
        return column.isSoapNullok();
      }
    }, isNullok());
  }

  @Override
  public IType getFieldType() {
    // Depends on getType, so a field that is neither a column nor a link throws here too.
    return getDataType().getValueType();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  @Override
  public boolean isRequired() {
    return false;
  }


}
