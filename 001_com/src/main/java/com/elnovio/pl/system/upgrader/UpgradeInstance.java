package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeInstanceStubI;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * UpgradeInstance is used during an upgrade to keep track of errors and upgrade steps.
 * As such, it must have only built-in fields, NOT those added by an implementation.
 */
@PublishInGosu
public interface UpgradeInstance extends UpgradeInstanceStubI
{
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradePhase> findUpgradePhases();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeVersionTrigger> findUpgradeVersionTriggers();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeRowCount> findUpgradeRowCounts();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeTableRegistry> findUpgradeTableRegistries();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeStep> findUpgradeSteps();

  /**
   * The isPhase flag chooses which of two groups of storage sets is returned.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeDBStorageSet> findUpgradeDBStorageSets(boolean isPhase);

  /**
   * Returned as an array, unlike the query results of the other finders.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DatabaseParameterSet[] getUpgradeStorageComparisons();

  @Scriptable(ScriptabilityModifier.ALL)
  public void deleteAllChildren();

  /**
   * True when this instance still owns at least one child record.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasChild();

  /**
   * Flag to capture whether AWR reports should be downloaded or not
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isDownloadAWR();
  
  /**
   * Setter for the AWR download flag; like its getter, scriptable only from UI code.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setDownloadAWR(boolean downloadAWR);

  /**
   * Untyped result, hidden from Gosu scripts, unlike the typed finders above.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IQueryBeanResult findVTDBMSDumps();

  /**
   * Phase counterpart of findVTDBMSDumps, also untyped and hidden.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IQueryBeanResult findPhaseDBMSDumps();

}
