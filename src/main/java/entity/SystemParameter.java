/*
 * Declares a persisted name/value pair that callers read through getName and getValue. TYPE
 * identifies the entity, and NAME_PROP and VALUE_PROP look up its two columns by property name. No
 * setters are declared here.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The SystemParameter entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface SystemParameter extends Bean {
  EntityTypeReference<SystemParameter> TYPE = new EntityIntrinsicTypeReference<SystemParameter>("entity.SystemParameter");
  /**
   * Each property reference is built from TYPE, so TYPE has to be declared above them.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Value");

  String getName();

  String getValue();
}
