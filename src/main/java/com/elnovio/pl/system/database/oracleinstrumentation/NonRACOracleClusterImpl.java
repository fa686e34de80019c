package com.elnovio.pl.system.database.oracleinstrumentation;

class NonRACOracleClusterImpl extends OracleClusterImpl {

	/**
	 * A non-RAC cluster holds a single instance, so its files go straight under the cluster
	 * directory with no per-instance directory.
	 */
	@Override
	public String getDirectoryPrefix(OracleInstance oracleInstance) {
		return "";
	}

	@Override
	public boolean isRACCluster() {
		return false;
	}
}
