/*
 * Declares the LoadIntegrityCheck entity contract: an intrinsic type reference, one cached
 * descriptor per stored property, and the accessor signatures that LoadIntegrityCheckStub
 * implements. It also extends the keyed-bean, ordered-loader and timed-loader contracts, which is
 * why the stub carries start time, end time and execution order accessors.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;

/**
 * Holds an integrity check for this load operation
 */
@gw.entity.EntityName(name = "entity.LoadIntegrityCheck")
public interface LoadIntegrityCheckStubI extends com.elnovio.commons.entity.KeyableBean, com.elnovio.pl.system.staging.OrdereddLoaderObject, com.elnovio.pl.system.staging.TimedLoaderObject {
  /**
   * Must stay above the property caches, because each of them passes TYPE in its initializer and
   * interface constants are initialized in the order they are written.
   */
  public com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadIntegrityCheck> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadIntegrityCheck>("entity.LoadIntegrityCheck");
  
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  /**
   * EndTime, ExecutionOrder and StartTime are listed here too, although the stub reaches those
   * values through its helper objects instead of these caches.
   */
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * LoadCommand and LoadOperation use link caches and LoadIntegrityCheckType a type key cache,
   * while the others are column caches; the stub reads the two links with getFieldValue and
   * Description, Query and the type key with getFieldValueForCodegen.
   */
  public com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  public com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache LOADINTEGRITYCHECKTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "LoadIntegrityCheckType");
  public com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADOPERATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadOperation");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache QUERY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Query");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  
  public String getDescription() ;
  public void setDescription(String value) ;
  public Key getLoadCommandID() ;
  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand() ;
  public void setLoadCommand(com.elnovio.pl.system.staging.LoadCommand value) ;
  public typekey.LoadErrorType getLoadIntegrityCheckType() ;
  public void setLoadIntegrityCheckType(typekey.LoadErrorType value) ;
  public Key getLoadOperationID() ;
  public com.elnovio.pl.system.staging.LoadOperation getLoadOperation() ;
  public void setLoadOperation(com.elnovio.pl.system.staging.LoadOperation value) ;
  public String getQuery() ;
  public void setQuery(String value) ;
}
