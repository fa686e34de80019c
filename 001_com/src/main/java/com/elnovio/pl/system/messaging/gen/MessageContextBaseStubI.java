/*
 * Names the entity.MessageContext type for a versionable bean and caches descriptors for its
 * BeanVersion and ID columns; it declares no accessors of its own.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.messaging.MessageContextBase;

import gw.entity.EntityName;

@EntityName(name = "entity.MessageContext")
public interface MessageContextBaseStubI extends VersionableBean {
  /**
   * Must stay above the two descriptors, whose initializers pass it to their constructors.
   */
  EntityIntrinsicTypeReference<MessageContextBase> TYPE =
    new EntityIntrinsicTypeReference<MessageContextBase>("entity.MessageContext");

  ColumnPropertyInfoCache BEANVERSION_PROP =
    new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  ColumnPropertyInfoCache ID_PROP =
    new ColumnPropertyInfoCache(TYPE, "ID");


}
