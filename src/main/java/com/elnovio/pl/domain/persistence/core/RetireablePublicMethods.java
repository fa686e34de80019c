package com.elnovio.pl.domain.persistence.core;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.entity.IColumnPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * This portion of the entity PublicMethods interface contains the public
 * accessor definitions for all columns defined on the "Retireable"
 * subtype.
 */
@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface RetireablePublicMethods {

  /**
   * This property reference is built from two names, "RetiredValue" and "Retired", in the same way
   * as the paired names in the effdate references.
   */
  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> RETIRED_DYNPROP =
    new ColumnDynPropertyInfo( "RetiredValue", "Retired" );

  /**
   * The return type is a boxed Boolean. Unboxing a null result throws NullPointerException.
   */
  Boolean isRetired();
}
