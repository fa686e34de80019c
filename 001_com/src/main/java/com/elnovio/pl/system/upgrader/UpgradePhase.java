/*
 * Gosu-published phase entity interface with queries over its version triggers and encrypt steps,
 * plus child deletion. Unlike the two queries, child deletion carries no Scriptable annotation.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradePhaseStubI;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface UpgradePhase extends UpgradePhaseStubI {

   @Scriptable(ScriptabilityModifier.ALL)
   public IQueryBeanResult<UpgradeVersionTrigger> findUpgradeVersionTriggers();
   
   @Scriptable(ScriptabilityModifier.ALL)
   public IQueryBeanResult<UpgradeEncryptStep> findUpgradeEncryptSteps();
   
   public void deleteAllChildren();
}
