package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.TimedUpgraderObjectStubI;

import gw.lang.PublishInGosu;

/**
 * Abstract base class for upgrades.
 */
@PublishInGosu
public interface TimedUpgraderObject extends TimedUpgraderObjectStubI {
}
