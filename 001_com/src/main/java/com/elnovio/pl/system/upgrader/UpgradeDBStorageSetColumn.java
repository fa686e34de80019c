/*
 * Gosu-published entity interface that adds nothing to its generated stub interface.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetColumnStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradeDBStorageSetColumn extends UpgradeDBStorageSetColumnStubI {
}
