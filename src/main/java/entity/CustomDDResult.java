/*
 * Declares the CustomDDResult entity interface: a string result value placed by row and column
 * order and linked to a CustomDataDistRequest.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomDDResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomDDResult extends Editable {
  EntityTypeReference<CustomDDResult> TYPE = new EntityIntrinsicTypeReference<CustomDDResult>("entity.CustomDDResult");

  Integer getColumnOrder();

  /**
   * getRowOrder returns a primitive int while setRowOrder takes an Integer.
   */
  int getRowOrder();

  String getResultValue();

  void setColumnOrder(Integer value);

  void setCustomDataDistRequest(CustomDataDistRequest value);

  void setResultValue(String value);

  void setRowOrder(Integer value);
}
