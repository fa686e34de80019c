/*
 * Defines a view-entity column whose value is a transformation of another column, optionally with
 * an aggregate SQL function. Its type, default, data-type parameters and several flags are read
 * from the primary associated field, which is cast to ColumnNode. Denorm, autoincrement and
 * linguistic search are always off.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * <br/>No specified subelements.
 **/
@SuppressWarnings("UnusedDeclaration")
public class ComputedColumnNode extends ComputedFieldNodeBase implements IViewEntityColumnNode {

  /**
   * The value is stored as a raw string; this class applies no check to it and returns it through
   * getFunction.
   */
  public static final XMLAttributeDeclaration<String> FUNCTION = XMLNodeMetadataBuilder.attribute("function", String.class)
      .withDescription("function.  The SQL function that can be applied to this expression.  " +
          "Legal values are: SUM, AVG, COUNT, MIN, MAX." +
          " If the function aggregates data, a SQL group by will automatically be applied.")
      .build();

  public static String getClassDescription() {
    return "Represents a computed column in a view entity.  A computed column is a field that has some type of " +
        "transformation applied to it when querying from the DB.  Typical transformations are columns that " +
        "compute a simple value (col1 + col2) or even aggregate columns (SUM(col1))";
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "computedcolumn";
  }

  public String getFunction() {
    return getAttributeValue(FUNCTION);
  }

  @Override
  public IDataType getDataType() {
    return DataTypes.get(getType(), getPrimaryAssociatedField().getDataTypeParameters());
  }

  @Override
  public ColumnNode getPrimaryAssociatedField() {
    return (ColumnNode) super.getPrimaryAssociatedField();
  }

  @Override
  public boolean isColumn() {
    return true;
  }

  @Override
  public String getAutoIncrement() {
    return null;
  }

  @Override
  public String getDenormFieldName() {
    return null;
  }

  public String getNonDenormFieldName() {
    return null;
  }

  // compute column properties: inherit these from the ColumnNode associated with this computed column.

  @Override
  public String getType() {
    // Assume that the datatype is taken from the field that it represents.
    return getPrimaryAssociatedField().getType();
  }

  @Override
  public String getDefault() {
    return getPrimaryAssociatedField().getDefault();
  }

  public boolean isDenorm() {
    return false;
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getPrimaryAssociatedField().isIgnoreForEvents();
  }

  @Override
  public boolean isScalable() {
    return getPrimaryAssociatedField().isScalable();
  }

  @Override
  public boolean isSoapNullok() {
    return getPrimaryAssociatedField().isSoapNullok();
  }
}
