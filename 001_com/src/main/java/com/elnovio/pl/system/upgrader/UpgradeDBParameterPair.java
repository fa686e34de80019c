/*
 * Gosu-published entity interface that adds nothing beyond its generated stub interface.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterPairStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradeDBParameterPair extends UpgradeDBParameterPairStubI {
}
