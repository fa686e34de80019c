package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressAutofillEntity entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AddressAutofillEntity extends Editable {
  EntityTypeReference<AddressAutofillEntity> TYPE = new EntityIntrinsicTypeReference<AddressAutofillEntity>("entity.AddressAutofillEntity");
}
