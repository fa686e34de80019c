/*
 * Gosu-published entity interface that adds nothing to its generated stub interface.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetResultStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradeDBStorageSetResult extends UpgradeDBStorageSetResultStubI {
}
