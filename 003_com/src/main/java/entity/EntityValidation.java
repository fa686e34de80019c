package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The EntityValidation entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface EntityValidation extends Editable {
  EntityTypeReference<EntityValidation> TYPE = new EntityIntrinsicTypeReference<EntityValidation>("entity.EntityValidation");

  void addToFieldValidations(FieldValidation value);

  void addToGeneralValidations(GeneralValidation value);

  long getEntityId();

  gw.pl.persistence.core.Key getEntityType();

  FieldValidation[] getFieldValidations();

  GeneralValidation[] getGeneralValidations();

  void setEntityId(int value);

  void setEntityType(String value);
}
