/*
 * Entity interface that adds only a script-visible Integer duration to the generated
 * LoadInsertSelectStubI contract.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadInsertSelect extends com.elnovio.pl.system.staging.gen.LoadInsertSelectStubI {
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getDuration();
}
