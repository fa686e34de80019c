package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DBConsistCheckQueryExecStubI;

import gw.lang.PublishInGosu;

/**
 * Simple data structure class for holding information about a database consistency check.
 */
@PublishInGosu
public interface DBConsistCheckQueryExec extends DBConsistCheckQueryExecStubI {
}
