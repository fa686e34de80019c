package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressBookLinkable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AddressBookLinkable extends Editable {
  EntityTypeReference<AddressBookLinkable> TYPE = new EntityIntrinsicTypeReference<AddressBookLinkable>("entity.AddressBookLinkable");
}
