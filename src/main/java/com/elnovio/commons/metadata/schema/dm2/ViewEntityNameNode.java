/*
 * Describes a view entity column that holds an entity's display name. Its storage is fixed as
 * varchar of length 255 rather than derived from the associated field, and its nullability for
 * SOAP follows isNullok. Many of its other flags return fixed false or null values.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.lang.reflect.IType;

/**
 * Represents an entity name column on a view entity
 */
public class ViewEntityNameNode extends ViewEntitySimpleFieldNodeBase implements IViewEntityColumnNode {
  public static String getClassDescription() {
    return "Represents an entity name column in a view entity.  An entity name is a string column that containing the " +
        "display name for the entity.  This is formed using displayNames.xml.";
  }

  public String getDefaultElementName() {
    return "viewEntityName";
  }

  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    return null;
  }

  public String getType() {
    return "varchar";
  }

  public String getDefault() {
    return null;
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public IDataType getDataType() {
    // getType reports "varchar" to match this fixed type, so changing one without the other leaves
    // them disagreeing.
    return PLDataTypes.varchar(255);
  }

  /**
   * @return true if the column needs a linguistic transform for search
   */
  public boolean requiresLinguisticTransform() {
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
    return getDataType().getValueType();
  }

  @Override
  public LinkNodeBase getPrimaryAssociatedField() {
    // Narrows the inherited field to a link. A column or any other kind of field yields null
    // rather than a cast failure, so callers must check for null.
    FieldNodeBase field = super.getPrimaryAssociatedField();
    return field instanceof LinkNodeBase ? (LinkNodeBase) field : null;
  }

  @Override
  public boolean isRequired() {
    return false;
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

}
