/*
 * Declares the LoadStep entity's contract. It extends KeyableBean together with
 * OrdereddLoaderObject and TimedLoaderObject, so a step also carries an execution order and start
 * and end times. TYPE names the entity as entity.LoadStep, and each _PROP constant binds TYPE to
 * one property name. The cache class is chosen by the kind of property: column, link, array or
 * typekey. The methods below add the step's own link, array and type accessors to the inherited
 * ones.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.EntityName;

/**
 * An individual step within a load.
 */
@EntityName(name="entity.LoadStep")
public interface LoadStepStubI extends KeyableBean, com.elnovio.pl.system.staging.OrdereddLoaderObject,
    com.elnovio.pl.system.staging.TimedLoaderObject
{
  public static final EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadStep> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadStep>("entity.LoadStep");

  /**
   * The inherited time and order properties also get constants here, bound to entity.LoadStep.
   * TimedLoaderObjectStub and OrdereddLoaderObjectStub instead look up the same names through
   * _DYNPROP descriptors resolved against the owner's type.
   */
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ENDTIME_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache EXECUTIONORDER_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");

  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADCOMMAND_PROP =
      new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");

  /**
   * Operations is an array property: it is read as a whole with getOperations and changed one
   * element at a time through the add and remove methods.
   */
  public static final com.elnovio.commons.metadata.types.ArrayPropertyInfoCache OPERATIONS_PROP =
      new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Operations");

  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache PARENTSTEP_PROP =
      new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParentStep");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STARTTIME_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  public static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache STEPTYPE_PROP =
      new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "StepType");

  public Key getLoadCommandID();

  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand();

  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value );

  public typekey.LoadStepType getStepType();

  public void setStepType( typekey.LoadStepType value );

  /**
   * The parent step can be set either by Key or by LoadStep object, and both pairs act on the
   * single ParentStep property.
   */
  public Key getParentStepID();

  public com.elnovio.pl.system.staging.LoadStep getParentStep();

  public void setParentStepID( Key value );

  public void setParentStep( com.elnovio.pl.system.staging.LoadStep value );

  public com.elnovio.pl.system.staging.LoadOperation[] getOperations();

  public void addToOperations( com.elnovio.pl.system.staging.LoadOperation element );

  public void removeFromOperations( Key elementID );

  public void removeFromOperations( com.elnovio.pl.system.staging.LoadOperation element );
}
