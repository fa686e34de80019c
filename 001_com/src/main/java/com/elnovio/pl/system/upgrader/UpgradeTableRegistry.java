package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeTableRegistryStubI;

import gw.lang.PublishInGosu;

/**
 * Used to compare the table registry of the default and upgrade versions of the database
 */
@PublishInGosu
public interface UpgradeTableRegistry extends UpgradeTableRegistryStubI {
}
