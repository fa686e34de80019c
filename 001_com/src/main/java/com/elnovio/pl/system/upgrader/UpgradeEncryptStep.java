package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeEncryptStepStubI;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Used during an upgrade to keep track of upgrade steps during the encryption upgrade.
 * 
 * Since the main upgrade occurs before the upgrade versiontriggers, etc, we need an intermediate
 * entity to tie an UpgradePhase to an UpgradeStep.  This entity also allows for an upgrade to 
 * track data chunks (Rows of data) as they are encrypted.
 * 
 */
@PublishInGosu
public interface UpgradeEncryptStep extends UpgradeEncryptStepStubI {

  /**
   * Chunks recorded for this step, each marking rows handled by the encryption upgrade.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeEncryptChunk> findUpgradeEncryptChunks();

  /**
   * Deletes every chunk of this step, dropping its recorded progress.
   */
  public void deleteAllUpgradeEncryptChunks();

}
