/*
 * Declares the contract for the AssignableForKeyDataDist entity. It holds a type reference named
 * after the same entity string as the @EntityName annotation and one descriptor per property:
 * columns, the TableDataDist link and the size/count array. AssignableForKeyDataDistStub
 * implements the declared accessors by passing these descriptors to inherited field access.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

@EntityName(name="entity.AssignableForKeyDataDist")
public interface AssignableForKeyDataDistStubI extends KeyableBean
{
  /**
   * Every descriptor below is constructed with this reference, so it must be declared first;
   * interface constants initialise in textual order.
   */
  public static final EntityIntrinsicTypeReference<AssignableForKeyDataDist> TYPE = new EntityIntrinsicTypeReference<AssignableForKeyDataDist>("entity.AssignableForKeyDataDist");

  public static final ColumnPropertyInfoCache ASSIGNABLEFORKEYNAME_PROP = new ColumnPropertyInfoCache(TYPE, "AssignableForKeyName");
  /**
   * Array descriptor, a kind distinct from the column and link descriptors. The stub reads it with
   * getFieldValue and changes it with addArrayElement and removeArrayElement.
   */
  public static final ArrayPropertyInfoCache ASSIGNABLEFORKEYSIZECNTDDS_PROP = new ArrayPropertyInfoCache(TYPE, "AssignableForKeySizeCntDDs");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache MEANSIZE_PROP = new ColumnPropertyInfoCache(TYPE, "MeanSize");
  public static final ColumnPropertyInfoCache MEDIANSIZE_PROP = new ColumnPropertyInfoCache(TYPE, "MedianSize");
  public static final ColumnPropertyInfoCache NUMNONNULL_PROP = new ColumnPropertyInfoCache(TYPE, "NumNonNull");
  /**
   * Link descriptor: the stub's Key getter reads it without a flag and its bean getter reads it
   * with true.
   */
  public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

  java.lang.String getAssignableForKeyName();
  void setAssignableForKeyName(java.lang.String value);
  java.math.BigDecimal getMeanSize();
  void setMeanSize(java.math.BigDecimal value);
  java.math.BigDecimal getMedianSize();
  void setMedianSize(java.math.BigDecimal value);
  java.lang.Integer getNumNonNull();
  void setNumNonNull(java.lang.Integer value);
  Key getTableDataDistID();
  TableDataDist getTableDataDist();
  void setTableDataDist(TableDataDist value);
  void mergeImportedTableDataDist(TableDataDist value);
  AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDs();
  void addToAssignableForKeySizeCntDDs(AssignableForKeySizeCntDD element);
  /**
   * Two removal overloads. The key form is first resolved to a bean through the bundle's loadBean
   * in the stub; the element form is passed on directly.
   */
  void removeFromAssignableForKeySizeCntDDs(Key elementID);
  void removeFromAssignableForKeySizeCntDDs(AssignableForKeySizeCntDD element);
}
