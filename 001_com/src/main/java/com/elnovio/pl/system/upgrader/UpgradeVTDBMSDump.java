/*
 * Entity interface that joins its generated stub with UpgradeDBMSDump, with no Gosu publishing
 * annotation.
 */
package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeVTDBMSDumpStubI;

public interface UpgradeVTDBMSDump extends UpgradeVTDBMSDumpStubI, UpgradeDBMSDump {
}
