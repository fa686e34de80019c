/*
 * Adds no members; the inherited UpgradeTableRegistryStub supplies everything UpgradeTableRegistry
 * requires.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;
import com.elnovio.pl.system.upgrader.gen.UpgradeTableRegistryStub;

public class UpgradeTableRegistryImpl extends UpgradeTableRegistryStub
    implements UpgradeTableRegistry {

}
