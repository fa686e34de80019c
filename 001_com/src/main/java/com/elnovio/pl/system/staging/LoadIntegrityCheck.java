/*
 * Entity interface that adds two script-visible accessors to its generated stub: an Integer
 * duration and a String staging table name.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadIntegrityCheck extends com.elnovio.pl.system.staging.gen.LoadIntegrityCheckStubI {
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getDuration();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getStagingTableName();
}
