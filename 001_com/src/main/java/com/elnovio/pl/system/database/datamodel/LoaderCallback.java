/*
 * Callbacks with hooks named for three loader stages: before ID generation, before insert-selects
 * and after insert-selects. Each hook receives the check context and a results object. A callback
 * also reports its affected tables, name, description and per-table source-target pairs.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.List;

public interface LoaderCallback {

  public void executeBeforeIDGeneration(LoaderIntegrityCheckContainerContext liccc, LoaderCallbackResults results);

  public void executeBeforeInsertSelects(LoaderIntegrityCheckContainerContext liccc, LoaderCallbackResults results);

  public void executeAfterInsertSelects(LoaderIntegrityCheckContainerContext liccc, LoaderCallbackResults results);

  public List getAffectedDBTables();

  public String getName();

  public String getDescription();

  public SourceTargetPair[] getSourceTargetPairs(LoaderIntegrityCheckContainerContext liccc, TableMetadata tableDef);
}
