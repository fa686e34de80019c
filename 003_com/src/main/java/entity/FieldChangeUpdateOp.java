package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FieldChangeUpdateOp entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FieldChangeUpdateOp extends Editable {
  EntityTypeReference<FieldChangeUpdateOp> TYPE = new EntityIntrinsicTypeReference<FieldChangeUpdateOp>("entity.FieldChangeUpdateOp");

  String getEntityTypeName();

  String getField();

  String getObjectUId();

  String getValue();

  void setEntityTypeName(String value);

  void setField(String value);

  void setObjectUId(String value);

  void setValue(String value);
}
