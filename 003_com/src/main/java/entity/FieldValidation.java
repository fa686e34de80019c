package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FieldValidation entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FieldValidation extends Editable {
  EntityTypeReference<FieldValidation> TYPE = new EntityIntrinsicTypeReference<FieldValidation>("entity.FieldValidation");
}
