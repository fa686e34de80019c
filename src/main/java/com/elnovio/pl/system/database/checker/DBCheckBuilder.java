package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import java.util.List;

/**
 * Adds the hand-written checks of one area: consistency checks run against the live tables, and
 * integrity checks run by the loader against its staging tables. Named by class in the data
 * model's dbcheckbuilder elements.
 */
public interface DBCheckBuilder
{
  public void buildConsistencyChecks( ConsistencyCheckList ccList );

  public void buildLoaderIntegrityChecks( DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc,
                                          LoaderIntegrityCheckContainerContext lvcc );
}
