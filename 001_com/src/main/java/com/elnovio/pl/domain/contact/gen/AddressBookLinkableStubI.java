/*
 * Declares the bean interface for the entity named entity.AddressBookLinkable and holds one shared
 * TYPE reference built from that entity name.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.AddressBookLinkable;

import gw.entity.EntityName;

@EntityName(name = "entity.AddressBookLinkable")
public interface AddressBookLinkableStubI extends Bean {

  EntityIntrinsicTypeReference<AddressBookLinkable> TYPE = new EntityIntrinsicTypeReference<AddressBookLinkable>("entity.AddressBookLinkable");

}
