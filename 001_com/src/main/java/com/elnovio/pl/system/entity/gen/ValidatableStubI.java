/*
 * Declares only the type reference for "entity.Validatable", which ValidatableStub returns as its
 * intrinsic type; it defines no properties.
 */
package com.elnovio.pl.system.entity.gen;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.Validatable;

import gw.entity.EntityName;

@EntityName(name="entity.Validatable")
public interface ValidatableStubI extends com.elnovio.commons.entity.Bean {
  public static final EntityIntrinsicTypeReference<Validatable> TYPE = new EntityIntrinsicTypeReference<>("entity.Validatable");
}
