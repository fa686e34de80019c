/*
 * Entity interface for a load callback that adds two script-visible accessors to the generated
 * stub: an untyped query result named as ordered results, and an Integer duration.
 */
package com.elnovio.pl.system.staging;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadCallback extends com.elnovio.pl.system.staging.gen.LoadCallbackStubI {
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult getOrderedResults();

  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getDuration();
}
