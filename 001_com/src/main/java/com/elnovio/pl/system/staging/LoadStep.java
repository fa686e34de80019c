/*
 * Entity interface for a load step that adds two script-visible accessors: an untyped query of its
 * operations, named as ordered, and an Integer duration.
 */
package com.elnovio.pl.system.staging;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadStep extends com.elnovio.pl.system.staging.gen.LoadStepStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult getOrderedOps();

  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getDuration();
}
