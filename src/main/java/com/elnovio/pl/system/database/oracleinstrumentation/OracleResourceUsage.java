package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * The resources a query used, as one of the Oracle sources (AWR, ASH or the V$ tables) reports
 * them. OracleQuery.getResourceUsage lists them; no member is read through this type.
 */
public interface OracleResourceUsage {
}
