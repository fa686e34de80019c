/*
 * Marker bean interface for the entity.CommonContactAddress entity. It holds the shared TYPE
 * reference that CommonContactAddressStub returns from getEntityIntrinsicType.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.CommonContactAddress;

import gw.entity.EntityName;

@EntityName(name = "entity.CommonContactAddress")
public interface CommonContactAddressStubI extends Bean {

  EntityIntrinsicTypeReference<CommonContactAddress> TYPE = new EntityIntrinsicTypeReference<CommonContactAddress>("entity.CommonContactAddress");

}
