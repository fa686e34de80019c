/*
 * Gosu-published entity interface that joins its generated stub with the UpgradeDBMSDump contract.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradePhaseDBMSDumpStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradePhaseDBMSDump extends UpgradePhaseDBMSDumpStubI, UpgradeDBMSDump {
}
