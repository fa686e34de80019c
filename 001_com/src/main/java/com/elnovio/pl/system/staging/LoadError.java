/*
 * Entity interface for a load error that exposes to scripts a typed query over its LoadErrorRow
 * entries and a boolean flag for an LUWID error row.
 */
package com.elnovio.pl.system.staging;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadError extends com.elnovio.pl.system.staging.gen.LoadErrorStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadErrorRow> getLoadErrorRows();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isLUWIDErrorRowPresent();
}
