/*
 * Declares the LoadParameter entity contract: its intrinsic type reference, one cached descriptor
 * per property, and the accessors that LoadParameterStub implements.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;

/**
 * Holds the parameters for calling this command.
 */
@gw.entity.EntityName(name = "entity.LoadParameter")
public interface LoadParameterStubI extends com.elnovio.commons.entity.KeyableBean {
  /**
   * Kept first because every property cache below passes TYPE in its initializer, and interface
   * constants are initialized in the order they are written.
   */
  public com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadParameter> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadParameter>("entity.LoadParameter");
  
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * LoadCommand is a link cache, read by the stub with getFieldValue. ParameterName and
   * ParameterValue are column caches read with getFieldValueForCodegen. ID has a cache but no
   * accessor in this interface.
   */
  public com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache PARAMETERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterName");
  public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache PARAMETERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterValue");
  
  public Key getLoadCommandID() ;
  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand() ;
  public void setLoadCommand(com.elnovio.pl.system.staging.LoadCommand value) ;
  public String getParameterName() ;
  public void setParameterName(String value) ;
  public String getParameterValue() ;
  public void setParameterValue(String value) ;
}
