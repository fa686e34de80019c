/*
 * Binds the name entity.DecentralizedEntity to a type reference typed to
 * IDecentralizedAdminEntity. The stub's getEntityIntrinsicType and the Organization property cache
 * both resolve through this TYPE.
 */
package com.elnovio.pl.domain.admin.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;

import gw.entity.EntityName;

@EntityName(name = "entity.DecentralizedEntity")
public interface IDecentralizedAdminEntityStubI extends Bean
{
  public static final EntityIntrinsicTypeReference<IDecentralizedAdminEntity> TYPE =
      new EntityIntrinsicTypeReference<IDecentralizedAdminEntity>("entity.DecentralizedEntity");

}
