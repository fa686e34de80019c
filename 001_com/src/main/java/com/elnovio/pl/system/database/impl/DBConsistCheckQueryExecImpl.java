/*
 * Joins DBConsistCheckQueryExecStub to the DBConsistCheckQueryExec interface and adds no members
 * of its own.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.database.gen.DBConsistCheckQueryExecStub;

public class DBConsistCheckQueryExecImpl extends DBConsistCheckQueryExecStub implements DBConsistCheckQueryExec {

}
