/*
 * Adds two things to the generated version-trigger stub: a Gosu-scriptable query over its VT
 * statements and a bulk delete of them.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeVersionTriggerStubI;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Denotes a version trigger run during an upgrade process.
 * 
 * 
 */
@PublishInGosu
public interface UpgradeVersionTrigger extends UpgradeVersionTriggerStubI
{

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeVTStatement> findUpgradeVTStatements();
  
  /**
   * Unlike the query above, this method has no Scriptable annotation.
   */
  public void deleteAllUpgradeVTStatements();


}
