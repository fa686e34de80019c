/*
 * Gosu-published entity interface that adds two things to its generated stub: its rows as a
 * two-dimensional array of parameter pairs, and a child-deletion operation.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterSetStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface UpgradeDBParameterSet extends UpgradeDBParameterSetStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public UpgradeDBParameterPair[][] getDBParamSetRows();

  public void deleteAllChildren();

}
