/*
 * Entity interface that adds one script-visible query to its generated stub, returning
 * LoadEncryptChunk rows and named as returning them in time order.
 */
package com.elnovio.pl.system.staging;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadEncryptTable extends com.elnovio.pl.system.staging.gen.LoadEncryptTableStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadEncryptChunk> findLoadEncryptChunksInTimeOrder();
}
