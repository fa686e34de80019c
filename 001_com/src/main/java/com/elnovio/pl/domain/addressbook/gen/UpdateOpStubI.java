/*
 * Declares the UpdateOp entity as both subtype-aware and versionable, with static caches for its
 * type reference and two column properties.
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName (name = "entity.UpdateOp")
public interface UpdateOpStubI extends SubtypeBean, VersionableBean {
  
  // The two column caches below are built against this reference, so they resolve within
  // entity.UpdateOp.
  static final EntityIntrinsicTypeReference<UpdateOp> TYPE = new EntityIntrinsicTypeReference<UpdateOp>("entity.UpdateOp");
  
  static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(UpdateOpStubI.TYPE, "BeanVersion");
  
  static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(UpdateOpStubI.TYPE, "ID");
  
}
