/*
 * Gosu-published entity interface that adds a child-deletion operation to its generated stub.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterRowStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradeDBParameterRow extends UpgradeDBParameterRowStubI {

  public void deleteAllChildren();

}
