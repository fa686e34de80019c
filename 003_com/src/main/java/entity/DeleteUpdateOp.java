package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DeleteUpdateOp entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DeleteUpdateOp extends Editable {
  EntityTypeReference<DeleteUpdateOp> TYPE = new EntityIntrinsicTypeReference<DeleteUpdateOp>("entity.DeleteUpdateOp");

  String getEntityTypeName();

  String getObjectUId();

  void setEntityTypeName(String value);

  void setObjectUId(String value);
}
