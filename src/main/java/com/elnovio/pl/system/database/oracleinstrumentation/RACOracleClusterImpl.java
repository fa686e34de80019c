/*
 * Marks a cluster as RAC and places each instance's files under its instance directory name plus
 * the platform separator, such as inst1/ on Unix.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.io.File;

class RACOracleClusterImpl extends OracleClusterImpl {

	@Override
	public String getDirectoryPrefix(OracleInstance oracleInstance) {
		return oracleInstance.getInstanceDirectoryName() + File.separator;
	}

	@Override
	public boolean isRACCluster() {
		return true;
	}
}
