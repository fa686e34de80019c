/*
 * Contract for the processors that add a type's system fields to an entity, plus the data type
 * names those processors share. Some names map to the same type; for example, both time stamps use
 * datetime.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

interface EntityTypePostProcessor {

  /**
   * Receives the service so implementations can build columns and entities bound to it.
   */
  public void processEntityData(BaseEntityDataImpl entityData, WritableMetadataService owningService);

  // shared entity column type enumeration names
  public static final String KEY_TYPE_NAME = "key";
  public static final String PUBLICID_TYPE_NAME = "publicid";
  public static final String RETIRED_TYPE_NAME = "softentityreference";
  public static final String BEANVERSION_TYPE_NAME = "version";
  public static final String CREATETIME_TYPE_NAME = "datetime";
  public static final String UPDATETIME_TYPE_NAME = "datetime";
  public static final String LOADABLE_TYPE_NAME = "softentityreference";
  public static final String LOCKING_TYPE_NAME = "lockingcolumn";

}
