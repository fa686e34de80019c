/*
 * Entity interface for a load command that exposes four script-visible accessors, one each for row
 * counts, integrity checks, insert-selects and callbacks, and names each as ordered.
 */
package com.elnovio.pl.system.staging;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface LoadCommand extends com.elnovio.pl.system.staging.gen.LoadCommandStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadRowCount> getOrderedRowCounts();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadIntegrityCheck> getOrderedIntegrityChecks();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadInsertSelect> getOrderedInserts();

  /**
   * Unlike the three accessors above, this one returns a plain array rather than a query result.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public LoadCallback[] getOrderedCallbacks();
}
