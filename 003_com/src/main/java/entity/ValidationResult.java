package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ValidationResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ValidationResult extends Editable {
  EntityTypeReference<ValidationResult> TYPE = new EntityIntrinsicTypeReference<ValidationResult>("entity.ValidationResult");

  void addToEntityValidations(EntityValidation value);

  EntityValidation[] getEntityValidations();
}
