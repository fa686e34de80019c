package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.List;

import typekey.LoadStepType;

/**
 * Minimal interface for loader callbacks associated with entities.
 */
public interface LoaderCallback {

  /**
   * loader callback method that gets executed before the id generation.
   *
   * @param liccc        LoaderIntegrityCheckContainerContext
   * @param callbackPair the results of this callback
   */
  public void executeBeforeIDGeneration(LoaderIntegrityCheckContainerContext liccc,
                                        LoaderCallbackResults callbackPair);

  /**
   * loader callback method that gets executed before the insert select.
   *
   * @param liccc        LoaderIntegrityCheckContainerContext
   * @param callbackPair the results of this callback
   */
  public void executeBeforeInsertSelects(LoaderIntegrityCheckContainerContext liccc,
                                         LoaderCallbackResults callbackPair);

  /**
   * loader callback method that gets executed after the insert select.
   */
  public void executeAfterInsertSelects(LoaderIntegrityCheckContainerContext liccc,
                                        LoaderCallbackResults callbackPair);

  /**
   * Returns the tables affected by the callback.
   */
  public List<DBTable> getAffectedDBTables();

  /**
   * The name of the loader callback class.
   */
  public String getName();

  /**
   * The description of the loader callback.
   */
  public String getDescription();

  /**
   * Returns the source/target foreign key columns for which referential integrity should be enforced after a callback..
   */
  public SourceTargetPair[] getSourceTargetPairs(LoaderIntegrityCheckContainerContext liccc, TableMetadata tableMetadata);


  /**
   * @param liccc         LoaderIntegrityCheckContainerContext
   * @param tableMetadata TableMetadata
   * @return returns a possible join-clause, to reduce the total amount of validation
   */
  public String getJoinClause(LoaderIntegrityCheckContainerContext liccc, TableMetadata tableMetadata);

  /**
   * sets the instantiation order of the callback
   *
   * @param instantiationOrder int
   */
  public void setInstantiationOrder(int instantiationOrder);

  /**
   * returns the instantiation order of the callback
   */
  public Integer getInstantiationOrder();

  /**
   * Takes a LoadStepType, although the parameter is named phase. Nothing in this interface ties
   * the step to the order of the three execute methods.
   */
  public void setLoadStep(LoadStepType phase);

}
