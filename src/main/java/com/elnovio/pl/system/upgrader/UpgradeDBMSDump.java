/*
 * Shared contract, extended by the phase and version-trigger dump interfaces, that returns the
 * dump's contents as a File.
 */
package com.elnovio.pl.system.upgrader;

import java.io.File;

public interface UpgradeDBMSDump {

  File getUnzippedContentsAsDirectoryFile();

}
