/*
 * Declares the contract for the AssignableForKeySizeCntDD entity. It holds a type reference
 * carrying the same entity name as the @EntityName annotation, a link descriptor to
 * AssignableForKeyDataDist, and column descriptors for DistCount, DistSize and ID, plus the
 * accessor signatures implemented by AssignableForKeySizeCntDDStub.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;

import gw.entity.EntityName;

@EntityName(name="entity.AssignableForKeySizeCntDD")
public interface AssignableForKeySizeCntDDStubI extends KeyableBean
{
  /**
   * Declared before the descriptors because each one passes it to its constructor, and interface
   * constants initialise in textual order.
   */
  public static final EntityIntrinsicTypeReference<AssignableForKeySizeCntDD> TYPE = new EntityIntrinsicTypeReference<AssignableForKeySizeCntDD>("entity.AssignableForKeySizeCntDD");

  /**
   * The parent link uses LinkPropertyInfoCache, which the stub reads both as a Key and as the
   * bean.
   */
  public static final LinkPropertyInfoCache ASSIGNABLEFORKEYDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "AssignableForKeyDataDist");
  public static final ColumnPropertyInfoCache DISTCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "DistCount");
  public static final ColumnPropertyInfoCache DISTSIZE_PROP = new ColumnPropertyInfoCache(TYPE, "DistSize");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  Key getAssignableForKeyDataDistID();
  AssignableForKeyDataDist getAssignableForKeyDataDist();
  void setAssignableForKeyDataDist(AssignableForKeyDataDist value);
  void mergeImportedAssignableForKeyDataDist(AssignableForKeyDataDist value);
  java.lang.Integer getDistCount();
  void setDistCount(java.lang.Integer value);
  java.lang.Integer getDistSize();
  void setDistSize(java.lang.Integer value);
}
