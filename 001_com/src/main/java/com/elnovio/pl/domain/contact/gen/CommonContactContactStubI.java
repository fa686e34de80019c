/*
 * Marker bean interface for the entity.CommonContactContact entity. It holds the shared TYPE
 * reference that CommonContactContactStub returns from getEntityIntrinsicType.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.CommonContactContact;

import gw.entity.EntityName;

@EntityName(name = "entity.CommonContactContact")
public interface CommonContactContactStubI extends Bean {

  EntityIntrinsicTypeReference<CommonContactContact> TYPE = new EntityIntrinsicTypeReference<CommonContactContact>("entity.CommonContactContact");

}
