package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressAutofillable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AddressAutofillable extends Editable {
  EntityTypeReference<AddressAutofillable> TYPE = new EntityIntrinsicTypeReference<AddressAutofillable>("entity.AddressAutofillable");
}
