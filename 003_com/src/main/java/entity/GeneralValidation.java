package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GeneralValidation entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GeneralValidation extends Editable {
  EntityTypeReference<GeneralValidation> TYPE = new EntityIntrinsicTypeReference<GeneralValidation>("entity.GeneralValidation");
}
