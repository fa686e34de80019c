/*
 * Declares a bean with three columns, ID, IntValue and VarcharValue, that this interface lets
 * callers read but not write: it declares getters and no setters, and it extends Bean directly
 * instead of Editable. Each column also gets a property-info reference built from TYPE and the
 * column's name, so code can address a column through metadata instead of through its getter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TmpSearchColumns entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TmpSearchColumns extends gw.pl.persistence.core.Bean {
  /**
   * TYPE comes first because the three _PROP constants below pass it in, and interface fields
   * initialise in textual order.
   */
  EntityTypeReference<TmpSearchColumns> TYPE = new EntityIntrinsicTypeReference<TmpSearchColumns>("entity.TmpSearchColumns");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IntValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VARCHARVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "VarcharValue");

  Long getID();

  Integer getIntValue();

  String getVarcharValue();
}
