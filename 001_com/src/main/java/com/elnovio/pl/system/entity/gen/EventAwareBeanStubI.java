/*
 * Holds only the type reference for "entity.EventAware". That entity name differs from the
 * interface name, so look the type up by this string.
 */
package com.elnovio.pl.system.entity.gen;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.EventAwareBean;

import gw.entity.EntityName;

@EntityName(name="entity.EventAware")
public interface EventAwareBeanStubI extends com.elnovio.commons.entity.Bean {
  public static final EntityIntrinsicTypeReference<EventAwareBean> TYPE = new EntityIntrinsicTypeReference<>("entity.EventAware");
}
