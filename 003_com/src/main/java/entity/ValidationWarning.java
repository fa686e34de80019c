package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ValidationWarning entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ValidationWarning extends Editable {
  EntityTypeReference<ValidationWarning> TYPE = new EntityIntrinsicTypeReference<ValidationWarning>("entity.ValidationWarning");

  void setWarning(String value);
}
