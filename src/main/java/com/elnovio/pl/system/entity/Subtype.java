/*
 * Publishes to Gosu a shared constant, a typekey dynamic property reference for the property named
 * "subtype".
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;

import gw.entity.ITypekeyPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

@PublishInGosu
public interface Subtype
{
  DynamicEntityPropertyInfoReference<ITypekeyPropertyInfo> SUBTYPE_DYNPROP =
      new TypekeyDynPropertyInfo( "subtype" );
}
