/*
 * Gosu-published entity interface that gives query access to its storage-set column and result
 * children and can delete its children. All three methods are scriptable from every Gosu context.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetStubI;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface UpgradeDBStorageSet extends UpgradeDBStorageSetStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeDBStorageSetColumn> findUpgradeDBStorageSetColumns();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeDBStorageSetResult> findUpgradeDBStorageSetResults();

  @Scriptable(ScriptabilityModifier.ALL)
  public void deleteAllChildren();
}
