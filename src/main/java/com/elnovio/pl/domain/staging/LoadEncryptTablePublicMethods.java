/*
 * Exposes to Gosu and domain code the encryption chunks of one load encryption table, earliest
 * start first; LoadEncryptTableImpl runs the query.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.LoadEncryptChunk;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadEncryptTablePublicMethods
{
  public IQueryBeanResult<LoadEncryptChunk> findLoadEncryptChunksInTimeOrder();
}
