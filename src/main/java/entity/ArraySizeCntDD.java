/*
 * Declares one row of a size distribution: an Integer size, an Integer count paired with it, and
 * the ArrayDataDist it is attached to through setArrayDataDist. ArrayDataDist.getArraySizeCntDDs
 * returns these rows.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArraySizeCntDD entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArraySizeCntDD extends Editable {
  EntityTypeReference<ArraySizeCntDD> TYPE = new EntityIntrinsicTypeReference<ArraySizeCntDD>("entity.ArraySizeCntDD");
  /**
   * The owner link has a cached column reference, although only a setter for the owner is declared
   * here.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARRAYDATADIST_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ArrayDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DISTSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DistSize");

  /**
   * Count and size are boxed Integers, so either can be null until it is set.
   */
  Integer getDistCount();

  Integer getDistSize();

  void setArrayDataDist(ArrayDataDist value);

  void setDistCount(Integer value);

  void setDistSize(Integer value);
}
