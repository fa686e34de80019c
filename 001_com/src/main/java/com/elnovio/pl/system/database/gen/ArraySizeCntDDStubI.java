/*
 * Declares the contract for the ArraySizeCntDD entity. It holds a type reference built from the
 * same entity name as the @EntityName annotation, property descriptors tied to that type, and the
 * accessor signatures that ArraySizeCntDDStub implements.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.ArraySizeCntDD;

import gw.entity.EntityName;

@EntityName(name="entity.ArraySizeCntDD")
public interface ArraySizeCntDDStubI extends KeyableBean
{
  /**
   * Must stay above the descriptor constants that pass it to their constructors, since interface
   * constants initialise in textual order.
   */
  public static final EntityIntrinsicTypeReference<ArraySizeCntDD> TYPE = new EntityIntrinsicTypeReference<ArraySizeCntDD>("entity.ArraySizeCntDD");

  /**
   * ArrayDataDist uses a link descriptor, unlike the column descriptors below, which matches the
   * separate Key getter and bean getter declared for it.
   */
  public static final LinkPropertyInfoCache ARRAYDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "ArrayDataDist");
  public static final ColumnPropertyInfoCache DISTCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "DistCount");
  public static final ColumnPropertyInfoCache DISTSIZE_PROP = new ColumnPropertyInfoCache(TYPE, "DistSize");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  Key getArrayDataDistID();
  ArrayDataDist getArrayDataDist();
  void setArrayDataDist(ArrayDataDist value);
  void mergeImportedArrayDataDist(ArrayDataDist value);
  java.lang.Integer getDistCount();
  void setDistCount(java.lang.Integer value);
  java.lang.Integer getDistSize();
  void setDistSize(java.lang.Integer value);
}
