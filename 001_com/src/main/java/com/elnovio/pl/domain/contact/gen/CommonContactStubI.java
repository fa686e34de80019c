/*
 * Bean interface for the entity.CommonContact entity, with the shared TYPE reference that
 * CommonContactStub reports as its entity type.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.CommonContact;

import gw.entity.EntityName;

@EntityName(name = "entity.CommonContact")
public interface CommonContactStubI extends Bean {

  EntityIntrinsicTypeReference<CommonContact> TYPE = new EntityIntrinsicTypeReference<CommonContact>("entity.CommonContact");

}
