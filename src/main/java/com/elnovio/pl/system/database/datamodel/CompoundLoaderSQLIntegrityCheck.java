/*
 * Builds a LoaderSQLIntegrityCheck from one compound select body plus its simple select bodies,
 * always passing an empty set as the final argument to the parent constructor.
 */
package com.elnovio.pl.system.database.datamodel;

import java.util.Collections;

import typekey.LoadErrorType;

public class CompoundLoaderSQLIntegrityCheck extends LoaderSQLIntegrityCheck
{
  public CompoundLoaderSQLIntegrityCheck(DBStagingTable stagingTable,
                                         String compoundSelectBody,
                                         String[] simpleSelectBodies,
                                         String description,
                                         LoadErrorType errorType)
  {
    super(stagingTable, compoundSelectBody, simpleSelectBodies, description, errorType, Collections.EMPTY_SET);
  }
}
