/*
 * Exposes the display-name column of a view entity as a fixed varchar(255) string whose primary
 * path must reach a link. Most column properties are constants, and getType reports "varchar" to
 * agree with getDataType.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.lang.reflect.IType;

/**
 * Represents a name column in a view entity.
 */
@SuppressWarnings("UnusedDeclaration")
public class ViewEntityNameNode extends ViewEntitySimpleFieldNodeBase implements IViewEntityColumnNode {

  public static String getClassDescription() {
    return "Represents an entity name column in a view entity.  An entity name is a string column that containing the" +
        " display name for the entity.  This is formed using displayNames.xml.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityName";
  }

  @Override
  public IDataType getDataType() {
    return PLDataTypes.varchar(255);
  }

  @Override
  public LinkNodeBase getPrimaryAssociatedField() {
    // Narrows the base result with a cast, so a path that reaches a non-link field throws
    // ClassCastException; getUncastedPrimaryAssociatedField lets callers check the kind first.
    return (LinkNodeBase) super.getPrimaryAssociatedField();
  }

  @Override
  public boolean isColumn() {
    return true;
  }

  //ICombinedColumn methods

  @Override
  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    return null;
  }

  @Override
  public String getNonDenormFieldName() {
    return null;
  }

  //ColumnNode methods

  @Override
  public String getType() {
    // Kept in step with the varchar data type returned by getDataType.
    return "varchar";
  }

  @Override
  public String getDefault() {
    return null;
  }

  @Override
  public boolean isDenorm() {
    return false;
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return false;
  }

  @Override
  public boolean isScalable() {
    return false;
  }

  @Override
  public boolean isSoapNullok() {
    return isNullok();
  }

  @Override
  public IType getFieldType() {
    // The field type comes from the fixed varchar data type, not from the linked field.
    return getDataType().getValueType();
  }
}
