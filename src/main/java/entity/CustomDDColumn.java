/*
 * Declares the CustomDDColumn entity interface: a named column with an order and a return type
 * class name, linked by setter to a CustomDataDistRequest.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomDDColumn entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomDDColumn extends Editable {
  EntityTypeReference<CustomDDColumn> TYPE = new EntityIntrinsicTypeReference<CustomDDColumn>("entity.CustomDDColumn");

  /**
   * Column order is an Integer here and may be null.
   */
  Integer getColumnOrder();

  String getColumnName();

  void setColumnName(String value);

  void setColumnOrder(Integer value);

  void setCustomDataDistRequest(CustomDataDistRequest value);

  void setReturnTypeClassName(String value);
}
